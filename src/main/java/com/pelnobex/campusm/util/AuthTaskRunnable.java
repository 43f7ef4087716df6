/*
 * Runs one of two authentication jobs, and the constructor used fixes which one. The first
 * constructor sets taskType 0, which builds a directorySearch XML request and dispatches it
 * through CMAUTHWebServiceHelper. The second sets taskType 1, which does an OAuth login for the
 * profile group chosen in SwitchProfileHelper, saves the result and posts a ProfileSwitchRunnable
 * to the UI thread. The fields owner and app are typed Object so both jobs can share them, and
 * each branch casts them back to what its constructor stored.
 */
package com.pelnobex.campusm.util;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class AuthTaskRunnable implements Runnable
{
public final int    taskType;
final Object owner;
final String username;
final String searchTerm;
final Object app;

/**
 * The service-details map goes into app, and case 0 of run casts it back to HashMap.
 */
public AuthTaskRunnable( CMAUTHWebServiceHelper helper, String username, String searchTerm, HashMap serviceDetails )
{
	this.taskType = 0;
	this.owner = helper;
	this.username = username;
	this.searchTerm = searchTerm;
	this.app = serviceDetails;
}

@Override
public final void run()
{
	switch(this.taskType) {
		case 0: {
			Document document = DocumentHelper.createDocument();
			Namespace namespace = new Namespace("", "http://gateway.example/service");
			Element request = document.addElement(new QName("directorySearch", namespace));
			NetworkHelper.createdom4jElementWithContent(request, "username", this.username);
			NetworkHelper.createdom4jElementWithContent(request, "password", "dummy");
			NetworkHelper.createdom4jElementWithContent(request, "maxList", "50");
			NetworkHelper.createdom4jElementWithContent(request, "searchPerson", this.searchTerm);
			CMAUTHWebServiceHelper.dispatchRequest(((CMAUTHWebServiceHelper)this.owner), ((HashMap)this.app), document);
		} break;
		default: {
			ArrayList<Object> profileGroups = ((cmApp)this.app).profileGroups;
			SwitchProfileHelper helper = ((SwitchProfileHelper)this.owner);
			// profileGroupIndex must be a valid index into cmApp.profileGroups, or get throws.
			HashMap profileGroup = ((HashMap)profileGroups.get(helper.profileGroupIndex));
			HashMap loginData = null;
			HashMap authAccess;
			// If username or searchTerm is null, no login is attempted and loginData stays null. A
			// group without an authAccess map gets an empty one, so the callback type passed on is
			// null.
			if((this.username != null) && (this.searchTerm != null)) {
				if((profileGroup.containsKey("authAccess")) && ((profileGroup.get("authAccess") instanceof HashMap))) {
					authAccess = ((HashMap)profileGroup.get("authAccess"));
				} else {
					authAccess = new HashMap();
				}
			} else {
				authAccess = null;
			}
			if((authAccess != null) && (profileGroup != null)) {
				loginData = helper.oAuthHelper.doOAuthLoginData(helper.currentActivity, this.username, null, (String)profileGroup.get("groupId"), (String)authAccess.get("oAuthCallbackType"));
			}
			Dbg.v("OAUTH", "Data : " + loginData);
			// This is reached even when loginData is null, so the group id is still saved after a
			// skipped login.
			helper.oAuthHelper.saveLoginDataAndProfileGroupId(loginData, (String)profileGroup.get("groupId"));
			// Dialogs and view changes belong on the main thread, so the result is handed over
			// through runOnUiThread.
			helper.currentActivity.runOnUiThread(new ProfileSwitchRunnable(this, loginData, profileGroup, authAccess));
		} break;
	}
}

public AuthTaskRunnable( SwitchProfileHelper helper, cmApp app, String username, String searchTerm )
{
	this.taskType = 1;
	this.owner = helper;
	this.app = app;
	this.username = username;
	this.searchTerm = searchTerm;
}
}
