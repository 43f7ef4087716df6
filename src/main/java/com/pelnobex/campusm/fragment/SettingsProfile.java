/*
 * Edits the signed-in person's first name, surname, email and password and sends the changes to
 * the web service. onCreateView shows the current values as hints and locks the form for LDAP or
 * OAuth profiles. validateAndSave checks the input and asks for the current password when a new
 * one is entered. When online, it starts ProfileDismissRunnable on a thread named updateBackground
 * behind a progress dialog. saveProfile builds the updatePerson request from the non-empty fields
 * and posts the outcome back through the handler. onResume clears all four fields and
 * enteredPassword, so each visit starts from an empty form.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class SettingsProfile extends Fragment {
	public void onClick(View v) {
		// Only a view tagged with the "UPDATE" string constant starts validation; other clicks do
		// nothing.
		if (v.getTag()=="UPDATE") {
			validateAndSave();
		}
		
	}
	cmApp app;
	Handler handler;
	private View rootView;
	
    /**
     * Null until a save starts; clearProgressDialog sets it back to null.
     */
    ProgressDialog progressDialog = null;
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_profile_editor, null);
		app =(cmApp) this.getActivity().getApplication();
		handler = new Handler();
		    	
		// Current values are hints, not text, so an untouched field reads as empty and saveProfile
		// leaves that value out of the request.
		EditText et = (EditText) rootView.findViewById(R.id.firstname);
		et.setHint(app.firstName);
		et = (EditText) rootView.findViewById(R.id.lastname);
    	et.setHint(app.surname);
    	et = (EditText) rootView.findViewById(R.id.email);
    	et.setHint(app.email);
    	et = (EditText) rootView.findViewById(R.id.newpassword);
    	et.setHint(DataHelper.getDatabaseString(getString(R.string.lp_new_password)));
    	
    	TextView se = (TextView) rootView.findViewById(R.id.tvSettingProfileEditName);
    	se.setText(DataHelper.getDatabaseString(getString(R.string.lp_changeName)));
    	se = (TextView) rootView.findViewById(R.id.tvSettingProfileEditEmail);
    	se.setText(DataHelper.getDatabaseString(getString(R.string.lp_changeEmail)));
    	se = (TextView) rootView.findViewById(R.id.changePasswordTv);
    	se.setText(DataHelper.getDatabaseString(getString(R.string.lp_changePassword)));
    	
    	// LDAP and OAuth profiles are read-only. The three fields are disabled and unfocusable,
    	// the password field turns INVISIBLE and keeps its space, its label is removed with GONE,
    	// and a read-only notice is shown.
    	if(this.app.hasUsedLDAPProfile || this.app.hasUsedOAuthProfile){
    		rootView.findViewById(R.id.newpassword).setVisibility(View.INVISIBLE);
    		TextView tv = (TextView) rootView.findViewById(R.id.tvReadonly);
    		tv.setVisibility(View.VISIBLE);
    		tv.setText(DataHelper.getDatabaseString(getString(R.string.lp_profile_cannotBe_edited)));
    		     		
    		rootView.findViewById(R.id.firstname).setEnabled(false);
        	rootView.findViewById(R.id.firstname).setFocusable(false);
        	rootView.findViewById(R.id.firstname).setClickable(false);
        	rootView.findViewById(R.id.lastname).setEnabled(false);
        	rootView.findViewById(R.id.lastname).setFocusable(false);
        	rootView.findViewById(R.id.lastname).setClickable(false);
        	rootView.findViewById(R.id.email).setEnabled(false);
        	rootView.findViewById(R.id.email).setFocusable(false);
        	rootView.findViewById(R.id.email).setClickable(false);
    		rootView.findViewById(R.id.changePasswordTv).setVisibility(View.GONE);
    	}
    	app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,"Person Details");
    	return rootView;
	}
	/**
	 * The current password as last supplied for the prompt; null means none yet, and
	 * validateAndSave compares it with app.password before a password change.
	 */
	String enteredPassword=null;

	static void clearProgressDialog(SettingsProfile prof) {
		prof.progressDialog = null;
	}

	/**
	 * wrongPW only picks the title; the entry field is masked with PasswordTransformationMethod so
	 * the typed password is not shown.
	 */
	private void showPasswordPrompt(boolean wrongPW) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        if (wrongPW) {
        	alert.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_currentPasswordIncorrect_tryAgain)));
        }else{
        	alert.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_enterCurrentPassword)));
        }
        
        final EditText input = new EditText(getActivity());
        PasswordTransformationMethod key=new PasswordTransformationMethod();
    	input.setTransformationMethod(key.getInstance());
    	input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	input.setContentDescription(DataHelper.getDatabaseString(getString(R.string.lp_current_password)));
        alert.setView(input);

        alert.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new MultiActionClickListener(this,input,1));
        alert.setNegativeButton(DataHelper.getDatabaseString(getString(R.string.lp_Cancel)), new ActionDialogClickListener(this,2));

        alert.show();
    }
	
	/**
	 * Reads the four fields and picks one outcome, in order. All empty gives a nothing-to-update
	 * notice. A new password "abc" with enteredPassword null gives the prompt, and with
	 * enteredPassword "old" while app.password is "pw" gives the retry prompt. Anything else,
	 * including a name or email change with an empty password field, which skips the
	 * current-password check, starts the save if online or shows an offline notice.
	 */
	final void validateAndSave() {
		EditText et = (EditText) rootView.findViewById(R.id.firstname);
		String firstName = et.getText().toString();
		et = (EditText) rootView.findViewById(R.id.lastname);
		String lastName = et.getText().toString();
		et = (EditText) rootView.findViewById(R.id.email);
		String email = et.getText().toString();
		et = (EditText) rootView.findViewById(R.id.newpassword);
		String password = et.getText().toString();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any dialog appears, whichever branch follows.
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
		if(firstName.equals("") && lastName.equals("") && email.equals("") && password.equals("")){
			new AlertDialog.Builder(getActivity())
			.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_nothing_to_update)))
			.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null)
			.show();
		} else if (!password.equals("") && enteredPassword == null) {
			//save verify
			showPasswordPrompt(false);
		} else if (!password.equals("") && !enteredPassword.equals(app.password)) {
			showPasswordPrompt(true);
		} else {
			if (NetworkHelper.isNetworkConnected(getActivity())) {
				ProfileDismissRunnable pd= new ProfileDismissRunnable(this,0);
				// The thread starts before progressDialog is assigned, so code on that thread
				// cannot assume the field is already set.
				new Thread(null, pd, "updateBackground").start();
				progressDialog = ProgressDialog.show(getActivity(), DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_updating)), true);
			}else{
			// Show Error Messsage
				new AlertDialog.Builder(getActivity())
				.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_not_Connected)))
				.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBeOnline_toUpdatProfile)))
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null)
				.show();
			}
				
		}
	}
	

	/**
	 * Reads the fields again rather than taking the values validateAndSave checked, and sends
	 * personId, currentPassword and only the non-empty new values to baseURL + "/updatePerson". A
	 * fault posts FaultDialogRunnable. A returnStatus of type "E" posts
	 * ProfileStatusDialogRunnable, and "S" posts ProfileUpdateRunnable with each new value and its
	 * field. Both checks run, so one reply can post a fault and a status.
	 */
	static void saveProfile(SettingsProfile prof){
		try {
			EditText firstNameEt = (EditText) prof.rootView.findViewById(R.id.firstname);
			String firstName = firstNameEt.getText().toString();
			EditText lastNameEt = (EditText) prof.rootView.findViewById(R.id.lastname);
			String lastName = lastNameEt.getText().toString();
			EditText emailEt = (EditText) prof.rootView.findViewById(R.id.email);
			String email = emailEt.getText().toString();
			EditText passwordEt = (EditText) prof.rootView.findViewById(R.id.newpassword);
			String password = passwordEt.getText().toString();
			
			ServiceConnect sc = new ServiceConnect();
			Document payload = DocumentHelper.createDocument();
	        org.dom4j.Namespace xmlns = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
	        Element infoEl = payload.addElement(new QName("updatePerson", xmlns));
	        NetworkHelper.createdom4jElementWithContent(infoEl, "personId", prof.app.personId);
	        // currentPassword is the stored app.password; when a new password is set,
	        // validateAndSave has already required the prompt value to equal it.
	        NetworkHelper.createdom4jElementWithContent(infoEl, "currentPassword", prof.app.password);
	        if (!password.equals("")) {
	        	NetworkHelper.createdom4jElementWithContent(infoEl, "newPassword", password);
	        }
	        if (!email.equals("")) {
	        	NetworkHelper.createdom4jElementWithContent(infoEl, "emailAddress", email);
	        }
	        if (!firstName.equals("")) {
	        	NetworkHelper.createdom4jElementWithContent(infoEl, "firstName", firstName);
	        }
	        if (!lastName.equals("")) {
	        	NetworkHelper.createdom4jElementWithContent(infoEl, "surname", lastName);
	        }
	        sc.app = prof.app;
			sc.dom4jpayload = payload;
			sc.url = prof.app.defaults.getProperty("baseURL") + "/updatePerson";
			HashMap resp = sc.callService();
			
			// A null reply throws here and ends in the catch.
			if (resp.get("faultstring") != null) {
			prof.handler.post(new FaultDialogRunnable(prof,resp));
			} 
			if (resp.get("returnStatus")!=null) {
				// Any other type posts nothing; a returnStatus without a type throws and is caught
				// below.
				if (((HashMap)resp.get("returnStatus")).get("type").equals("E")) {
         			prof.handler.post(new ProfileStatusDialogRunnable(prof,resp));
                } else if (((HashMap)resp.get("returnStatus")).get("type").equals("S")) {
    						prof.handler.post(new ProfileUpdateRunnable(prof,password,passwordEt,email,emailEt,firstName,firstNameEt,lastName,lastNameEt));
                }           					
			}
	
		} catch (Exception e) {
	        	// Exceptions are only printed and no error dialog is shown, though the dismiss
	        	// runnable below is still posted.
	        	e.printStackTrace();
	        }
	    // Posted after the try, so mode 1 of ProfileDismissRunnable follows every outcome, after
	    // any dialog runnable posted above.
	    prof.handler.post(new ProfileDismissRunnable(prof,1));

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard through the firstname field's window token, then restores the action
		// bar set up in onResume.
		EditText et = (EditText) rootView.findViewById(R.id.firstname);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
   		((FragmentHolder) getActivity()).resetActionBar();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The two listeners differ only in mode, 0 or 1, and are handed to the action bar in that
		// order.
		SettingsProfileClickListener listener = new SettingsProfileClickListener(this, 0);
		SettingsProfileClickListener listener2 = new SettingsProfileClickListener(this, 1);
		((FragmentHolder) getActivity()).setDoneDiscardActionBar(listener, listener2);
		    	EditText et = (EditText) rootView.findViewById(R.id.firstname);
				et.setText("");
				et = (EditText) rootView.findViewById(R.id.lastname);
				et.setText("");
				et = (EditText) rootView.findViewById(R.id.email);
				et.setText("");
				et = (EditText) rootView.findViewById(R.id.newpassword);
				et.setText("");
				// Clearing enteredPassword means a password change on a later visit prompts for
				// the current password again.
				enteredPassword=null;
	}
	
}
