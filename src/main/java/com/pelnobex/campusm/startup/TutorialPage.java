/*
 * Shows the current profile's tutorial as ViewPager pages, one Tutorial fragment for each HTML
 * mapping found under the profile's tutorial root code. With no root code or no mappings, the
 * activity hands over at once and closes. It finishes through the back key or finishTutorial.
 * Unless opened from settings, it then opens StartupFlowContainer when the profile has startup
 * flows, and otherwise calls cmApp.finishedTutorial.
 */
package com.pelnobex.campusm.startup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.fragment.Tutorial;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.activity.StartupFlowContainer;
import com.pelnobex.councilm.object.StartupFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity class to show the tutorial page.
 * 
 */

public class TutorialPage extends AppCompatActivity {



	ViewPager viewPager;
	TutorialPagerAdapter pagerAdapter;

	com.pelnobex.campusm.control.TextView nextView;
	com.pelnobex.campusm.control.TextView prevView;

	/**
	 * Taken from the launch extra fromSettings; when true, closing skips the startup-flow and
	 * finishedTutorial step.
	 */
	boolean fromSettings = false;

	private boolean hasStartupFlows(String profId) {
		// Returns true when any returned flow has a profile id equal to profId; flows with a null
		// id are skipped. For example, profId P with flows [null, P] gives true, and a null profId
		// matches nothing.
		ArrayList<StartupFlow> flows = ((cmApp) getApplication()).dh.getStartupFlows(profId);
		if (flows.size() > 0) {
			for(StartupFlow sf: flows) {
				if (sf.getProfileId()!=null && sf.getProfileId().equals(profId)) {
					return true;
				}
			}
		}
		return false;
	}

	public void finishTutorial(boolean isFromSettings) {
		// The activity is finished first. From settings nothing more happens; otherwise the next
		// step depends on startup flows.
		finish();
		if (isFromSettings == false) {
			cmApp app = (cmApp) getApplication();
			if (hasStartupFlows(app.profileId)) {
				startStartupFlows();
				finish();
			} else {
				app.finishedTutorial();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity, and finishTutorial then chooses the next step.
		super.onBackPressed();
		finishTutorial(fromSettings);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);
		if (getIntent().getExtras() != null) {
			// Missing extras or a missing key keep fromSettings false.
			fromSettings = getIntent().getExtras().getBoolean("fromSettings", false);
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom_tutorial);

		nextView = (com.pelnobex.campusm.control.TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvNext);
		// Both labels use the same listener type: code 0 for next and code 1 for previous.
		nextView.setOnClickListener(new TutorialNavClickListener(this, 0));
		nextView.setText(DataHelper.getDatabaseString(this, R.string.lp_Next));

		prevView = (com.pelnobex.campusm.control.TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvPrev);
		prevView.setOnClickListener(new TutorialNavClickListener(this, 1));
		prevView.setText(DataHelper.getDatabaseString(this, R.string.lp_Previous));

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		cmApp app = (cmApp) getApplication();
		String code = app.getPGTutorialRootCodeByProfileID(app.profileId);

		// A profile without a tutorial root code is handled like one without mappings.
		ArrayList<HashMap<String, Object>> tutorials = code == null ? null : app.dh.getTutorialHTMLMappings(code);

		// With nothing to show, the activity goes straight to the startup flows or
		// finishedTutorial, then closes.
		if (tutorials == null) {

			if (hasStartupFlows(app.profileId)) {
				startStartupFlows();
			} else {
				app.finishedTutorial();
			}
			finish();
		} else {

			/**
			 * generate the fragments required from the tutorials returned
			 */

			LinkedList<Fragment> fragments = new LinkedList<Fragment>();

			for (int i = 0; i < tutorials.size(); i++) {

				HashMap<String, Object> tutorial = tutorials.get(i);

				Fragment tutorialFrag = new Tutorial();

				Bundle data = new Bundle();

				// Each mapping must hold htmlcontent as a String and isemptyhtml as a Long, or
				// null; any other type throws ClassCastException. Fragments keep the order of the
				// mappings.
				data.putSerializable("data", new TutorialData((String) tutorial.get("htmlcontent"), (Long) tutorial.get("isemptyhtml")));

				tutorialFrag.setArguments(data);

				fragments.add(tutorialFrag);
			}

			// With only one page, the next label reads done from the start.
			if (fragments.size() == 1) {
				nextView.setText(DataHelper.getDatabaseString(this, R.string.lp_done));
			}

			app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Intro to App");

			pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), fragments);

			viewPager.setAdapter(pagerAdapter);
			// Page changes go to TutorialPageChangeListener, which is given this activity.
			viewPager.setOnPageChangeListener(new TutorialPageChangeListener(this));
		}
	}


	public void startStartupFlows() {
		Intent intent = new Intent(TutorialPage.this, StartupFlowContainer.class);
		TutorialPage.this.startActivity(intent);
	}

	/**
	 * Serializable so it can be put into each fragment's argument Bundle under the key data.
	 */
	public static class TutorialData implements Serializable{

		private static final long serialVersionUID = 3954938358994928984L;
		private String htmlContent;
		private Long emptyHtml;

		public TutorialData(  String htmlContent, Long emptyHtml) {

			this.htmlContent = htmlContent;
			this.emptyHtml = emptyHtml;
		}

		public Long getEmptyHtml() {
			return emptyHtml;
		}

		public String getHtmlContent() {
			return htmlContent;
		}

		public void setEmptyHtml(Long emptyHtml) {
			this.emptyHtml = emptyHtml;
		}

		public void setHtmlContent(String htmlContent) {
			this.htmlContent = htmlContent;
		}

		

	}
}
