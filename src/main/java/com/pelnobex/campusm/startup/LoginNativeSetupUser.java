/*
 * Sign-up screen that collects first name, last name, email and password. onClick checks the
 * fields in that order and stops with an alert at the first empty one. It then runs
 * SetupUserRunnable mode 0 on a background thread while a progress dialog shows. setupUser calls
 * app.doSetup, then on success records a recent profile, opens TutorialPage and runs
 * app.doStartup. It posts the success, startup or failure runnables to the UI thread according to
 * the results. showingDialog is saved in the instance state so a recreated screen shows the dialog
 * again in onResume.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

public class LoginNativeSetupUser extends AppCompatActivity implements View.OnClickListener
{
    ProgressDialog progressDialog = null;
    /**
     * Set true when the request starts and false on each failure path. onResume shows a new
     * progress dialog while it is true.
     */
    boolean showingDialog = false;
    /**
     * Modes 1, 2 and 3 of SetupUserRunnable are posted for setup success, failure and pre-seed
     * completion.
     */
    private Runnable setupSuccessRunnable = new SetupUserRunnable(this, 1);
    private Runnable setupFailureRunnable = new SetupUserRunnable(this, 2);
    private Runnable startupRunnable = new PreSeedProgressRunnable(this);
    private Runnable preSeedDoneRunnable = new SetupUserRunnable(this, 3);
    private Runnable requestRunnable;

    /**
     * Reads the form fields itself and touches the UI only through runOnUiThread. The two false
     * flags are passed to doSetup as they stand.
     */
    static void setupUser(LoginNativeSetupUser activity)
    {
        cmApp app = (cmApp)activity.getApplication();

        try
        {
            String firstname = ((EditText)activity.findViewById(R.id.firstname)).getText().toString();
            String lastname = ((EditText)activity.findViewById(R.id.lastname)).getText().toString();
            String email = ((EditText)activity.findViewById(R.id.email)).getText().toString();
            String password = ((EditText)activity.findViewById(R.id.password)).getText().toString();

            boolean success = app.doSetup(activity, firstname, lastname, email, password, false, false);

            if(success)
            {
                try
                {
                    // An exception while posting success is only printed, so the profile record
                    // and tutorial still go ahead.
                    activity.runOnUiThread(activity.setupSuccessRunnable);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                Intent intent = new Intent(activity, TutorialPage.class);

                // The recent-profile entry uses the app's current profileId, its description and
                // the present time in milliseconds.
                RecentProfile recentProfile = new RecentProfile();
                recentProfile.setProfileID(app.profileId);
                recentProfile.setDate(System.currentTimeMillis());
                recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                app.getRecentManager().insertRecentProfile(recentProfile);

                // TutorialPage opens before doStartup runs, so the tutorial is on screen while
                // startup continues on this thread.
                activity.startActivity(intent);

                boolean start = app.doStartup(activity, true, true);

                if(start)
                {
                    activity.runOnUiThread(activity.startupRunnable);
                } else {
                    // Clearing the flag stops onResume from showing the progress dialog again
                    // after a failure.
                    activity.showingDialog = false;
                    activity.runOnUiThread(activity.setupFailureRunnable);
                }
            } else
            {
                activity.showingDialog = false;
                activity.runOnUiThread(activity.setupFailureRunnable);
            }

        }catch(Exception e)
        {
            // An exception in any setup step is only printed. No failure runnable is posted and
            // showingDialog keeps its value.
            e.printStackTrace();
        }
    }

    /**
     * Preloads images through the app, passing the current progressDialog, which may be null. It
     * can then block in wait() until the tutorial flag is true, so calling it on the UI thread
     * would freeze the screen. preSeedDoneRunnable is posted only after both steps.
     */
    public void doPreSeed()
    {
        final cmApp app = (cmApp)getApplication();
        app.doPreSeedImages(this, progressDialog);

        if(!cmApp.hasShowTutorialPage)
        {
            // This waits on the Boolean object stored in hasShowTutorialPage. Whoever notifies
            // must lock that same instance, or this thread never wakes; the flag is checked again
            // inside the lock.
            synchronized(cmApp.hasShowTutorialPage)
            {
                try
                {
                    if(!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
                }catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        runOnUiThread(preSeedDoneRunnable);
    }

    /**
     * Removes the "SETUP" entry from the app's tbd map before normal back handling.
     */
    public void onBackPressed()
    {
        ((cmApp)getApplication()).tbd.remove("SETUP");
        super.onBackPressed();
    }

    public void onClick(View v)
    {
        // A reference comparison that matches the literal tag set in onCreate, because string
        // literals are interned.
        if(v.getTag() == "SETUP")
        {
            String nameFirst = ((EditText)findViewById(R.id.firstname)).getText().toString();

            if (nameFirst==null || nameFirst.equals("")){
                new AlertDialog.Builder(this)
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_pleaseProvide_firstName)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)),null)
                        .show();
                return;
            }
            String nameSecond = ((EditText)findViewById(R.id.lastname)).getText().toString();

            if (nameSecond==null || nameSecond.equals("")){
                new AlertDialog.Builder(this)
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_pleaseProvide_secondName)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)),null)
                        .show();
                return;
            }
            EditText editEmail = (EditText) findViewById(R.id.email);
            String email = editEmail.getText().toString();

            if (email==null || email.equals("")){
                new AlertDialog.Builder(this)
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_pleaseProvide_emailAddress)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)),null)
                        .show();
                return;
            }

            String password = ((EditText)findViewById(R.id.password)).getText().toString();

            if (password==null || password.equals("")){
                new AlertDialog.Builder(this)
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_pleaseProvide_password)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)),null)
                        .show();
                return;
            }

            // The keyboard is hidden only after all four fields pass the checks.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editEmail.getApplicationWindowToken(), 0);



            // Start lengthy operation in a background thread
            if (NetworkHelper.isNetworkConnected(this)){
                requestRunnable = new SetupUserRunnable(this, 0);
                Thread requestThread = new Thread(null, this.requestRunnable, "MagentoBackground");
                requestThread.start();

                String pleaseWait = DataHelper.getDatabaseString(this, R.string.lp_pleaseWait);
                String loading = DataHelper.getDatabaseString(this, R.string.lp_loading);
                // Set before the dialog is shown, so a save during the request keeps it.
                showingDialog = true;
                progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(pleaseWait), DataHelper.getDatabaseString(loading), true);
            }else {

                // show error message here
                new AlertDialog.Builder(this)
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_cannotConnectToServer_toRegisterYou)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)),null)

                        .show();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginsetupnativeuser);
        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
        Button setupBtn = (Button)findViewById(R.id.setup);
        setupBtn.setTag("SETUP");
        setupBtn.setOnClickListener(this);

        // Restores the dialog flag after recreation. onResume then shows the dialog again.
        if(savedInstanceState != null && savedInstanceState.containsKey("shouldBeShowingDialog")) {
            showingDialog = savedInstanceState.getBoolean("shouldBeShowingDialog");
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the paused window. onResume creates a new
     * one while showingDialog is true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onResume()
    {
        super.onResume();
        if(showingDialog) {
            String pleaseWait = DataHelper.getDatabaseString(this, R.string.lp_pleaseWait);
            String loading = DataHelper.getDatabaseString(this, R.string.lp_loading);
            showingDialog = true;
            // Replaces the reference with the newly shown dialog, so onPause dismisses the current
            // one.
            progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(pleaseWait), DataHelper.getDatabaseString(loading), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the flag that onCreate reads back under the same key.
        outState.putBoolean("shouldBeShowingDialog", showingDialog);
        super.onSaveInstanceState(outState);
    }
}
