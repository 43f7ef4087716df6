/*
 * Shows the organisation's terms of use in a WebView with Accept and Decline buttons. Accept
 * starts RegisterAnonUser, passing on the profile id and guest-switch flag from this screen's
 * intent, and closes this screen; Decline only shows an alert and leaves the user here.
 */
package com.pelnobex.campusm.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;

@SuppressLint("SetJavaScriptEnabled")
public class TermAndConditionUse extends AppCompatActivity implements View.OnClickListener {

	private WebView termsWebView;
	private boolean isForSwitchingGuestProfile;
	private String selectedProfileId;
	ProgressDialog progressDialog = null ; 


	@Override
	public void onClick(View view) {
		// called if a button is clicked
		if (view.getTag() == "ACCEPT") {
			Intent myIntent = new Intent(this, RegisterAnonUser.class) ;
			myIntent.putExtra("selectProfileID", this.selectedProfileId) ;
			myIntent.putExtra("isForSwithchingGuestProfile", this.isForSwitchingGuestProfile) ;
			startActivity(myIntent);	
			// finish removes this screen, so going back from registration skips the terms.
			finish();
		}else if (view.getTag() == "DECLINE"){
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_acceptTerms_beforeUsingCampusM))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_logintermsofuse) ;
		//create & set ActionBar icon
		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
		this.selectedProfileId=getIntent().getStringExtra("selectProfileID");
		this.isForSwitchingGuestProfile = getIntent().getBooleanExtra("isForSwithchingGuestProfile",false);
		setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_terms_of_use)));

		cmApp application = (cmApp)getApplication() ; 

		termsWebView = (WebView)findViewById(R.id.webview);
		WebSettings termsWebViewSettings = termsWebView.getSettings();
		// JavaScript is enabled for the terms page; the class-level SuppressLint silences the lint
		// warning about it.
		termsWebViewSettings.setJavaScriptEnabled(true);
		termsWebViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		termsWebViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Page loading in the view is handled by TermsWebViewClient, which is given this activity.
		termsWebView.setWebViewClient(new TermsWebViewClient(this));  			
		// The org code is appended directly to the termsOfUse property, so that property must end
		// where the code belongs in the URL.
		termsWebView.loadUrl(application.defaults.getProperty("termsOfUse")+cmApp.getOrgCode(application));

		Button btn = (Button)findViewById(R.id.acceptcontactContainer);
		btn.setTag("ACCEPT");
		btn.setOnClickListener(this);
		btn.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_accept)));
		btn = (Button)findViewById(R.id.decline);
		btn.setTag("DECLINE");
		btn.setOnClickListener(this);		
		btn.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_decline)));


	}
}
