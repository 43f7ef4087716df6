package com.pelnobex.councilm.object;

import android.database.Cursor;

/**
 * A position that carries a beacon: a row of the positions table read by DataHelper.getBeacons.
 */
public class LocationBeacon {
	private String beaconUuid;
	private String beaconMajor;
	private String beaconMinor;
	private String locRef;
	private String posCode;
	private String locationName;

	public LocationBeacon(Cursor cursor) {
		beaconUuid = cursor.getString(cursor.getColumnIndex("beaconUdid"));
		beaconMajor = cursor.getString(cursor.getColumnIndex("beaconMajor"));
		beaconMinor = cursor.getString(cursor.getColumnIndex("beaconMinor"));
		locRef = cursor.getString(cursor.getColumnIndex("locRef"));
		posCode = cursor.getString(cursor.getColumnIndex("posCode"));
		locationName = cursor.getString(cursor.getColumnIndex("desc"));
	}

	public String getBeaconUuid() {
		return beaconUuid;
	}

	public String getBeaconMajor() {
		return beaconMajor;
	}

	public String getBeaconMinor() {
		return beaconMinor;
	}

	public String getLocRef() {
		return locRef;
	}

	public String getPosCode() {
		return posCode;
	}

	public String getLocationName() {
		return locationName;
	}
}
