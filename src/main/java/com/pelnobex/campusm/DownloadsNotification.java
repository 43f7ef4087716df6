package com.pelnobex.campusm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Trampoline activity with no UI, used as a notification target.
 */
public class DownloadsNotification extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the intent and handle the bundle content to pass into FragmentHolder
		Bundle extras = getIntent().getExtras();
		// containsKey is checked first so a missing flag is treated the same as false.
		if (extras != null && extras.containsKey("updateNotification") && extras.getBoolean("updateNotification")) {
			Intent mainIntent = new Intent(this, FragmentHolder.class);
			// CLEAR_TOP reuses an existing FragmentHolder on the back stack instead of stacking a
			// new one.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("updateNotification", true);
			startActivity(mainIntent);
		}

		// close "this" activity in case there was no bundle or if the bundle does not match certain conditions, otherwise
		// the user will see a blank activity.
		finish();
	}

}
