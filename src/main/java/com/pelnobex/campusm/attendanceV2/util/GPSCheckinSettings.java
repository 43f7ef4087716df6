/*
 * Reads the geolocation check-in settings from the config stored for the current profile. These
 * are the location prompt texts, the title for the check-in upload notification, and the validate
 * and capture flags under checkinTypes.geolocation. Each method parses the config again on every
 * call. Failures are logged through CodeHelpers and end in the method's preset result rather than
 * an exception.
 */
package com.pelnobex.campusm.attendanceV2.util;

import android.content.ContentValues;
import android.content.Context;

import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;

import org.json.JSONObject;

public class GPSCheckinSettings {


	AttendanceV2DataHelper dataHelper;
	cmApp app;

	public GPSCheckinSettings(Context context){
		app = (cmApp)context.getApplicationContext();
		dataHelper = new AttendanceV2DataHelper(app);
	}

	/**
	 * Returns the four geolocation prompt strings from studentCheckin.text.geolocationMessage as
	 * ContentValues. org.json getJSONObject and getString throw on a missing key, so any absent
	 * object or string ends in the catch and the method returns null.
	 */
	public ContentValues getGeoNotificationSettings() {
		ContentValues cv = null;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			// Get studentCheckin object
			JSONObject obj = new JSONObject(configData).getJSONObject("studentCheckin");
			if (obj != null) {

				JSONObject objTxt = obj.getJSONObject("text");
				if (objTxt != null) {

					JSONObject obj2 = objTxt.getJSONObject("geolocationMessage");
					if (obj2 != null) {
						cv = new ContentValues();
						// Config keys and stored keys match one to one here, unlike the Bluetooth
						// settings, where the message key is renamed.
						cv.put("geoMessageTitle", obj2.getString("geoMessageTitle"));
						cv.put("geoMessage", obj2.getString("geoMessage"));
						cv.put("geoMessageSettingsLabel", obj2.getString("geoMessageSettingsLabel"));
						cv.put("geoMessageCancelLabel", obj2.getString("geoMessageCancelLabel"));
					}else{
						cv = new ContentValues();
						cv.put("geoMessageTitle",app.getResources().getString(R.string.lp_geoMessageTitle));
						cv.put("geoMessage", app.getResources().getString(R.string.lp_geoMessage));
						cv.put("geoMessageSettingsLabel", app.getResources().getString(R.string.lp_geoMessageSettingsLabel));
						cv.put("geoMessageCancelLabel", app.getResources().getString(R.string.lp_geoMessageCancelLabel));
					}

				}else{
					cv = new ContentValues();
					cv.put("geoMessageTitle",app.getResources().getString(R.string.lp_geoMessageTitle));
					cv.put("geoMessage", app.getResources().getString(R.string.lp_geoMessage));
					cv.put("geoMessageSettingsLabel", app.getResources().getString(R.string.lp_geoMessageSettingsLabel));
					cv.put("geoMessageCancelLabel", app.getResources().getString(R.string.lp_geoMessageCancelLabel));
				}
			}else{
				cv = new ContentValues();
				cv.put("geoMessageTitle",app.getResources().getString(R.string.lp_geoMessageTitle));
				cv.put("geoMessage", app.getResources().getString(R.string.lp_geoMessage));
				cv.put("geoMessageSettingsLabel", app.getResources().getString(R.string.lp_geoMessageSettingsLabel));
				cv.put("geoMessageCancelLabel", app.getResources().getString(R.string.lp_geoMessageCancelLabel));
			}
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"GPSCheckinSettings : getGeoNotificationSettings : ");
		}
		return cv;
	}


	/**
	 * Returns the configured checkin uploading message, or the default GPS checkin title.
	 */
	public String getGPSCheckinNotificationTitle() {
		// Loading the default before the try means every failure path in the block below still
		// returns a usable title.
		String messageTitle =  app.getApplicationContext().getResources().getString(R.string.default_gps_checkin_title);
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			// Get studentCheckin object
			JSONObject obj = new JSONObject(configData).getJSONObject("studentCheckin");
			if (obj != null) {

				JSONObject objTxt = obj.getJSONObject("text");
				if (objTxt != null) {

					// getString throws when checkinUploadingMessage is missing, and the catch then
					// keeps the default title.
					String uploadingMessage = objTxt.getString("checkinUploadingMessage");
					// An empty message in the config is treated like a missing one, and the
					// default stays.
					if (uploadingMessage != null && !uploadingMessage.equals("")) {
						messageTitle = uploadingMessage;
					}
				}
			}
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"GPSCheckinSettings : getGPSCheckinNotificationTitle : ");
		}
		return messageTitle;
	}

	/**
	 * True only when checkinTypes.geolocation.validate exists and holds true or the string "true".
	 * A missing key or unparsable config leaves false.
	 */
	public boolean getGeolocationValidate() {
		boolean result = false;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			result = new JSONObject(configData).getJSONObject("checkinTypes").getJSONObject("geolocation").getBoolean("validate");
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"GPSCheckinSettings : getGeolocationValidate : ");
		}
		return result;
	}


	/**
	 * Reads checkinTypes.geolocation.capture the same way as the validate flag, so anything but a
	 * present true value yields false.
	 */
	public boolean getGeolocationCapture() {
		boolean result = false;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			result = new JSONObject(configData).getJSONObject("checkinTypes").getJSONObject("geolocation").getBoolean("capture");
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"GPSCheckinSettings : getGeolocationCapture : ");
		}
		return result;
	}
}
