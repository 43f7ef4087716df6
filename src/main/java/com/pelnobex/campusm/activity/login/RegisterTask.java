/*
 * Handles the register screen by mode. Mode 0 dismisses the progress dialog, stores the screen in
 * app.tbd under AVAILABLEPROFILE, clears the history and opens FragmentHolder in a new task. Mode
 * 1 reads the four form fields, sends an updatePerson request and posts a dialog or the field
 * updater according to the reply. It then always posts mode 2. Mode 2 dismisses the update
 * progress dialog, and any other mode dismisses the main progress dialog.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class RegisterTask implements Runnable { 
    public final int mode;
	final RegisterAnonUser activity;
    
	public RegisterTask(final RegisterAnonUser registerAnonUser, final int mode) {
		this.mode = mode;
		activity = registerAnonUser;
	}
	public final void run() {
		switch (mode) {
		case 0:
			final cmApp app1 = (cmApp)activity.getApplication();
			if (activity.progressDialog != null) {
				try {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				catch (final Exception ex) {}
			}
			app1.tbd.put("AVAILABLEPROFILE",activity);
			app1.clearHistoryList();
			final Intent intentSplash = new Intent(activity,FragmentHolder.class);
			intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intentSplash);
			break;
		case 1:
			final cmApp app = (cmApp)activity.getApplication();
			try {
				final EditText etFirstname = (EditText)activity.findViewById(R.id.firstname);
				final String firstName = etFirstname.getText().toString(); 
				final EditText etSurname = (EditText)activity.findViewById(R.id.lastname);
				final String surname = etSurname.getText().toString();
				final EditText etEmail = (EditText)activity.findViewById(R.id.email);
				final String eMail = etEmail.getText().toString(); 
				final EditText etPassword = (EditText)activity.findViewById(R.id.newpassword);
				final String password = etPassword.getText().toString(); 

				final ServiceConnect sc = new ServiceConnect();			
				final Document payload = DocumentHelper.createDocument();

				// Elements go in the campusm namespace with an empty prefix, under a root named
				// updatePerson.
				final Namespace namespace = new Namespace("","http://campusm.gw.com/campusm");
				//Build the root element		    
				final QName rootQN = new QName("updatePerson",namespace);
				final Element docRoot = payload.addElement(rootQN);

				// The person id and current password are always sent, whatever the form holds. For
				// example, a form with only the email filled sends personId, currentPassword and
				// emailAddress.
				NetworkHelper.createdom4jElementWithContent(docRoot, "personId",  app.personId);
				NetworkHelper.createdom4jElementWithContent(docRoot, "currentPassword",  app.password);

				//Only non-empty fields are sent
				if(!password.equals("")) {
					NetworkHelper.createdom4jElementWithContent(docRoot, "newPassword",  password);
				}
				if(!eMail.equals("")) {
					NetworkHelper.createdom4jElementWithContent(docRoot, "emailAddress",  eMail);
				}
				if(!firstName.equals("")) {
					NetworkHelper.createdom4jElementWithContent(docRoot, "firstName",  firstName); 
				}
				if(!surname.equals("")) {
					NetworkHelper.createdom4jElementWithContent(docRoot, "surname",  surname);            
				}

				// The request URL is the baseURL default with /updatePerson appended.
				sc.app = app;
				sc.dom4jpayload = payload;
				//add on url from defaults
				sc.url = app.defaults.getProperty("baseURL")+"/updatePerson";

				final HashMap resultObject = sc.callService();

				// The fault and the return status are checked separately, so a reply holding both
				// posts both dialogs.
				if (resultObject.get("faultstring") != null) {
					activity.runOnUiThread(new RegisterFaultDialog(activity,resultObject));
				}

				if (resultObject.get("returnStatus") != null) {
					// Type E posts the status dialog, and S posts the updater with the entered
					// values and their fields; any other type posts nothing. returnStatus must be
					// a HashMap with a non-null type.
					if (((HashMap)(resultObject.get("returnStatus"))).get("type").equals("E")) {
						activity.runOnUiThread(new RegisterStatusDialog(activity,resultObject));
					}
					else if (((HashMap)(resultObject.get("returnStatus"))).get("type").equals("S")) {
						activity.runOnUiThread(new RegisterAnonUserUpdater(activity,password,app,etPassword,eMail,etEmail,firstName,etFirstname,surname,etSurname));
					}
				}
			}
			catch (final Exception ex) {
				// Any failure in reading the form, calling the service or reading the reply is
				// only printed.
				ex.printStackTrace();
			}
			// Reached after both success and failure, so the update progress dialog is always
			// closed.
			activity.runOnUiThread(new RegisterTask(activity,2));
			break;
		case 2:
			// If dismiss throws, clearUpdateProgressDialog is skipped and the error is ignored.
			if (activity.updateProgressDialog != null) {
				try {
					activity.updateProgressDialog.dismiss();
					activity.clearUpdateProgressDialog();
				}
				catch (final Exception ex) {}
			}
			break;
		default :
			if (activity.progressDialog != null) {
				try {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				catch (final Exception ex) {}
			}
		}
	}
}
