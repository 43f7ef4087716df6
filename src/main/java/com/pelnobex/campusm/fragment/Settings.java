/*
 * Builds the settings screen: one layout is inflated, then three bind methods set the text,
 * visibility and click handling of its rows. The rows cover personal details, profile switching
 * with the biometric lock switch, and help and app information. Every visibility decision reads
 * shared state on the application object: profile groups, current profile id, email, defaults,
 * startup data and its data helper. Clicks go to separate listener classes that are given this
 * fragment and, for SettingsClickListener, a numeric action code. The bind methods run in
 * onCreateView and again in onResume, so the rows reflect changes made on other screens.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.FeedbackTypeManager;
import com.pelnobex.campusm.util.ModuleSettingHelper;
import com.pelnobex.campusm.util.MyProfileManager;
import com.pelnobex.campusm.util.SwitchProfileHelper;
import com.pelnobex.councilm.object.ProfileAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Settings extends Fragment {
    
    /**
     * Root of the inflated layout; every findViewById in the bind methods searches it, so it must
     * be set before any of them run.
     */
    public View v;
    /**
     * Set in onCreateView and read by each bind method for profile, defaults and data-helper
     * state.
     */
    cmApp app;
    ActionBroker actionBroker;


    
    
    /**
     * Empty public no-argument constructor, which the Android framework needs in order to recreate
     * the fragment.
     */
    public Settings() {
        
    }

    /**
     * Static and given the fragment, so a listener holding a reference can call it; the app's
     * go-home listener is removed before the tutorial activity starts, and the intent carries
     * fromSettings set to true.
     */
    static void openTutorial(Settings settings) {
        Intent intent = new Intent(settings.getActivity(), TutorialPage.class);
        settings.app.removeGoHomeListener();
        intent.putExtra("fromSettings", true);
        settings.getActivity().startActivity(intent);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no parent layout params are applied and nothing is
        // attached here; the framework attaches the returned view.
        v = inflater.inflate(R.layout.fragment_settings, null);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must be assigned before the bind calls below, which all read app.
        app = (cmApp) getActivity().getApplication();
        actionBroker = new ActionBroker(getActivity());
        // Needed for onCreateOptionsMenu to be called, which adds the sign-out item.
        this.setHasOptionsMenu(true);
        
        // These three calls repeat in onResume, so on first display each runs twice on the same
        // view; they only set text, visibility and listeners, so a rerun replaces rather than
        // adds.
        bindPersonalSection();
        bindProfileAndBiometrics();
        bindHelpSection();

        // Records a page hit keyed by the localized settings label.
        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_settings)));
        return v;
    }

    /**
     * Shows the change-profile row only when another profile can be chosen, and the biometric
     * switch only on a secured device with biometrics enabled globally for a non-anonymous
     * profile.
     */
    private void bindProfileAndBiometrics(){

            //======= Code for profile text and click and handling ======
             ArrayList<Object> profileArr = app.profileGroups;
        boolean showChangeProfile = false;
        // Two or more groups always show the row; with zero or one group, hasMultipleProfiles
        // decides, e.g. one group whose "profiles" list holds 2 entries shows it, one entry or an
        // empty group list hides it.
        if(profileArr.size() > 1) {
            showChangeProfile = true;
        }else {
            showChangeProfile = hasMultipleProfiles(profileArr);
        }

        
        if(showChangeProfile) {
            TextView tvChangeProfile = (TextView) v.findViewById(R.id.tvChangeProfile);
            tvChangeProfile.setText(DataHelper.getDatabaseString(getString(R.string.lp_change_profile)));
    
            LinearLayout llProfile = (LinearLayout) v.findViewById(R.id.llProfileHolder);
            llProfile.setVisibility(View.VISIBLE);
    
            LinearLayout llProfileChange = (LinearLayout) v.findViewById(R.id.llProfileProfile);
            // The whole row is clickable; SettingsClickListener routes action code 7.
            llProfileChange.setOnClickListener(new SettingsClickListener(this, 7));
    
            TextView tvProfileHeading = (TextView) v.findViewById(R.id.tvPersonalLabel);
            tvProfileHeading.setText(DataHelper.getDatabaseString(getString(R.string.lp_my_profile)));
    
            TextView tvProfileName = (TextView) v.findViewById(R.id.tvProfileName);
    
            // Kept when no profile in any group matches app.profileId.
            String profileDescription = "No Profile";
    
            // Labelled so a match in the inner loop leaves both loops at once.
            loop:
            for(int i = 0; i < app.profileGroups.size(); i++) {
                HashMap<String, Object> profileGroup = (HashMap<String, Object>) app.profileGroups.get(i);
    
                // Groups whose "profiles" entry is already a list are used as they are; any other
                // value is rewritten in place as a list, so the inner loop treats every group
                // alike.
                if(profileGroup.get("profiles") instanceof ArrayList) {
                    
                } else {
                    // A map holding one profile under "profile" or "HashMap" becomes a one-item
                    // list; any other value, including a missing entry, becomes an empty list.
                    // This changes app.profileGroups itself, so later reads, including
                    // hasMultipleProfiles on the next bind, see the list form.
                    ArrayList<Object> profiles = new ArrayList<>();
                    if(profileGroup.get("profiles") instanceof HashMap) {
                        HashMap<String, Object> profMap = (HashMap<String, Object>) profileGroup.get("profiles");
                        if(profMap.containsKey("profile")) {
                            profiles.add(((HashMap<String, Object>) profileGroup.get("profiles")).get("profile"));
                        } else if(profMap.containsKey("HashMap")) {
                            profiles.add(((HashMap<String, Object>) profileGroup.get("profiles")).get("HashMap"));
                        }
                    }
                    profileGroup.put("profiles", profiles);
                }
    
                ArrayList<Object> profilesList = (ArrayList<Object>) profileGroup.get("profiles");
    
    
                for(int j = 0; j < profilesList.size(); j++) {
    
                    HashMap<String, Object> profileObject = (HashMap<String, Object>) profilesList.get(j);
                    // Each profile map is expected to carry a String "profileId"; equals is called
                    // on it directly.
                    String profileId = (String) profileObject.get("profileId");
    
                    // The first match in group order wins, e.g. a group listing profiles A and B
                    // with app.profileId equal to B shows B's description.
                    if(profileId.equals(app.profileId)) {
                        profileDescription = (String) profileObject.get("description");
                        break loop;
                    }
    
                }
    
            }
    
    
            tvProfileName.setText(profileDescription);
        }else{
            LinearLayout llProfile = (LinearLayout) v.findViewById(R.id.llProfileHolder);
            llProfile.setVisibility(View.GONE);
        }

            // ======= Code for biometrics activity section on setting Page ========

        View biometricsUnitView = v.findViewById(R.id.biometricsUnit);
        KeyguardManager keyguardManager=(KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // Only a global value of 1 allows the switch; any other value hides the whole unit.
        int globalbiometricsetting  = BiometricActivity.getStartupBiometricSetting(app); // check the global setting

         // anonymous profiles are not allowed to change the biometrics settings.
        if ( keyguardManager.isKeyguardSecure() && globalbiometricsetting == 1 && !isProfileAnon()){ // show only on a secured device with biometrics enabled globally
            biometricsUnitView.setVisibility(View.VISIBLE);

            View biometricInnerView = biometricsUnitView.findViewById(R.id.biometricInnerUnit);
            Switch biometricSwitch=biometricInnerView.findViewById(R.id.biometricsSwitch);
            // Sets the screen-lock text and icon on the switch unit.
            setLabelForBiometricsSwitch(biometricsUnitView);

            // this is to retrieve the set value of the switch
            if (BiometricActivity.getUserBiometricSetting(app) == 101){
                biometricSwitch.setChecked(true);
            }
            else if (BiometricActivity.getUserBiometricSetting(app) == 100) {
                biometricSwitch.setChecked(false);
             }


            // Attached after setChecked, so on the first bind restoring the saved value does not
            // reach it; a rerun replaces the earlier listener.
            biometricSwitch.setOnCheckedChangeListener(new BiometricSwitchListener(this,biometricSwitch));

        }
        else {
            biometricsUnitView.setVisibility(View.GONE);
        }
    }

    /**
     * Recursive: a list is true if any element is; a map is true only if its "profiles" entry is a
     * List with more than one element. Anything else, including null or a map whose "profiles" is
     * still a single map, is false. E.g. [{profiles:[p1]}, {profiles:[p2,p3]}] is true through the
     * second group.
     */
    private static boolean hasMultipleProfiles(Object profileGroups) {
        if(profileGroups instanceof ArrayList) {
            ArrayList<Object> profileGroupArr = (ArrayList<Object>) profileGroups;
            for(int i = 0; i < profileGroupArr.size(); i++) {
                Object profileGroupObj = profileGroupArr.get(i);
                boolean thisIsTrue = hasMultipleProfiles(profileGroupObj);
                if(thisIsTrue) {
                    return true;
                }
            }
            return false;
        }else if(profileGroups instanceof HashMap) {
            HashMap<String, Object> profileGroupHash = (HashMap<String, Object>) profileGroups;
            if(profileGroupHash.containsKey("profiles")){
                Object profileObj = profileGroupHash.get("profiles");
                if(profileObj instanceof List) {
                    List<Object> profileList = (List<Object>) profileObj;
                    if(profileList.size() > 1) {
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Chooses the personal rows from the current profile group's type and whether the email is
     * anonymous, then binds the notification, distance-unit, email, address, alert, attendance and
     * sound rows.
     */
    private void bindPersonalSection() {
        HashMap<String, Object> profileArr = app.getProfileGroupByProfileID(app.profileId);
        boolean isAnon = DataHelper.isAnonEmail(app.email);
        // Checked with contains, so "Y" anywhere in the value enables the distance-unit row; the
        // default is "N".
        String userCanChangeDistUnit = app.defaults.getProperty("userCanChangeDistanceUnit", "N");

        TextView tvRegister = (TextView) v.findViewById(R.id.personRegLabel);
        tvRegister.setText(DataHelper.getDatabaseString(getString(R.string.lp_register)));
        TextView tvPersonalAlertLabel = (TextView) v.findViewById(R.id.tvPersonalAlertLabel);
        tvPersonalAlertLabel.setText(DataHelper.getDatabaseString(getString(R.string.lp_alert_settings)));
        TextView tvPersonalHeading = (TextView) v.findViewById(R.id.personalHeader);
        tvPersonalHeading.setText(DataHelper.getDatabaseString(getString(R.string.lp_personal)));
        TextView tvDistanceLabel = (TextView) v.findViewById(R.id.tvDistanceUnitLabel);
        tvDistanceLabel.setText(DataHelper.getDatabaseString(getString(R.string.lp_distance_unit)));
        TextView tvSoundLabel = (TextView) v.findViewById(R.id.tvSoundSetting);
        tvSoundLabel.setText(DataHelper.getDatabaseString(getString(R.string.lp_notification_sound_setting)));
        TextView tvCProfile = (TextView) v.findViewById(R.id.tvCurrentProfile);
        tvCProfile.setText(DataHelper.getDatabaseString(getString(R.string.lp_current_profile)));

        // With no group for the current profile id, details and registration are hidden as in the
        // council case.
        if(profileArr != null) {

            // The group's "type" must be a non-null String; each comparison ignores case.
            boolean isCouncil = ((String) profileArr.get("type")).equalsIgnoreCase("COUNCIL");
            boolean isAddress = ((String) profileArr.get("type")).equalsIgnoreCase("ADDRESS");

            // && binds tighter than ||, so this reads as council, or address with an anonymous
            // email, or ANON type with an anonymous email. All three hide details and
            // registration. The heading and its spacer also go unless the distance-unit row will
            // be shown.
            if(isCouncil || (isAddress && isAnon) || ((String) profileArr.get("type")).equalsIgnoreCase("ANON") && isAnon) {
                LinearLayout llPersonalDetails = (LinearLayout) v.findViewById(R.id.llPersonalDetails);
                llPersonalDetails.setVisibility(View.GONE);
                LinearLayout llPersonalReg = (LinearLayout) v.findViewById(R.id.llPersonalReg);
                llPersonalReg.setVisibility(View.GONE);
                if(!userCanChangeDistUnit.contains("Y")) {
                    View tvPersonalHeadingS = (View) v.findViewById(R.id.personalHeader);
                    tvPersonalHeadingS.setVisibility(View.GONE);
                    View tvPersonalHeadingSp = (View) v.findViewById(R.id.personalHeaderSp);
                    tvPersonalHeadingSp.setVisibility(View.GONE);
                }
            }else if(((String) profileArr.get("type")).equalsIgnoreCase("ANONREG") && isAnon) {
                LinearLayout llPersonalDetails = (LinearLayout) v.findViewById(R.id.llPersonalDetails);
                llPersonalDetails.setVisibility(View.GONE);
                LinearLayout llPersonalReg = (LinearLayout) v.findViewById(R.id.llPersonalReg);
                llPersonalReg.setVisibility(View.VISIBLE);
                llPersonalReg.setOnClickListener(new SettingsClickListener(this, 8));
            }else{

                // Check if my profiles available. If not available then dont let the details to be seen
                if(MyProfileManager.INSTANCE.isMyProfileAvailable()){
                    LinearLayout llPersonalReg = (LinearLayout) v.findViewById(R.id.llPersonalReg);
                    llPersonalReg.setVisibility(View.GONE);

                    LinearLayout llPersonalDetails = (LinearLayout) v.findViewById(R.id.llPersonalDetails);
                    llPersonalDetails.setVisibility(View.VISIBLE);
                    // Action 9 opens the MyProfile details; the registration row is hidden so only
                    // one of the two shows.
                    llPersonalDetails.setOnClickListener(new SettingsClickListener(this, 9));

                }else{
                    // Without the MyProfile product the row opens the app's own details editor
                    v.findViewById(R.id.llPersonalDetails).setOnClickListener(new SettingsClickListener(this, 10));
                }
            }

        }else{
            LinearLayout llPersonalDetails = (LinearLayout) v.findViewById(R.id.llPersonalDetails);
            llPersonalDetails.setVisibility(View.GONE);

            LinearLayout llPersonalReg = (LinearLayout) v.findViewById(R.id.llPersonalReg);
            llPersonalReg.setVisibility(View.GONE);
            if(!userCanChangeDistUnit.contains("Y")) {
                View tvPersonalHeadingS = (View) v.findViewById(R.id.personalHeader);
                tvPersonalHeadingS.setVisibility(View.GONE);
                View tvPersonalHeadingSp = (View) v.findViewById(R.id.personalHeaderSp);
                tvPersonalHeadingSp.setVisibility(View.GONE);
            }
        }


        // Labelled with the push-notification text and routed as action 0; hidden when the app has
        // no startup flow.
        Button btnChangePassword = (Button) v.findViewById(R.id.btnChangeCouncilSettings);
        btnChangePassword.setText(DataHelper.getDatabaseString(getString(R.string.lp_push_notifications)));
        btnChangePassword.setOnClickListener(new SettingsClickListener(this, 0));

        if(!app.hasStartupFlow()) {
            btnChangePassword.setVisibility(View.GONE);
        }

        
        if(userCanChangeDistUnit.contains("Y")) {
            LinearLayout llDistanceUnit = (LinearLayout) v.findViewById(R.id.llDistanceUnit);
            llDistanceUnit.setVisibility(View.VISIBLE);

            String profileDist = app.defaults.getProperty("distanceUnit", "Miles");
            // The default "distanceUnit" makes the next check fall back to the "distanceUnit"
            // property, itself defaulting to "Miles"; e.g. with neither key set the label reads
            // miles.
            String distanceVal = app.defaults.getProperty("distanceSetting", "distanceUnit");

            if(distanceVal.contains("distanceUnit")) {
                distanceVal = app.defaults.getProperty("distanceUnit", "Miles");
            }

            // Matched with contains; a value naming neither unit leaves the label text as the
            // layout has it.
            if(distanceVal.contains("Kilometers")) {
                TextView tvUnit = (TextView) v.findViewById(R.id.tvDistanceUnitMin);
                tvUnit.setText(DataHelper.getDatabaseString(getString(R.string.lp_kilometers)));
            }else if(distanceVal.contains("Miles")) {
                TextView tvUnit = (TextView) v.findViewById(R.id.tvDistanceUnitMin);
                tvUnit.setText(DataHelper.getDatabaseString(getString(R.string.lp_Miles)));
            }

            LinearLayout llDistChange = (LinearLayout) v.findViewById(R.id.llDistanceUnit);
            // The same row found at the top of this block; action 1 handles the unit change.
            llDistChange.setOnClickListener(new SettingsClickListener(this, 1));
        }

        TextView txtEmail = (TextView) v.findViewById(R.id.tvPersonalEmail);
        txtEmail.setText(app.email);

        // The address is looked up per profile; no address or an empty one shows "Not set".
        // getAddress is expected to return non-null, since isEmpty is called on it.
        ProfileAddress profAddress = app.dh.getProfileAddress(app.profileId);
        String addText = "Not set";

        if(profAddress != null) {
            if(!profAddress.getAddress().isEmpty()) {
                addText = profAddress.getAddress();
            }
        }

        // Only the text is set here; this method gives the button no listener.
        Button btnChangeAddress = (Button) v.findViewById(R.id.btnChangeCouncilAddress);
        btnChangeAddress.setText(addText);

        
        // The alert row stays only when startup data holds receiveAlerts equal to exactly "Y"; a
        // missing key, null or any other value hides it.
        boolean receiveAlerts = false;
        if(app.startupData.containsKey("receiveAlerts")) {
            String alertSetting = app.startupData.get("receiveAlerts");
            if(alertSetting != null && alertSetting.equals("Y")) {
                receiveAlerts = true;
            }
        }
        
        if(receiveAlerts) {
            LinearLayout llChange = (LinearLayout) v.findViewById(R.id.llPersonalAlert);
            llChange.setOnClickListener(new SettingsClickListener(this, 2));
        }else{
            LinearLayout llChange = (LinearLayout) v.findViewById(R.id.llPersonalAlert);
            llChange.setVisibility(View.GONE);
        }

        
        // The attendance button needs all four checks: beaconsDeployed "Y" in defaults, the
        // attendance module's auto_visible setting "Y" for this profile, a beacon access state
        // other than 3, and an attendance menu item for this profile. Any failure hides it.
        boolean showAttendance = false;
        Button btnAttendance = (Button) v.findViewById(R.id.btnAttendanceSettings);
        btnAttendance.setText(DataHelper.getDatabaseString(getString(R.string.lp_Attendance)));
        if(app.defaults.containsKey("beaconsDeployed")) {
            if(app.defaults.get("beaconsDeployed").equals("Y")) {
                String beaconModule = ModuleSettingHelper.getModuleSetting(app, app.profileId, "attendance", "auto_visible");
                if(beaconModule != null) {
                    if(beaconModule.equals("Y")) {
                        if(app.getBeaconAccessState() != 3) {
                            if(app.dh.haveMenuItemWithCode(app.profileId, ActionBroker.MENU_OPTION_ATTENDANCE)) {
                                showAttendance = true;
                            }
                        }
                    }
                }
            }
        }
        
        if(showAttendance) {
            btnAttendance.setOnClickListener(new SettingsClickListener(this, 3));
            btnAttendance.setVisibility(View.VISIBLE);
        }else{
            btnAttendance.setVisibility(View.GONE);
        }

        // The sound-setting row (action 4) depends only on the attendance menu item, not on the
        // beacon checks above.
        LinearLayout llAttendSetting = (LinearLayout) v.findViewById(R.id.llSoundSetting);
        llAttendSetting.setOnClickListener(new SettingsClickListener(this, 4));
        if(!app.dh.haveMenuItemWithCode(app.profileId, ActionBroker.MENU_OPTION_ATTENDANCE)) {
            llAttendSetting.setVisibility(View.GONE);
        }
        
    }

    /**
     * Binds the tutorial, about, terms, share and feedback rows, then the version labels.
     */
    private void bindHelpSection() {

        String moduleRootCode = app.getPGTutorialRootCodeByProfileID(app.profileId);

        LinearLayout llHelp = (LinearLayout) v.findViewById(R.id.llHelpTutorial);
        TextView helpHeading = (TextView) v.findViewById(R.id.helpHeader);
        helpHeading.setText(DataHelper.getDatabaseString(getContext(), R.string.lp_Help));
        TextView tvIntro = (TextView) v.findViewById(R.id.tvTutorial);
        tvIntro.setText(DataHelper.getDatabaseString(getString(R.string.lp_show_introduction_again)));

        // A profile without a tutorial has no root code to look up.
        ArrayList<HashMap<String, Object>> tutorialMappings = moduleRootCode == null ? null : app.dh.getTutorialHTMLMappings(moduleRootCode);
        if(tutorialMappings != null) {
        // Action 5 leads to the tutorial.
        llHelp.setOnClickListener(new SettingsClickListener(this, 5));
        }else{
            llHelp.setVisibility(View.GONE);
        }

        Button btnAbout = (Button) v.findViewById(R.id.btnAbout);
        btnAbout.setText(DataHelper.getDatabaseString(getString(R.string.lp_About)));

        
        // Only the presence of the key is checked, here in startup data and for terms in defaults;
        // the values are not read here.
        if(app.startupData.containsKey("aboutMenu")) {
            btnAbout.setOnClickListener(new SettingsAboutClickListener(this));
        }else{
            btnAbout.setVisibility(View.GONE);
        }
        
        Button btnTerms = (Button) v.findViewById(R.id.btnTermsOfUse);
        btnTerms.setText(DataHelper.getDatabaseString(getString(R.string.lp_view_terms_ofUse)));
        
        if(app.defaults.containsKey("termsOfUse")) {
            btnTerms.setOnClickListener(new TermsOfUseClickListener(this));
        }else{
            btnTerms.setVisibility(View.GONE);
        }

        Button btnShare = (Button) v.findViewById(R.id.btnShare);
        btnShare.setText(DataHelper.getDatabaseString(getString(R.string.lp_share_with_others)));
        // Share is always shown.
        btnShare.setOnClickListener(new ShareDialogClickListener(this));
        
        Button btnFeedback = (Button) v.findViewById(R.id.btnFeedback);
        // Visibility comes from FeedbackTypeManager; the listener (action 6) is attached either
        // way.
        btnFeedback.setVisibility(FeedbackTypeManager.INSTANCE.shouldShowInMenu() ? View.VISIBLE : View.GONE);
        btnFeedback.setText(DataHelper.getDatabaseString(getString(R.string.lp_Feedback)));
        btnFeedback.setOnClickListener(new SettingsClickListener(this, 6));

        // If the package lookup fails, the stack trace is printed and the label shows the prefix
        // and a space with no version after it.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView txtVersion = (TextView) v.findViewById(R.id.tvAppVersion);
        txtVersion.setText(DataHelper.getDatabaseString(getString(R.string.lp_settings_help_version)) + " " + versionName);

        TextView txtCMVersion = (TextView) v.findViewById(R.id.tvcmVersion);
        // Set by resource id, so unlike the other labels this text is not passed through
        // getDatabaseString.
        txtCMVersion.setText(R.string.campusm_release_name);

    }

     /**
      * While data is downloading in the background only an OK dialog appears and nothing else
      * happens; otherwise a yes/no confirmation runs LogoutClickListener on yes and does nothing
      * on no.
      */
     void showLogoutDialog() {

        if(cmApp.isDownloadingInBackground()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(DataHelper.getDatabaseString(getString(R.string.lp_logout)))
                    .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_cannotLogout_waitTillAppLoadsData)))
                    .setPositiveButton(DataHelper.getDatabaseString(getString(android.R.string.ok)), null)
                    .show();
        }else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(DataHelper.getDatabaseString(getString(R.string.lp_are_you_sure)))
                    .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_areYouSure_youWantto_logoutofApp)))
                    .setPositiveButton(DataHelper.getDatabaseString(getString(android.R.string.yes)), new LogoutClickListener(this))
                    .setNegativeButton(DataHelper.getDatabaseString(getString(android.R.string.no)),  null)
                    .show();
        }


    }

    /**
     * Anonymous means the helper reports -1 for all five group types; any one at 0 or above counts
     * as a signed-in profile. A new helper is built on each call.
     */
    public boolean isProfileAnon(){
         SwitchProfileHelper  helper = new SwitchProfileHelper(getActivity());
        //return result of auth profile and auth group in an integer which will be greater than -1 if the profile exists
        int authProfile = helper.isCurrentProfile("AUTHGROUP");
        int SSOProfile = helper.isCurrentProfile("SSOGROUP");
        int CMAUTH = helper.isCurrentProfile("CMAUTH");
        int connectedMedia = helper.isCurrentProfile("GROUP");
        int oauthPrfile = helper.isCurrentProfile("OAUTH");

        if(CMAUTH==-1 && authProfile == -1 && SSOProfile == -1 && connectedMedia == -1 && oauthPrfile == -1){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Inflates the settings menu and gives the sign-out item the localized label.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_basic, menu);
        menu.findItem(R.id.action_logout).setTitle(DataHelper.getDatabaseString(getContext(), R.string.lp_sign_out));
        // If this listener's handler returns true, Android does not pass the click on to
        // onOptionsItemSelected below.
        menu.findItem(R.id.action_logout).setOnMenuItemClickListener(new MenuItemActionListener(3, this));
        super.onCreateOptionsMenu(menu, inflater);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out opens the confirmation dialog; any other item returns false so other handlers
        // can take it.
        if(item.getItemId() == R.id.action_logout) {
            showLogoutDialog();
            return true;
        }
        return false;
    }
    
    @Override
    public void onResume() {
        // The host activity must be a FragmentHolder, otherwise the cast fails.
        super.onResume();
        ((FragmentHolder)getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_settings)));
        getActivity().setTitle(R.string.page_settings);
        // Rebinding here picks up changes made on other screens, such as a profile switch, when
        // the user returns.
        bindPersonalSection();
        bindProfileAndBiometrics();
        bindHelpSection();
    }

    /**
     * Always applies the screen-lock labels; any exception is logged rather than thrown.
     */
    @SuppressLint("NewApi")
    public void setLabelForBiometricsSwitch(View biometricView){
       try {
           setLabelsForScreenLock(biometricView);
       } catch (Exception e) {
           CodeHelpers.logError(e, new StringBuilder(""),"Settings : setLabelForBiometricsSwitch : ");
       }
    }

    /**
     * Gives the switch fingerprint text, from a raw resource not passed through getDatabaseString,
     * and the fingerprint icon; failures are logged.
     */
    public void setLabelsForFingerprint(View biometricView){
        try {
            View biometricInnerView = biometricView.findViewById(R.id.biometricInnerUnit);
            Switch biometricSwitch=biometricInnerView.findViewById(R.id.biometricsSwitch);
            ImageView imageView = biometricView.findViewById(R.id.biometricImageView);

            biometricSwitch.setText(R.string.lp_biometric_activity_title_fingerprint);
            imageView.setImageResource(R.drawable.ic_fingerprint);
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""),"Settings : setLabelsForFingerprint : ");
        }
    }

    /**
     * Gives the switch the localized screen-lock text and the lock icon; failures such as missing
     * views are logged.
     */
    public void setLabelsForScreenLock(View biometricView){
        try {
            View biometricInnerView = biometricView.findViewById(R.id.biometricInnerUnit);
            Switch biometricSwitch=biometricInnerView.findViewById(R.id.biometricsSwitch); // declared to Set ScreenLock Settings
            ImageView imageView = biometricView.findViewById(R.id.biometricImageView);

            biometricSwitch.setText(DataHelper.getDatabaseString(getContext(),R.string.lp_biometric_activity_title_screenlock));
            imageView.setImageResource(R.mipmap.ic_biometric_lock);

        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""),"Settings : setLabelsForScreenLock : ");
        }
    }

}
