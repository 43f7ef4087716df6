/*
 * Screen where the user enters an email address to request a password reset. onClick checks that
 * the field is not empty, hides the keyboard and starts a background thread with
 * ForgottenPasswordRunnable mode 0 while a progress dialog shows. requestPasswordReset builds a
 * forgottenPassword XML request with dom4j and posts it to the baseURL service. It then shows an
 * alert on the UI thread based on the fault or return status, and always posts finishRunnable
 * afterwards.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class LoginForgottenPassword extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Mode 1 runnable, posted at the end of every requestPasswordReset call, whether or not it
     * succeeded.
     */
    private Runnable finishRunnable = new ForgottenPasswordRunnable(this, 1);
    private Runnable requestRunnable;
    ProgressDialog progressDialog = null;

    /**
     * Changes the UI only through runOnUiThread, so it can run on a non-UI thread.
     */
    static void requestPasswordReset(LoginForgottenPassword activity)
    {
        final cmApp app = (cmApp)activity.getApplication();

        try
        {
            String email = ((EditText)activity.findViewById(R.id.email)).getText().toString();

            ServiceConnect sc = new ServiceConnect();
            Document requestXml = DocumentHelper.createDocument();
            Namespace namespace = new Namespace("", "http://service.example/mobile");
            Element rootNode = requestXml.addElement(new QName("forgottenPassword", namespace));
            // A null or empty personId is sent as an empty element, so the personId element is
            // always present.
            if(app.personId == null || app.personId.equals(""))
            {
                NetworkHelper.createdom4jElementWithContent((rootNode), "personId", "");
            } else {
                NetworkHelper.createdom4jElementWithContent((rootNode), "personId", app.personId);
            }
            NetworkHelper.createdom4jElementWithContent((rootNode), "orgCode", cmApp.getOrgCode(app));
            NetworkHelper.createdom4jElementWithContent((rootNode), "orgMobilePassword", cmApp.getOrgPassword(app));
            NetworkHelper.createdom4jElementWithContent((rootNode), "roleCode", app.defaults.getProperty("roleCode"));
            NetworkHelper.createdom4jElementWithContent((rootNode), "emailAddress", email);

            sc.app = app;
            sc.dom4jpayload = requestXml;
            sc.url = (String)app.defaults.getProperty("baseURL")+"/forgottenPassword";

            HashMap requestResultMap = sc.callService();

            // The fault and returnStatus checks are independent, so one response could post two
            // alerts.
            if(requestResultMap.get("faultstring") != null)
            {
                activity.runOnUiThread(new FaultAlertRunnable(activity, requestResultMap));
            }

            if(requestResultMap.get("returnStatus") != null)
            {
                // Type "E" shows the returned error and "S" shows the sent confirmation. Any other
                // type shows nothing. A missing type throws here and lands in the catch below.
                if(((HashMap)requestResultMap.get("returnStatus")).get("type").equals("E"))
                {
                    activity.runOnUiThread(new ReturnStatusAlertRunnable(activity, requestResultMap));
                } else if(((HashMap)requestResultMap.get("returnStatus")).get("type").equals("S"))
                {
                    activity.runOnUiThread(new PasswordSentAlertRunnable(activity));
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Outside the try block, so it also runs after any exception above.
        activity.runOnUiThread(activity.finishRunnable);
    }

    public void onClick(View v)
    {
        // Compares references. This matches because onCreate sets the tag from the same string
        // literal, and Java interns literals.
        if(v.getTag() == "FORGOTTEN")
        {
            EditText input = (EditText)findViewById(R.id.email);
            String text = input.getText().toString();

            if (text != null && !text.equals("")){
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), 0);


                // Start lengthy operation in a background thread
                if (NetworkHelper.isNetworkConnected(this)) {
                    this.requestRunnable = new ForgottenPasswordRunnable(this, 0);
                    Thread requestThread = new Thread(null, this.requestRunnable, "MagentoBackground");
                    requestThread.start();

                    // Shown on cmApp.currentActivity, which onResume sets to this activity.
                    progressDialog = ProgressDialog.show(cmApp.currentActivity, DataHelper.getDatabaseString(this, R.string.lp_pleaseWait), DataHelper.getDatabaseString(this, R.string.lp_loading), true);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBe_connected_toInternet)))
                            .setPositiveButton(getString(R.string.generic_ok), null)
                            .show();
                }
            }else {


                // show error message here
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.login_forgotten_password_error))
                        .setPositiveButton(getString(R.string.generic_ok),null)

                        .show();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgotpass);
        getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_forgotten_password)));
        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
        ((EditText)findViewById(R.id.email)).setHint(DataHelper.getDatabaseString(getString(R.string.lp_email)));
        Button logonBtn = (Button)findViewById(R.id.forgotten);
        logonBtn.setText(DataHelper.getDatabaseString(getString(R.string.lp_recover_my_account)));
        logonBtn.setTag("FORGOTTEN");
        logonBtn.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvForgotPassword)).setText(DataHelper.getDatabaseString(getString(R.string.lp_provideSignedUpEmail_forSendingFurtherIntructions)));

    }

    /**
     * Drops the reference without dismissing the dialog.
     */
    void safelyDismissChangePasswordDialog()
    {
        progressDialog = null;
    }

    public void onResume()
    {
        super.onResume();

        // Lets code that shows dialogs, such as onClick, find this activity as the current one.
        cmApp.currentActivity = this;
    }
}
