/*
 * Runs one of four service jobs chosen by actionType, and context and payload change meaning with
 * the type. Type 0 reports entry into a beacon region: it builds an enterBeaconRegionRequest
 * document from location, credentials, beacon and recent profiles and posts it with
 * ServiceConnect. Type 1 shows a fault alert, and type 2 fetches position actions and stores them
 * for the current profile. The remaining type, built by the two-argument constructor, runs startup
 * for a profile switch and goes on to pre-seeding.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.recent.RecentManager;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public final class ServiceTaskRunnable implements Runnable
{
public final int actionType;
final Context   context;
final Object    payload;
/**
 * context must be an Activity for type 1 and the cmApp itself for type 2. Type 0 needs only a
 * context whose application context is cmApp.
 */
public ServiceTaskRunnable( Context context, Object payload, int actionType )
{
	this.actionType = actionType;
	this.context = context;
	this.payload = payload;
}
@Override
public final void run()
{
	switch(this.actionType) {
		case 0: {
			String latitude;
			String longitude;
			String accuracy;
			Location currentLocation = cmApp.currentLocation;
			// With no known location, the three location fields are sent empty. Accuracy is cut to
			// whole metres, so 12.7 becomes "12".
			if(currentLocation == null) {
				latitude = "";
				longitude = "";
				accuracy = "";
			} else {
				latitude = currentLocation.getLatitude() + "";
				longitude = currentLocation.getLongitude() + "";
				accuracy = ((int)currentLocation.getAccuracy()) + "";
			}
			Namespace namespace = new Namespace("","http://gateway.example/service");
			Document document = DocumentHelper.createDocument();
			Element request = document.addElement(new QName("enterBeaconRegionRequest", namespace));
			cmApp app = ((cmApp)this.context.getApplicationContext());
			HashMap<String, String> serviceDetails = app.getDetailsForService("ENTERBEACONREGION");
			String username = "";
			// Credentials start as empty strings and are replaced only by non-null entries in the
			// ENTERBEACONREGION service details. payload must be a LocationBeacon.
			String password = username;
			if(serviceDetails != null) {
				if(serviceDetails.get("username") != null) {
					username = serviceDetails.get("username");
				}
				if(serviceDetails.get("password") != null) {
					password = serviceDetails.get("password");
				}
			}
			NetworkHelper.createdom4jElementWithContent(request, "username", username);
			NetworkHelper.createdom4jElementWithContent(request, "password", password);
			NetworkHelper.createdom4jElementWithContent(request, "email", app.email);
			LocationBeacon beacon = (LocationBeacon)this.payload;
			NetworkHelper.createdom4jElementWithContent(request, "UUID", beacon.getBeaconUuid());
			NetworkHelper.createdom4jElementWithContent(request, "major", beacon.getBeaconMajor());
			NetworkHelper.createdom4jElementWithContent(request, "minor", beacon.getBeaconMinor());
			NetworkHelper.createdom4jElementWithContent(request, "locRef", beacon.getLocRef());
			NetworkHelper.createdom4jElementWithContent(request, "longitude", longitude);
			NetworkHelper.createdom4jElementWithContent(request, "latitude", latitude);
			NetworkHelper.createdom4jElementWithContent(request, "accuracy", accuracy);
			// The profiles element is always added; it stays empty when there is no recent manager
			// or no recent profiles.
			Element profiles = request.addElement("profiles");
			RecentManager recentManager = app.getRecentManager();
			if(recentManager != null) {
				if(recentManager.getAllRecentProfiles() != null) {
					for(RecentProfile profile : recentManager.getAllRecentProfiles()) {
						NetworkHelper.createdom4jElementWithContent(profiles, "profile", profile.getDesc());
					}
				}
			}
			// Without service details there is nowhere to send the request
			if(serviceDetails == null) {
				break;
			}
			ServiceConnect connect = new ServiceConnect();
			connect.app = app;
			connect.dom4jpayload = document;
			connect.proxyAddress = serviceDetails.get("proxyAddress");
			connect.proxyKey = serviceDetails.get("proxyKey");
			connect.proxyUrl = serviceDetails.get("proxyUrl");
			connect.uniProxy = false;
			// Basic auth is set only when both user and password are present.
			if(serviceDetails.get("authUser") != null && serviceDetails.get("authPass") != null) {
				connect.basicAuthUser = serviceDetails.get("authUser");
				connect.basicAuthPassword = serviceDetails.get("authPass");
			}
			connect.url = serviceDetails.get("serviceURL");
			HashMap response = connect.callService();
			// A faultstring in the response is only logged, and a null response is ignored.
			if(response != null && response.get("faultstring") != null) {
				Dbg.e("BEACON-WEBSERVICE", "Error! Message: " + response.get("faultstring"));
			}
		} break;
		case 1: {
			try {
				Activity activity = (Activity)this.context;
				// payload must be a map whose returnStatus map holds desc. If context is not an
				// Activity or either map is missing, the exception is caught and logged.
				String message = "FAULT : " + ((HashMap)((HashMap)this.payload).get("returnStatus")).get("desc");
				new AlertDialog.Builder(activity).setMessage(((CharSequence)message)).setPositiveButton("Ok", null).show();
			}
			catch(Exception e) {
				Dbg.e("StartupHelper: doStartup", "error issuing alert ", e);
				e.printStackTrace();
			}
		} break;
		case 2: {
			ArrayList positionActions = new ArrayList();
			cmApp app = (cmApp)this.context;
			HashMap<String, Object> actions = cmApp.doGetActions(app, "", true);
			// positionActions may come as a list or as a single map. The single form adds only its
			// paitem entry, giving a one-element list.
			if((actions != null) && ((actions.containsKey("positionActionResponse"))) && (actions.get("positionActionResponse") != null)) {
				HashMap response = (HashMap)actions.get("positionActionResponse");
				if((response.containsKey("positionActions")) && (response.get("positionActions") != null)) {
					if((response.get("positionActions") instanceof ArrayList)) {
						positionActions = ((ArrayList)response.get("positionActions"));
					} else if((response.get("positionActions") instanceof HashMap)) {
						positionActions.add(((HashMap)response.get("positionActions")).get("paitem"));
					}
					// Storing and recording payload as positionActionLastUpdated happen only when
					// positionActions is present. A value of any other type stores an empty list.
					app.dh.insertPositionAction(app.profileId, positionActions);
					app.startupData.put("positionActionLastUpdated", ((String)this.payload));
				}
			}
		} break;
		default: {
			cmApp app = (cmApp)this.context;
			SwitchProfileHelper helper = (SwitchProfileHelper)this.payload;
			// A successful startup goes on to pre-seeding. On failure, a PreSeedRunnable of type 0
			// is posted to the UI thread only when the helper has a progress dialog.
			if(app.doStartup(helper.currentActivity, true, true)) {
				helper.doPreSeed();
			} else if(helper.progressDialog != null) {
				helper.currentActivity.runOnUiThread(new PreSeedRunnable(this, 0));
			}
		} break;
	}
}
/**
 * Builds the profile-switch startup task: type 3 is handled by the default branch, with the helper
 * as payload and the app as context.
 */
public ServiceTaskRunnable( SwitchProfileHelper helper, cmApp app )
{
	this.actionType = 3;
	this.payload = helper;
	this.context = app;
}
}
