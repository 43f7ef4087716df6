/*
 * Runs an OAuth sign-in in a Custom Tab and receives the redirect. onCreate opens the authUrl
 * extra; the browser's redirect arrives as an ACTION_VIEW intent in onNewIntent. That intent is
 * passed to the application's oaListener when the listener accepts it, and the activity then
 * finishes. A resume after the first one, such as returning from the tab without a redirect, posts
 * MenuOrFinishRunnable action 1 after 500 ms.
 */
package com.pelnobex.campusm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

public class OAuthCallbackActivity extends Activity {
	private boolean resumed=false;
	boolean authStarted=false;
	
	@Override
	public void onBackPressed(){
		// Leaving with back clears the "_combiCalActivityPaused" preference before closing.
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("_combiCalActivityPaused").apply();
		super.onBackPressed();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dbg.v("OA","create");	
		Intent intent=getIntent();
		
		// Without an authUrl extra no tab is opened and authStarted stays false.
		if(intent.getStringExtra("authUrl")!=null) {
			CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
			customTabsIntent.launchUrl(this, Uri.parse(intent.getStringExtra("authUrl")));
			authStarted=true;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Dbg.v("OA", "new intent : "+ authStarted);
		
		// setIntent makes the getIntent calls below see the redirect rather than the launching
		// intent.
		setIntent(intent);
		cmApp app = (cmApp) getApplication();
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			authStarted = false;
			Uri data = getIntent().getData();
			// Only a callback Uri that the registered listener accepts is reported as a success.
			if (app.oaListener != null && app.oaListener.isOauthCallBackURLValid(data, this)) {
				// This is from OAuth callback
				app.oaListener.authorisationSuccessful(data, this);
			}
			// Any ACTION_VIEW intent closes the activity, whether or not the callback was
			// accepted.
			finish();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Dbg.v("OA","resume : "+authStarted);
		// The first resume follows onCreate and is skipped; later ones mean the user came back to
		// this activity.
		if (!resumed) {
			resumed = true;
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(new MenuOrFinishRunnable(this, 1),500);
		}
		
	}
}
