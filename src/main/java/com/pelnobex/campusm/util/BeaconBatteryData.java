/*
 * Holds a beacon id fixed at construction and a battery value that can be replaced; both are kept
 * as given strings, without parsing.
 */
package com.pelnobex.campusm.util;

/**
 * Last battery value read from a beacon's advertisement.
 */
public class BeaconBatteryData {

	private final String beaconID;
	private String batteryValue;

	public BeaconBatteryData(String beaconID, String batteryValue) {
		this.beaconID = beaconID;
		this.batteryValue = batteryValue;
	}

	public String getBatteryValue() {
		return batteryValue;
	}

	public void setBatteryValue(String batteryValue) {
		this.batteryValue = batteryValue;
	}
}
