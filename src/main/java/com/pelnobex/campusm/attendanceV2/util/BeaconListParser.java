/*
 * Turns scanned beacon readings into a JSON array string and reads the crowdsource beacon UUIDs
 * from the stored profile config. setBeaconsList must be called before getBeaconData. Otherwise
 * iterating the unset list throws, and null is returned.
 */
package com.pelnobex.campusm.attendanceV2.util;

import android.content.Context;

import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconListParser {
	ArrayList beaconsList;
	AttendanceV2DataHelper dataHelper;
	cmApp app;

	public BeaconListParser(Context context){
		app = (cmApp)context.getApplicationContext();
		dataHelper = new AttendanceV2DataHelper(app);
	}

	public void setBeaconsList(ArrayList<BeaconDataModel> list){
		beaconsList = list;
	}

	/**
	 * An empty list yields "[]", while any failure, including a list that was never set, yields
	 * null. The accuracy key carries the model's proximity value.
	 */
	public String getBeaconData(){
		String data = null;
		JSONArray arr = new JSONArray();
		try{
			for (Object el : beaconsList){
				BeaconDataModel m = (BeaconDataModel) el;
				JSONObject obj = new JSONObject();
				obj.put("uuid",m.getUuid());
				obj.put("major",m.getMajorNo());
				obj.put("minor",m.getMinorNo());
				obj.put("accuracy",m.getProximity());
				// Add to the array
				arr.put(obj);
			}
			data = arr.toString();
		}catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"BeaconListParser : returnBeaconAsJson : ");
			return null;
		}
		return data;
	}

	/**
	 * Reads validationConfig.crowdsource.uuid from the profile config. The list is created only at
	 * the first element, so an empty uuid array returns null, the same as a missing key or a parse
	 * failure.
	 */
	public ArrayList<String> getUuidFromDatabase() {
		ArrayList<String> list = null;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);

			JSONObject obj = new JSONObject(configData);
			JSONArray array = obj.getJSONObject("validationConfig").getJSONObject("crowdsource").getJSONArray("uuid");

			for (int i = 0; i < array.length(); i++) {
				if (list == null) {
					list = new ArrayList<String>();
					list.add(array.getString(i));
				} else {
					list.add(array.getString(i));
				}
			}
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"BeaconListParser : getUuidFromDatabase : ");
		}
		return list;
	}
}
