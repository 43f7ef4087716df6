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
	private boolean touchpoint;

	/**
	 * Reads the cursor's current row and does not move it. getColumnIndex gives -1 for a column
	 * the query lacks, so every column here must be selected.
	 */
	public LocationBeacon(Cursor cursor) {
		// The column is beaconUdid.
		beaconUuid = cursor.getString(cursor.getColumnIndex("beaconUdid"));
		beaconMajor = cursor.getString(cursor.getColumnIndex("beaconMajor"));
		beaconMinor = cursor.getString(cursor.getColumnIndex("beaconMinor"));
		locRef = cursor.getString(cursor.getColumnIndex("locRef"));
		posCode = cursor.getString(cursor.getColumnIndex("posCode"));
		// The name comes from the column desc.
		locationName = cursor.getString(cursor.getColumnIndex("desc"));
		// Only 1 counts; 0, any other number or NULL (read as 0) is not a touchpoint.
		touchpoint = cursor.getInt(cursor.getColumnIndex("beaconTouchpoint")) == 1;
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

	/** True when the position's beacon is a touchpoint: seeing it offers the position's actions. */
	public boolean isTouchpoint() {
		return touchpoint;
	}
}
