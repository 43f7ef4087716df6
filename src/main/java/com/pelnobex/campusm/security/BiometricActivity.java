/*
 * Shows a screen that offers device-lock authentication on first run and, once it is enabled,
 * prompts for the device credentials through KeyguardManager. Static helpers read and write the
 * biometric settings in the private "cmPrefs" preferences: startup setting, timeout, background
 * timestamp, authentication status and the user's choice. onCreate compares the startup setting
 * with the user's choice to decide whether to prompt, wait for a button or close. onActivityResult
 * then records a successful check, or on a cancel outside the first run closes and posts
 * ShowLoginPromptTask to ask FragmentHolder for a login prompt.
 */
package com.pelnobex.campusm.security;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;

public class BiometricActivity extends Activity implements View.OnClickListener {

	/**
	 * Matches the credential prompt's result in onActivityResult; any other request code is
	 * ignored there.
	 */
	public static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 5004;
	public static final String USER_AUTHENTICATION_SUCCESSFULL = "USER_AUTHENTICATION_SUCCESSFULL";
	public static final String USER_ENABLED_BIOMETRIC = "USER_ENABLED_BIOMETRIC";
	public static final String BIOMETRIC_ENABLED_FROM_STARTUP = "BIOMETRIC_ENABLED_FROM_STARTUP";
	public static final String BIOMETRIC_BACKGROUND_TIMESTAMP = "BIOMETRIC_BACKGROUND_TIMESTAMP";
	public static final String BIOMETRIC_TIMEOUT_FROM_STARTUP = "BIOMETRIC_TIMEOUT_FROM_STARTUP";
	/**
	 * Stored under USER_ENABLED_BIOMETRIC when the user taps enable; USER_BIOMETRIC_DISABLED is
	 * stored on skip.
	 */
	public static final int USER_BIOMETRIC_ENABLED = 101;
	public static final int USER_BIOMETRIC_DISABLED = 100;
	public static final int BIOMETRIC_RENABLED = 2;
	/**
	 * Values for the startup setting; onCreate only acts when it equals BIOMETRIC_ENABLED.
	 */
	public static final int BIOMETRIC_ENABLED = 1;
	public static final int BIOMETRIC_DISABLED = 0;
	public static final int DEFAULT_TIMEOUT = 0;
	public static final int DEFAULT_TIMESTAMP = 0;
	/**
	 * Default user setting when nothing was saved. Combined with an enabled startup setting, it
	 * keeps the screen open for the user to choose.
	 */
	public static final int DONT_ASK_USER_TO_ENABLE_BIOMETRIC = 102;
	public static final String BIOMETRICS_FIRSTRUN = "BIOMETRICS_FIRSTRUN";

	//analytics
	public static final String HIT_DESCRIPTION_BIOMETRIC_ENABLED = "BIOMETRIC_ENABLED";
	public static final String HIT_DESCRIPTION_BIOMETRIC_DISABLED = "BIOMETRIC_DISABLED";

	/**
	 * Set by the label methods and joined with the app name as the prompt title, so it must be set
	 * before handleUserAuthentication runs.
	 */
	String	keyguardTitle = null;
	cmApp app;

	Button enableButton;
	TextView titleView;
	ImageView biometricImage;

	private KeyguardManager keyguardManager;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			// A confirmed credential marks the user authenticated and ends the first run before
			// closing.
			if (resultCode == Activity.RESULT_OK) {
				saveUserAuthenticationStatus(app,true);
				SharedPreferencesHelper.saveBoolean(app, BIOMETRICS_FIRSTRUN, false);
				finish();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// cancelled outside the first run: close and fall back to the login prompt
				if(!SharedPreferencesHelper.getBoolean(app, BIOMETRICS_FIRSTRUN)) {
					finish();
					// Posted after finish(); it only sets a FragmentHolder flag, so it needs no
					// live views.
					runOnUiThread(new ShowLoginPromptTask(this));
				}
			}
		}
	}


	public static int getStartupBiometricSetting(cmApp appBeingUsed) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		// Returns 0 (BIOMETRIC_DISABLED) when no startup setting was ever saved, which makes
		// onCreate close the screen.
		return prefs.getInt(BIOMETRIC_ENABLED_FROM_STARTUP, 0);
	}

	public static int getStartupBiometricTimeout(cmApp appBeingUsed) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		// Returns 0, the same as DEFAULT_TIMEOUT, when no timeout was saved.
		return prefs.getInt(BIOMETRIC_TIMEOUT_FROM_STARTUP, 0);
	}

	public static long getBiometricBackgroundTimestamp(cmApp appBeingUsed) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		return (prefs.getLong(BIOMETRIC_BACKGROUND_TIMESTAMP, DEFAULT_TIMESTAMP));
	}

	public static  boolean getUserAuthenticationStatus(cmApp appBeingUsed) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		return (prefs.getBoolean(USER_AUTHENTICATION_SUCCESSFULL, false));
	}

	public static  int getUserBiometricSetting(cmApp appBeingUsed) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		// An unsaved choice reads as DONT_ASK_USER_TO_ENABLE_BIOMETRIC, which onCreate treats as a
		// first run.
		return (prefs.getInt(USER_ENABLED_BIOMETRIC, DONT_ASK_USER_TO_ENABLE_BIOMETRIC));
	}

	public static void saveBiometricBackgroundTimestamp(cmApp appBeingUsed,long timestamp) {

		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putLong(BIOMETRIC_BACKGROUND_TIMESTAMP, timestamp);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the getters see the new value straight away.
		edit.apply();
	}

	public static void saveStartupBiometricSetting(cmApp appBeingUsed, int setting) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt(BIOMETRIC_ENABLED_FROM_STARTUP, setting);
		edit.apply();
	}

	public static void saveStartupBiometricTimeout(cmApp appBeingUsed, int setting) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt(BIOMETRIC_TIMEOUT_FROM_STARTUP, setting);
		edit.apply();
	}


	public static void saveUserAuthenticationStatus(cmApp appBeingUsed, boolean setting) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putBoolean(USER_AUTHENTICATION_SUCCESSFULL, setting);
		edit.apply();
	}

	public static void saveUserBiometricSetting(cmApp appBeingUsed, int setting) {
		SharedPreferences prefs = appBeingUsed.getSharedPreferences("cmPrefs", cmApp.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt(USER_ENABLED_BIOMETRIC, setting);
		edit.apply();
	}

	public void handleUserAuthentication(){

		// KeyguardManager builds the system credential screen. Its result comes back to
		// onActivityResult under REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS.
		Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(keyguardTitle +" "+app.appName, getResources().getString(R.string.lp_biometric_keyguard_desc));
		/* If a secure device lock is set up, the user is prompted for fingerprint or the
		 * device screen lock credentials */
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnEnableBiometrics:
				// The choice is saved before prompting, so the next launch prompts even if this
				// prompt is cancelled. The first-run flag stays set, so a cancel keeps this screen
				// open.
				saveUserBiometricSetting(app, USER_BIOMETRIC_ENABLED);
				app.addHitToInsight(cmApp.INSIGHT_HIT_BIOMETRICS,HIT_DESCRIPTION_BIOMETRIC_ENABLED);
				handleUserAuthentication();
				//first run flag is not changed here

				break;

			case R.id.btnSkipBiometrics:
				// Skipping both stores the refusal and ends the first run, so later launches close
				// the screen without prompting.
				saveUserBiometricSetting(app, USER_BIOMETRIC_DISABLED);
				SharedPreferencesHelper.saveBoolean(app, BIOMETRICS_FIRSTRUN, false);
				app.addHitToInsight(cmApp.INSIGHT_HIT_BIOMETRICS,HIT_DESCRIPTION_BIOMETRIC_DISABLED);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biometric);

		//setup click listeners
		Button skipButton = (Button) findViewById(R.id.btnSkipBiometrics);
		skipButton.setOnClickListener(this);
		enableButton = (Button) findViewById(R.id.btnEnableBiometrics);
		enableButton.setOnClickListener(this);
		// The app must be set before the preference helpers and getSystemService calls below use
		// it.
		app = (cmApp) getApplication();


		//get a reference to the text view title on this activity and update it
		titleView = (TextView) findViewById(R.id.tv_biometric_title);
		biometricImage = (ImageView) findViewById(R.id.biometric_activity_image);

		keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

		int userBiometricSetting = getUserBiometricSetting(app);
		int startupBiometricSetting = getStartupBiometricSetting(app);

		try {
			// Labels use the screen-lock wording; any failure is logged and the screen still
			// continues.
			setLabelSettingsForScreenLock();
		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "BiometricActivity : setDataForFragment : ");
		}


		// Startup enabled plus user enabled prompts at once. Startup enabled plus no choice yet
		// waits for a button. Every other combination closes, for example startup 0 with any user
		// setting.
		if (startupBiometricSetting == BIOMETRIC_ENABLED && userBiometricSetting == USER_BIOMETRIC_ENABLED){
			handleUserAuthentication();
		}else if (startupBiometricSetting == BIOMETRIC_ENABLED && userBiometricSetting == DONT_ASK_USER_TO_ENABLE_BIOMETRIC) {
			//Just hang around - this is the first run of the app so wait for them to choose
		}else{
			//either the app doesn't have biometrics enabled at all, or the user has one already, we don't need to be here
			finish();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears FragmentHolder's request on every exit path, whether by success, skip or cancel.
		FragmentHolder.askForBiometricOnResume = false;
	}

	/**
	 * Returning true consumes every key press, back included, so the screen can only be left
	 * through its buttons or the credential result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//consume all key presses, including back
		return true;
	}

	@Override
	public void onBackPressed() {
		// override default action to avoid user going back to the frg holder
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Needs the views found in onCreate; if they are missing, the exception is logged and the
	 * labels stay unchanged.
	 */
	public void setLabelSettingsForScreenLock() {
		try {
			keyguardTitle = getResources().getString(R.string.lp_biometric_keyguard_title_screenlock);
			titleView.setText(R.string.lp_biometric_activity_title_screenlock);
			biometricImage.setImageResource(R.drawable.biometric_lock_image);
			enableButton.setText(R.string.lp_biometric_activity_enable_screenLock);
		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "BiometricActivity : setLabelSettingsForScreenLock : ");
		}
	}



		/**
		 * Same as the screen-lock version, but with fingerprint title, prompt title, image and
		 * button text.
		 */
		public void setLabelSettingsForFingerprint()
		{

			try {
				keyguardTitle = getResources().getString(R.string.lp_biometric_keyguard_title_fingerprint);
				titleView.setText(R.string.lp_biometric_activity_title_fingerprint);
				biometricImage.setImageResource(R.drawable.biometric_finger_print_image);
				enableButton.setText(R.string.lp_biometric_activity_enable_fingerprint);
			} catch (Exception e) {
				CodeHelpers.logError(e, new StringBuilder(""), "BiometricActivity : setLabelSettingsForFingerprint : ");
			}

		}

		/**
		 * Tells FragmentHolder that start-up authorising is off, so it can show its login prompt;
		 * ShowLoginPromptTask calls this.
		 */
		public void showLoginPromptToAuthorise(){
			FragmentHolder.setNotAuthorisingOnStartUp(true);
		}
}
