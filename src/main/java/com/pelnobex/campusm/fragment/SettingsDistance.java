/*
 * Lets the user choose miles or kilometres as the distance unit and starts a background update for
 * the choice. onCreateView labels the title and both radio buttons through
 * DataHelper.getDatabaseString. It checks the button that matches the stored setting and gives
 * each button its own click listener. Given a radio button id, sendService maps it to a unit name,
 * shows a progress dialog and runs DistanceUpdateRunnable on a new thread. selectedUnit, handler
 * and progressDialog are all set on the fragment before that thread starts.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class SettingsDistance extends Fragment {
	private Runnable updateTask;
	Handler handler;
	ProgressDialog progressDialog;
	cmApp app;
	String selectedUnit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_settings_distance, null);
		app = (cmApp) this.getActivity().getApplication();
		TextView se = (TextView) rootView.findViewById(R.id.tvSettingDistanceTitle);
		se.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_selectDistanceUnit)));

		RadioGroup rgroup = (RadioGroup) rootView.findViewById(R.id.rg_distance_unit);
		String currentPriority = app.defaults.getProperty("distanceSetting", "distanceUnit");
		// no stored setting yet: fall back to the default unit
		if (currentPriority.contains("distanceUnit")) {
			currentPriority=app.defaults.getProperty("distanceUnit","Miles");
		}
		// Only a stored value equal to "kilometers", in any letter case, checks the kilometres
		// button; "Miles", an empty string or any other value checks miles.
		if (currentPriority.equalsIgnoreCase("kilometers")) {
			rgroup.check(R.id.rb_disntance_metres);
		} else {
			rgroup.check(R.id.rb_distance_miles);
		}
		rgroup.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) rootView.findViewById(R.id.rb_distance_miles);
		rb.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_Miles)));
		rb.setOnClickListener(new DistanceClickListener(this));
		rb = (RadioButton) rootView.findViewById(R.id.rb_disntance_metres);
		rb.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_kilometers)));
		rb.setOnClickListener(new DistanceClickListener2(this));
		return rootView;
	}
	
	/**
	 * Any id other than the two buttons leaves selectedUnit null, so no dialog is shown and no
	 * thread starts.
	 */
	public void sendService(int type) {
		selectedUnit = null;
		if (type == R.id.rb_disntance_metres) {
			selectedUnit="Kilometers";
		} else if (type == R.id.rb_distance_miles) {
			selectedUnit="Miles";
		}
		if (selectedUnit != null) {
			// The Handler binds to the looper of the calling thread, so this must be called on a
			// thread that has a looper, such as the UI thread.
			handler = new Handler();
			progressDialog = ProgressDialog.show(getActivity(), DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(this.getString(R.string.lp_updating)), true);
			updateTask=new DistanceUpdateRunnable(this, 0);
			new Thread(updateTask).start();
		}
	}
}
