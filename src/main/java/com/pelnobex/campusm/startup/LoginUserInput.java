/*
 * Sign-in screen. onCreate labels three buttons. onClick opens the forgotten-password or terms
 * screen, or checks the fields and the network, shows a progress dialog and starts performLogin on
 * a thread named loginBackground. performLogin posts a userLoginRequest XML document; on a
 * userLoginResponse it copies the person into cmApp, records the profile as recent, opens the
 * tutorial and runs startup, and it shows other answers as dialogs. UI work goes back through
 * runOnUiThread using the task fields. doPreSeed blocks on Boolean.FALSE until
 * cmApp.hasShowTutorialPage is true.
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
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Sign-in with the app's own e-mail address and password, for a profile (app.profileId, chosen
 * before this screen opens) whose group has no other way in. New users go through the terms to
 * native sign-up.
 */
public class LoginUserInput extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by onClick just before the login thread starts and handed to doPreSeedImages; null until
     * the first login attempt.
     */
    ProgressDialog progressDialog = null;
    /**
     * Runnables built once and posted from background threads. LoginFinishTask gets 0 for the
     * dismiss after a login that did not reach configuring, and 1 for the end of doPreSeed.
     */
    private Runnable showSplashTask = new ShowSplashTask(this);
    private Runnable dismissProgressTask = new LoginFinishTask(this, 0);
    private Runnable configureTask = new LoginConfigProgressTask(this);
    private Runnable preSeedDoneTask = new LoginFinishTask(this, 1);

    /** Runs off the UI thread: the userLogin call, then tutorial, startup and the configuring step. */
    static void performLogin(final LoginUserInput activity, String email, String password) {
        cmApp app = (cmApp) activity.getApplication();
        try {
            Document document = DocumentHelper.createDocument();
            // The root carries the service namespace with an empty prefix, so it is declared as
            // the default namespace in the written XML.
            Element root = document.addElement(new QName("userLoginRequest", new Namespace("", "http://campusm.gw.com/campusm")));
            NetworkHelper.createdom4jElementWithContent(root, "emailAddress", email);
            NetworkHelper.createdom4jElementWithContent(root, "password", password);
            NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getOrgCode(app));
            ServiceConnect serviceConnect = new ServiceConnect();
            serviceConnect.app = app;
            serviceConnect.dom4jpayload = document;
            serviceConnect.url = app.defaults.getProperty("baseURL") + "/userLogin";
            // The answer is read as a map. The branches below test, in order, for a login result,
            // a returnStatus map and a faultstring; any other shape only reaches the final
            // dismiss.
            final HashMap<String, Object> response = serviceConnect.callService();

            if (response.get("userLoginResponse") instanceof HashMap) {
                HashMap person = (HashMap) response.get("userLoginResponse");
                app.personId = (String) person.get("personId");
                app.password = password;
                app.firstName = (String) person.get("firstname");
                app.surname = (String) person.get("surname");
                app.email = email;
                app.optOut = (String) person.get("optOut");
                app.saveState();

                // Posted before the slower steps below, so the splash shows while this thread goes
                // on.
                activity.runOnUiThread(activity.showSplashTask);
                RecentProfile recentProfile = new RecentProfile();
                recentProfile.setProfileID(app.profileId);
                recentProfile.setDate(System.currentTimeMillis());
                recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                app.getRecentManager().insertRecentProfile(recentProfile);
                // Started from the background thread, so the tutorial opens while doStartup runs;
                // doPreSeed later waits for cmApp.hasShowTutorialPage.
                activity.startActivity(new Intent(activity, TutorialPage.class));
                // When doStartup returns true, the configuring task takes over and the early
                // return skips the dismiss at the end; when it returns false, control falls
                // through to that dismiss.
                if (app.doStartup(activity, true, true)) {
                    activity.runOnUiThread(activity.configureTask);
                    return;
                }
            } else if (response.get("returnStatus") instanceof HashMap) {
                // A returnStatus map means the server answered without a person;
                // ShowStatusDialogTask gets the whole response.
                activity.runOnUiThread(new ShowStatusDialogTask(activity, response));
            } else if (response.get("faultstring") != null) {
                // The lambda captures the final response, so the fault text is read and shown on
                // the UI thread.
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage((String) response.get("faultstring"))
                        .setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show());
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException from an unexpected value type, is only
            // printed and then falls through to the dismiss, so the progress dialog is still taken
            // down.
            e.printStackTrace();
        }
        activity.runOnUiThread(activity.dismissProgressTask);
    }

    /** Runs off the UI thread; waits for the tutorial before opening the home screen. */
    public void doPreSeed() {
        ((cmApp) getApplication()).doPreSeedImages(this, progressDialog);
        // Waits on the shared Boolean.FALSE monitor, so whatever sets hasShowTutorialPage must
        // notify that same object for this wait to end. The loop rechecks the flag after each
        // wake-up.
        synchronized (Boolean.FALSE) {
            while (!cmApp.hasShowTutorialPage) {
                try {
                    Boolean.FALSE.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and preSeedDoneTask still runs even if the
                    // tutorial flag is false.
                    break;
                }
            }
        }
        runOnUiThread(preSeedDoneTask);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgotten) {
            startActivity(new Intent(this, LoginForgottenPassword.class));
            return;
        }
        if (view.getId() == R.id.register) {
            startActivity(new Intent(this, LoginTermsOfUse.class));
            return;
        }
        EditText emailField = (EditText) findViewById(R.id.email);
        final String email = emailField.getText().toString();
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // Checks run in order: empty email first, then empty password. For example, both empty
        // gives lp_enter_email only; 0 means both are filled.
        int missing = email.equals("") ? R.string.lp_enter_email : password.equals("") ? R.string.lp_enter_password : 0;
        // The network is checked only once both fields are filled.
        if (missing == 0 && !NetworkHelper.isNetworkConnected(this)) {
            missing = R.string.lp_mustBe_connected_toInternet;
        }
        if (missing != 0) {
            new AlertDialog.Builder(this).setMessage(DataHelper.getDatabaseString(getString(missing)))
                    .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailField.getApplicationWindowToken(), 0);
        progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),
                DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
        // The lambda captures the email and password read above, so later edits to the fields do
        // not change this attempt.
        new Thread(null, () -> performLogin(this, email, password), "loginBackground").start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
        setTitle(DataHelper.getDatabaseString(getString(R.string.lp_login)));
        // Each pair is a button id and its label resource. All three buttons share this activity
        // as click listener, and onClick treats any view that is neither forgotten nor register as
        // the login button.
        int[][] buttons = {{R.id.login, R.string.lp_login}, {R.id.forgotten, R.string.lp_forgotten_password},
                {R.id.register, R.string.lp_newUser_Register}};
        for (int[] b : buttons) {
            Button button = (Button) findViewById(b[0]);
            button.setText(DataHelper.getDatabaseString(getString(b[1])));
            button.setOnClickListener(this);
        }
    }
}
