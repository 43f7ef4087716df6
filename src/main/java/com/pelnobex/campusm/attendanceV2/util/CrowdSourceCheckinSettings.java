/*
 * Reads the crowdsource check-in settings from the config stored for the current profile. These
 * are the Bluetooth prompt texts under studentCheckin.text.bluetoothMessage and the validate and
 * capture flags under checkinTypes.crowdsource. Each method parses the config again on every call
 * and logs failures through CodeHelpers instead of throwing.
 */
package com.pelnobex.campusm.attendanceV2.util;

import android.content.ContentValues;
import android.content.Context;

import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;

import org.json.JSONObject;

public class CrowdSourceCheckinSettings {
	AttendanceV2DataHelper dataHelper;
	cmApp app;

	public CrowdSourceCheckinSettings(Context context){
		app = (cmApp)context.getApplicationContext();
		dataHelper = new AttendanceV2DataHelper(app);
	}

	/**
	 * Returns the four Bluetooth prompt strings as ContentValues keyed by the names callers read.
	 * org.json getJSONObject and getString throw when a key is missing, so an absent object or
	 * string ends in the catch and the method returns null.
	 */
	public ContentValues getBluetoothNotificationSettings(){
		ContentValues cv = null;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			// Get studentCheckin object
			JSONObject obj = new JSONObject(configData).getJSONObject("studentCheckin");
			if (obj!=null){

				JSONObject objTxt = obj.getJSONObject("text");
				if (objTxt!=null){

					JSONObject obj2 = objTxt.getJSONObject("bluetoothMessage");
					if (obj2!=null){
						// The message body is read from bluetoothMessageValue in the config but
						// stored under the key bluetoothMessage.
						cv = new ContentValues();
						cv.put("bluetoothMessageTitle", obj2.getString("bluetoothMessageTitle"));
						cv.put("bluetoothMessage", obj2.getString("bluetoothMessageValue"));
						cv.put("bluetoothMessageSettingsLabel",obj2.getString("bluetoothMessageSettingsLabel"));
						cv.put("bluetoothMessageCancelLabel",obj2.getString("bluetoothMessageCancelLabel"));
					}else{
						cv = new ContentValues();
						cv.put("bluetoothMessageTitle",app.getResources().getString(R.string.lp_bluetoothMessageTitle));
						cv.put("bluetoothMessage", app.getResources().getString(R.string.lp_bluetoothMessage));
						cv.put("bluetoothMessageSettingsLabel", app.getResources().getString(R.string.lp_bluetoothMessageSettingsLabel));
						cv.put("bluetoothMessageCancelLabel", app.getResources().getString(R.string.lp_bluetoothMessageCancelLabel));
					}
				}else{
					cv = new ContentValues();
					cv.put("bluetoothMessageTitle",app.getResources().getString(R.string.lp_bluetoothMessageTitle));
					cv.put("bluetoothMessage", app.getResources().getString(R.string.lp_bluetoothMessage));
					cv.put("bluetoothMessageSettingsLabel", app.getResources().getString(R.string.lp_bluetoothMessageSettingsLabel));
					cv.put("bluetoothMessageCancelLabel", app.getResources().getString(R.string.lp_bluetoothMessageCancelLabel));
				}
			}else{
				cv = new ContentValues();
				cv.put("bluetoothMessageTitle",app.getResources().getString(R.string.lp_bluetoothMessageTitle));
				cv.put("bluetoothMessage", app.getResources().getString(R.string.lp_bluetoothMessage));
				cv.put("bluetoothMessageSettingsLabel", app.getResources().getString(R.string.lp_bluetoothMessageSettingsLabel));
				cv.put("bluetoothMessageCancelLabel", app.getResources().getString(R.string.lp_bluetoothMessageCancelLabel));
			}
		}catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"CrowdSourceCheckinSettings : getBluetoothNotificationSettings : ");
		}
		return cv;
	}

	/**
	 * True only when checkinTypes.crowdsource.validate exists and holds true or the string "true".
	 * A missing key, unparsable config or other value leaves the default false.
	 */
	public boolean getCrowdSourceValidate() {
		boolean result = false;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			result = new JSONObject(configData).getJSONObject("checkinTypes").getJSONObject("crowdsource").getBoolean("validate");
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"CrowdSourceCheckinSettings: getCrowdSourceValidate: ");
		}
		return result;
	}

	/**
	 * Reads checkinTypes.crowdsource.capture the same way as the validate flag, so anything but a
	 * present true value yields false.
	 */
	public boolean getCrowdSourceCapture() {
		boolean result = false;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			result = new JSONObject(configData).getJSONObject("checkinTypes").getJSONObject("crowdsource").getBoolean("capture");
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"CrowdSourceCheckinSettings: getCrowdSourceCapture: ");
		}
		return result;
	}
}
