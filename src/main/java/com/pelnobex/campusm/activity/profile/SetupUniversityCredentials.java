/*
 * Activity that signs the user in with directory credentials for a chosen profile group. onCreate
 * takes the group by index from the intent and configures the form from the group's authAccess
 * map. onClick validates the fields, stores the credentials and starts SetupActionRunnable on a
 * new thread. doTestLogin sends those credentials to the auth endpoint and turns the reply into
 * userAttributes and roleNames, which doSetupAndStartup passes to app.doSetup before starting the
 * tutorial page and app.doStartup. Results go back to the UI thread through runOnUiThread, and
 * resetLoginRunnable is posted after failed attempts.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SimpleCrypto;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class SetupUniversityCredentials extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key, read in onCreate only when the startup biometric setting is 1, that
     * decides whether a successful login also marks the user as biometrically authenticated.
     */
    public static final String LOGIN_FOR_BIOMETRIC_AUTHENTICATION = "forBiometricAuth";

    /**
     * profileGroup is the entry of app.profileGroups selected by the intent index. authAccess is
     * that group's authAccess map, or an empty map when it has none, and supplies the service
     * access id, endpoint, basic-auth pair, link texts and placeholders.
     */
    HashMap authAccess, profileGroup;
    Button forgotPasswordButton, faqButton;
    EditText emailField, passwordField;
    ProgressDialog progressDialog = null;
    /**
     * Set from the intent in onCreate. doTestLogin saves the biometric authentication status only
     * when this is true and the startup biometric setting is 1.
     */
    boolean biometricAuthRequested = false;

    private Runnable preSeedThread;

    /**
     * Rebuilt by doTestLogin from the login response as display name to value. It also gains
     * first_name, last_name, randompassword and rolesLoadFailed entries, which doSetupAndStartup
     * passes to app.doSetup along with mail.
     */
    HashMap userAttributes;
    ArrayList roleNames;
    /**
     * Set in onCreate only on the not-authorising-on-startup path, from the group's first profile,
     * and passed to the longer doSetup overload.
     */
    private String profileId;

    /**
     * Runnables posted to the UI thread at fixed points: tutorialStarted after TutorialPage is
     * launched, resetLogin after failed attempts, loginSuccess after a valid login response,
     * startupSuccess after doStartup succeeds, and preSeedDone when doPreSeed finishes.
     */
    private Runnable
            tutorialStartedRunnable = new HideSplashRunnable( this ),
            resetLoginRunnable = new UniversityCredentialsSetupRunnable( this, 0 ),
            loginSuccessRunnable = new UniversityLoginReturnRunnable( this ),
            startupSuccessRunnable = new ShowUniversityProgressRunnable( this ),
            preSeedDoneRunnable = new UniversityCredentialsSetupRunnable( this, 1 );

    /**
     * Makes a blocking network call, so every dialog and form change is posted with runOnUiThread.
     * It reads the stored credentials for the ldapServiceAccess id and sends them as a login
     * document to authEndpoint with basic auth. The reply is then handled as a fault, a
     * returnStatus, a loginResponse, or none of these.
     */
    static void doTestLogin (SetupUniversityCredentials credentials)
    {
        cmApp app = ( cmApp ) credentials.getApplication();
        HashMap<String, String> creds = app.getCredentialsForServiceWithUserId( (String) credentials.authAccess.get("ldapServiceAccess"), credentials );
        // Missing stored credentials show the details-required dialog and reset the form.
        if(creds == null)
        {
            credentials.runOnUiThread( new ShowDetailsRequiredDialog( credentials ) );
            credentials.runOnUiThread( credentials.resetLoginRunnable );
        }
        try
        {
            ServiceConnect sc = new ServiceConnect();
            Document doc = DocumentHelper.createDocument();
            // The login root element uses the campusm namespace with an empty prefix, and username
            // and password are added as its child elements.
            Namespace ocNameSpace = new Namespace( "", "http://campusm.gw.com/campusm");
            Element root = doc.addElement( new QName("login", ocNameSpace ) );
            
            // The values come from the username and password entries of the map returned by
            // getCredentialsForServiceWithUserId.
            NetworkHelper.createdom4jElementWithContent( root, "username",creds.get( "username" ));
            NetworkHelper.createdom4jElementWithContent( root, "password",creds.get( "password" ));

            sc.app = app;               
            sc.dom4jpayload = doc;
            sc.url = (String) credentials.authAccess.get("authEndpoint");
            
            // The basic-auth pair, the service access id and the endpoint URL all come from the
            // group's authAccess map.
            sc.basicAuthUser = (String) credentials.authAccess.get("authUsername");
            sc.basicAuthPassword = (String) credentials.authAccess.get("authPassword");
            sc.serviceAccessId = (String) credentials.authAccess.get("ldapServiceAccess");
                
            // callService returns the reply as nested maps, and the branches below inspect it by
            // key.
            HashMap ret = sc.callService();
            
            // A faultstring entry shows that text and resets the form. The checks below still run
            // on the same map, so a reply that holds several of these keys can post more than one
            // runnable.
            if(ret.get("faultstring") != null)
            {
                credentials.runOnUiThread(new ShowFaultMessageDialog( credentials, ret ) );
                credentials.runOnUiThread(credentials.resetLoginRunnable);
            }
            if(ret.get("returnStatus") != null)
            {
                // Only type E shows a dialog: a description of Not authorised or password is empty
                // gives the incorrect-credentials dialog, and any other description shows the
                // returned status. Every returnStatus, error or not, resets the form.
                if(((HashMap) ret.get("returnStatus")).get("type").equals("E"))
                {                      
                    if(((HashMap) ret.get("returnStatus")).get("desc").equals("Not authorised") || ((HashMap) ret.get("returnStatus")).get("desc").equals("password is empty"))
                    {
                        credentials.runOnUiThread(new ShowIncorrectCredentialsDialog( credentials ));
                    }
                    else
                    {                        
                        credentials.runOnUiThread(new ShowReturnStatusDialogRunnable( credentials, ret ));
                    }
                }
                credentials.runOnUiThread(credentials.resetLoginRunnable);
            }
            else if(ret.get("loginResponse") != null)
            {
                HashMap lr = (HashMap) ret.get("loginResponse");
                // attrs may be a list, a map wrapping one attributeitem, or absent, and all three
                // become a list. Example: attrs {attributeitem:{attributeDisplayName:mail,
                // attributeValue:x}} gives a one-element list and userAttributes {mail=x}.
                ArrayList attrs = null;
                if(lr.get("attrs") instanceof ArrayList){
                    attrs = (ArrayList) lr.get("attrs");
                } else if (lr.get("attrs") instanceof HashMap){
                    // a single attribute arrives as a map instead of a list
                    attrs = new ArrayList();
                    attrs.add(((HashMap)lr.get("attrs")).get("attributeitem"));
                } else {
                    attrs = new ArrayList();
                }
                // A fresh map is made for each attempt. If a display name appears twice, the later
                // value overwrites the earlier one.
                credentials.userAttributes = new HashMap();
                for(int i = 0; i < attrs.size(); i++)
                {
                    credentials.userAttributes.put((String)((HashMap)attrs.get(i)).get("attributeDisplayName"), (String)((HashMap)attrs.get(i)).get("attributeValue"));
                }
                
                // A non-empty mail attribute is the test for success. Without one, the attempt
                // shows the authentication-failure dialog and resets the form.
                if((credentials.userAttributes.containsKey("mail") && !((String) credentials.userAttributes.get("mail")).equals("")))
                {

                    // missing optional values
                    if (!credentials.userAttributes.containsKey("first_name") || ((String)credentials.userAttributes.get("first_name")).equals("")) {
                        credentials.userAttributes.put("first_name","");
                    }
                    if (!credentials.userAttributes.containsKey("last_name") || ((String)credentials.userAttributes.get("last_name")).equals("")) {
                        credentials.userAttributes.put("last_name","");
                    }

                    // generate a random password
                    credentials.userAttributes.put("randompassword",SimpleCrypto.genRandStringLength(8));

                    // Kept as the string true or false because userAttributes holds strings.
                    // doSetupAndStartup parses it back with Boolean.valueOf.
                    String rolesLoadFailed = "false";
                    // Only the exact string true sets the flag. An absent key or any other value
                    // leaves it false.
                    if(lr.containsKey("rolesLoadFailed") && lr.get("rolesLoadFailed").equals("true"))
                    {
                        rolesLoadFailed = "true";
                    }
                    
                    credentials.userAttributes.put("rolesLoadFailed", rolesLoadFailed);
                                        
                    // roleNames is normalised in the same way as attrs: a list is used as it is, a
                    // single map adds its roleName, and an absent value leaves an empty list.
                    if (lr.get("roleNames") instanceof ArrayList){
                        credentials.roleNames = (ArrayList) lr.get("roleNames");
                    } else {
                        // a single role arrives as a map instead of a list
                        credentials.roleNames = new ArrayList();
                        if (lr.get("roleNames") instanceof HashMap){
                            credentials.roleNames.add((String)((HashMap)lr.get("roleNames")).get("roleName"));
                        }
                    }


                    if (
                            (BiometricActivity.getStartupBiometricSetting(app)==1)
                                    && credentials.biometricAuthRequested
                    ) {
                        BiometricActivity.saveUserAuthenticationStatus(app,true);
                    }

                    // loginSuccessRunnable is posted only on this path, after userAttributes and
                    // roleNames are fully filled.
                    credentials.runOnUiThread(credentials.loginSuccessRunnable);
                } else {
                    credentials.runOnUiThread(new ShowAuthFailureDialogRunnable( credentials ) );
                    credentials.runOnUiThread(credentials.resetLoginRunnable);
                }
                
            }
            
            else
            {
                // A reply with neither returnStatus nor loginResponse resets the form without
                // showing a message.
                credentials.runOnUiThread(credentials.resetLoginRunnable);
            }
        }
        catch(Exception e)
        {
            String msg = "";
            e.printStackTrace();

            // Any exception, such as a failed call or a reply of an unexpected shape, is logged
            // and the form is reset.
            helpers.BundleHelper.logException(e,
                    new StringBuilder(msg), "SetupUniversityCredentials : "
                            + "doTestLogin ", e);
            credentials.runOnUiThread(credentials.resetLoginRunnable);
        }    

    }

    /**
     * Calls app.doSetup with the values collected in userAttributes. On success it starts
     * TutorialPage and runs app.doStartup, except on the not-authorising-on-startup path, which
     * finishes the activity instead.
     */
    static void doSetupAndStartup(SetupUniversityCredentials credentials) {
        try {
            cmApp app = ( cmApp ) credentials.getApplication();
            boolean bln;
            // When true, the doSetup overload with two extra true flags and the profileId from
            // onCreate is used. When false, the current profile is first recorded as recent and
            // the shorter overload is used.
            if (FragmentHolder.isNotAuthorisingOnStartUp())
            {
                // UNAUTHORISED BUT SHOW UNIVERSITY SIGN IN

                bln = app
                        .doSetup(
                                credentials,
                                (String) credentials.userAttributes.get("first_name"),
                                (String)credentials.userAttributes.get("last_name"),
                                (String) credentials.userAttributes.get("mail"),
                                (String) credentials.userAttributes.get("randompassword"),
                                true,
                                true,
                                credentials.profileId,
                                Boolean.valueOf( (String) credentials.userAttributes.get( "rolesLoadFailed" ) )
                        );
                // On success the startup flag is cleared and UNIAUTHSETUP is removed from tbd
                // before finishing, so this path skips the tutorial and doStartup. On failure it
                // falls through to the shared check below, which resets the form.
                if (bln) {
                    FragmentHolder.setNotAuthorisingOnStartUp(false);
                    app.tbd.remove("UNIAUTHSETUP");
                    credentials.finish();

                    return;
                }
            }
            else {
                // Authenticated - now preSeed and do doStartup

                RecentProfile rp = new RecentProfile();
                // Records app.profileId with the current time and its description in the recent
                // profiles list.
                rp.setProfileID( app.profileId );
                rp.setDate( System.currentTimeMillis() );
                rp.setDesc( app.getProfileDescriptionByProfileID( app.profileId ) );
                app.getRecentManager().insertRecentProfile( rp );

                bln = app
                        .doSetup(
                                credentials,
                                (String) credentials.userAttributes.get("first_name"),
                                (String)credentials.userAttributes.get("last_name"),
                                (String) credentials.userAttributes.get("mail"),
                                (String) credentials.userAttributes.get("randompassword"),
                                true,
                                Boolean.valueOf( (String) credentials.userAttributes.get( "rolesLoadFailed" ) )
                        );

            }
            // TutorialPage is started and tutorialStartedRunnable is posted before the blocking
            // doStartup call. doStartup's result alone then decides between startupSuccessRunnable
            // and resetLoginRunnable.
            if (bln) {

                Intent intent = new Intent(credentials,TutorialPage.class);
                credentials.startActivity(intent);
                credentials.runOnUiThread(credentials.tutorialStartedRunnable);

                bln = app.doStartup(credentials,true,true);
                if (bln) {
                    credentials.runOnUiThread(credentials.startupSuccessRunnable);
                } else {
                    credentials.runOnUiThread(credentials.resetLoginRunnable);
                }
            } else {
                credentials.runOnUiThread(credentials.resetLoginRunnable);
            }
        } 
        catch (Exception e){
            // Exceptions here are only logged, and no reset runnable is posted.
            helpers.BundleHelper.logException(e,new StringBuilder(""),"SetupUniversityCredentials : doSetupAndStartup ",e);
        }
    }

    /**
     * Returns the String stored under key, or null when the key is absent or its value is the
     * empty string.
     */
    private static String getNonEmptyValue(String key, HashMap map) {

        if (map.containsKey(key)) {
            String value = (String) map.get(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
    
    /**
     * Loads the preseed images with the current progress dialog. If the tutorial page has not been
     * shown yet, it then waits once on the hasShowTutorialPage object's monitor until notified,
     * and after that posts preSeedDoneRunnable to the UI thread.
     */
    @SuppressWarnings("deprecation")
    public void doPreSeed()
    {
        try 
        {
            cmApp app = ( cmApp ) getApplication();
            
            app.doPreSeedImages(this, this.progressDialog);
            //Force wait if not created tutorial page
            if(!app.hasShowTutorialPage)
            {
                // The flag is read again under the lock before waiting, so a tutorial page shown
                // between the two checks skips the wait.
                synchronized (app.hasShowTutorialPage) 
                {
                    try 
                    {
                        if(!app.hasShowTutorialPage) app.hasShowTutorialPage.wait();
                    } 
                    catch (InterruptedException e) 
                    {                        
                        // An interrupt ends the wait, and preSeedDoneRunnable is still posted.
                        e.printStackTrace();
                    }                    
                    
                }
            }
            
            // Posted only after the images are loaded and any wait has ended.
            this.runOnUiThread(this.preSeedDoneRunnable);
            
        }
        catch(Exception e)
        {
            helpers.BundleHelper.logException(e,new StringBuilder(""),"SetupUniversityCredentials : doPreSeed ",e);   
        }
        
        
    }
    
    /**
     * Back is ignored while the app is not authorising on startup. Otherwise UNIAUTHSETUP is
     * removed from tbd before the normal back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        if(FragmentHolder.isNotAuthorisingOnStartUp())
        {
            return;
        }
        else
        {
            ( ( cmApp ) getApplication() ).tbd.remove("UNIAUTHSETUP");
            super.onBackPressed();
        }
        
    }
    
    /**
     * Acts only for the view tagged CONTINUE. The view is made unclickable at once and made
     * clickable again after each validation or offline failure. On the online path this method
     * leaves it disabled.
     */
    @Override
    public void onClick( View v )
    {
        try
        {
            cmApp app = ( cmApp ) getApplication();
            InputMethodManager imm;
            EditText email;
            String username;
            v.setClickable(false);
            // The tag is compared by reference. It matches because onCreate sets the same string
            // literal, and Java interns string literals.
            if(v.getTag() == "CONTINUE")
            {
                email = (EditText) findViewById( R.id.email );
                username = email.getText().toString();

                if( username == null || username.equals( "" ))
                {
                    new AlertDialog.Builder( this )
                    .setMessage( DataHelper.getDatabaseString(this.getString( R.string.lp_enter_your_name ) ) )
                    .setPositiveButton( DataHelper.getDatabaseString(this.getString( R.string.lp_OK ) ), null )
                    .show();
                    
                    v.setClickable(true);
                    
                    return;
                }

                String password = this.passwordField.getText().toString();
                if( password == null || password.equals( "" ))
                {
                    new AlertDialog.Builder( this )
                    .setMessage( DataHelper.getDatabaseString(this.getString( R.string.lp_enter_your_password ) ) )
                    .setPositiveButton( DataHelper.getDatabaseString(this.getString( R.string.lp_OK ) ), null )
                    .show();
                    
                    v.setClickable(true);

                    return;
                }
                
                // The keyboard is hidden only after both fields pass validation.
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(email.getApplicationWindowToken(), 0);
                
                // The credentials are stored under the ldapServiceAccess id before the network
                // check, and doTestLogin reads them back from that store.
                app.setCredentialsForServiceWithUserId((String) authAccess.get("ldapServiceAccess"), username, password);

                if ( NetworkHelper.isNetworkConnected( this ) )
                {
                    // An indeterminate progress dialog is kept in progressDialog, which doPreSeed
                    // later passes to app.doPreSeedImages.
                    this.progressDialog = ProgressDialog.show( this, DataHelper.getDatabaseString(this.getString( R.string.lp_pleaseWait ) ), DataHelper.getDatabaseString(this.getString( R.string.lp_loading ) ), true );
                    // Action code 2, with this activity and the clicked view, runs on a newly
                    // created named thread.
                    this.preSeedThread = new SetupActionRunnable(2 , this, v);

                    Thread downloader = new Thread( null, this.preSeedThread, "MagentoBackground" );

                    downloader.start();
                }
                else
                {
                    new AlertDialog.Builder( this )
                    .setMessage( DataHelper.getDatabaseString(this.getString( R.string.lp_mustbeOnline_toRegisterApplication ) ) )
                    .setPositiveButton( DataHelper.getDatabaseString(this.getString( R.string.lp_OK ) ), null )
                    .show();
                    v.setClickable(true);
                }
            }
        }
        catch(Exception e)
        {
            helpers.BundleHelper.logException(e,new StringBuilder(""),"SetupUniversityCredentials : onClick ",e);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Builds the login form. It finds the fields and reads profileGroupIndex and the biometric
     * extra from the intent. Only for a valid index into app.profileGroups does it wire the login
     * button and apply the group's links, placeholders and stored username. Any exception is
     * logged.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {

        try
        {
            super.onCreate( savedInstanceState );
            
            this.setContentView( R.layout.activity_login );
            
            this.forgotPasswordButton = (Button) this.findViewById(R.id.ldapForgotPassword);
            this.faqButton = (Button) this.findViewById(R.id.faqLdap);
            this.emailField = (EditText) this.findViewById(R.id.email);
            this.passwordField = (EditText) this.findViewById(R.id.password);

            String userHintText = DataHelper.getDatabaseString(this.getString( R.string.lp_username ) );
            String passwordHintText = this.getString( R.string.login_password );

            ActionBarIconUtilKt.setActionBarIcon(this,getSupportActionBar());

            cmApp app = (cmApp) this.getApplication();
            
            // Stays -1 when no index extra is given. In that case the login button gets no
            // listener and the field hints are not set.
            int profileGroupIndex = -1;

            if(this.getIntent().getExtras() != null)
            {
               if(this.getIntent().getExtras().containsKey("profileGroupIndex"))
               {
                   profileGroupIndex = this.getIntent().getExtras().getInt("profileGroupIndex");
               }
            }
            //Is a biometric authentication requested
            if((BiometricActivity.getStartupBiometricSetting(app) == 1) && this.getIntent().getExtras() != null)
            {
               if(this.getIntent().getExtras().containsKey(LOGIN_FOR_BIOMETRIC_AUTHENTICATION))
               {
                   this.biometricAuthRequested = this.getIntent().getExtras().getBoolean(LOGIN_FOR_BIOMETRIC_AUTHENTICATION);
               }
            }

            if(profileGroupIndex >= 0)
            {
                // A null app.profileGroups or an index past its end leaves the form unconfigured
                // in the same way.
                if(app.profileGroups != null && app.profileGroups.size() > profileGroupIndex)
                {
                    
                    this.profileGroup = (HashMap) app.profileGroups.get(profileGroupIndex);
                    // authAccess must be a map. Otherwise an empty map is used, so later lookups
                    // return null.
                    if(this.profileGroup.containsKey("authAccess") && this.profileGroup.get("authAccess") instanceof HashMap)
                    {
                        this.authAccess = (HashMap) this.profileGroup.get("authAccess");

                        // Each link button is shown only when its URL is non-empty, and its label
                        // falls back to a DataHelper string when the description is missing.
                        // Example: a loginLink1Url with an empty loginLink1Description shows the
                        // forgot-password button with the default forgot-username-or-password
                        // text.
                        String faqButtonUrl = getNonEmptyValue("loginLink2Url",authAccess);
                        String faqDescriptionText = getNonEmptyValue("loginLink2Description",authAccess);
                        if ((faqDescriptionText == null) || faqDescriptionText.isEmpty()) {
                            faqDescriptionText = DataHelper.getDatabaseString(this, R.string.lpView_our_FAQs_for_help_and_assistance);
                        }
                        String forgotPasswordButtonUrl = getNonEmptyValue("loginLink1Url", authAccess);
                        String forgotPasswordDescriptionText = getNonEmptyValue("loginLink1Description", authAccess);
                        if ((forgotPasswordDescriptionText == null) || forgotPasswordDescriptionText.isEmpty()){
                            forgotPasswordDescriptionText = DataHelper.getDatabaseString(this, R.string.lpForgot_Username_or_Password);
                        }
                        if (faqButtonUrl != null) {
                            this.faqButton.setVisibility(View.VISIBLE);
                            this.faqButton.setOnClickListener(new OpenUrlClickListener(this, faqButtonUrl,0));
                            this.faqButton.setText(faqDescriptionText);
                        }
                        if (forgotPasswordButtonUrl != null) {
                            this.forgotPasswordButton.setVisibility(View.VISIBLE);
                            this.forgotPasswordButton.setOnClickListener(new OpenUrlClickListener(this, forgotPasswordButtonUrl,1));
                            this.forgotPasswordButton.setText(forgotPasswordDescriptionText);
                        }

                        // A group placeholder replaces the default hint only when it is non-empty.
                        String user_placeholder = getNonEmptyValue("usernamePlaceholder", authAccess);
                        if ((user_placeholder != null) && (!user_placeholder.isEmpty()))
                            userHintText = user_placeholder;

                        String password_placeholder = getNonEmptyValue("passwordPlaceholder", authAccess);
                        if ((password_placeholder != null) && (!password_placeholder.isEmpty()))
                            passwordHintText = password_placeholder;

                    }
                    else
                    {
                        this.authAccess = new HashMap();
                    }

                    // OK button click listener
                    Button b = (Button) this.findViewById(R.id.login);
                    b.setTag("CONTINUE");
                    b.setOnClickListener(this);

                    //Branding image
                    ((ImageView) this.findViewById(R.id.ivBranding)).setVisibility(View.GONE);

                    LinearLayout ll =
                            (LinearLayout) this.findViewById(R.id.llLoginExtras);
                    ll.setVisibility(View.GONE);

                    emailField.setHint(userHintText);
                    passwordField.setHint(passwordHintText);

                    // On this path a stored username is filled in and the field is disabled, so
                    // only the password can be typed. Without a stored username the field stays
                    // editable.
                    if (FragmentHolder.isNotAuthorisingOnStartUp()){

                        //Populate username, if one is stored
                        HashMap<String, String> creds= app.getCredentialsForServiceWithUserId(
                                (String) authAccess.get("ldapServiceAccess"), this);
                        if(creds != null && creds.containsKey("username"))
                        {
                            emailField.setText( creds.get("username") );
                            emailField.setEnabled(false);
                        }
                        else
                        {
                            emailField.setEnabled(true);
                        }

                        ArrayList profiles = null;

                        // profiles may be a map or a list. A map's values are copied into a list
                        // whose order follows HashMap iteration.
                        if(this.profileGroup.get("profiles") instanceof HashMap)
                        {
                            profiles = new ArrayList();
                            profiles.addAll( ( (HashMap) this.profileGroup.get("profiles")).values());
                        }
                        else if(this.profileGroup.get("profiles") instanceof ArrayList)
                        {
                            profiles = (ArrayList) this.profileGroup.get("profiles");
                        }

                        if(profiles != null)
                        {
                            // Takes the first profile; an empty list throws into the catch.
                            this.profileId = (String) ( (HashMap) profiles.get( 0 ) ).get( "profileId" );
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            helpers.BundleHelper.logException(e,new StringBuilder(""),"SetupUniversityCredentials : onCreate ",e);
        }        
    }

    /**
     * The basic settings menu is inflated only on the not-authorising-on-startup path. Its logout
     * item is retitled and wired to SignOutMenuListener with code 2.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        if(FragmentHolder.isNotAuthorisingOnStartUp())
        {

            this.getMenuInflater().inflate( R.menu.settings_basic, menu );

            MenuItem mi = menu.findItem( R.id.action_logout );

            mi.setTitle( DataHelper.getDatabaseString(this, R.string.lp_sign_out) );

            mi.setOnMenuItemClickListener(new SignOutMenuListener(this, 2));
        }
        return super.onCreateOptionsMenu( menu );
    }
           
}
