package com.pelnobex.councilm.object;

import java.util.HashMap;

/**
 * One property returned by a postcode lookup (propertiesRequest), or the user's stored council
 * address. roles holds the property's roleNames ({"roleName": String, list or map}), or null.
 */
public class CouncilAddress {
	private String propertyId;
	private String address;
	private String category;
	private String postcode;
	private double distance;
	private double latitude;
	private double longitude;
	/**
	 * Kept as passed, not copied: changes to the caller's map show here, and getRoles returns that
	 * same map.
	 */
	private HashMap<String, Object> roles;

	/**
	 * roles may be null. latitude and longitude are written as text when a report is submitted.
	 */
	public CouncilAddress(String propertyId, String address, String category, String postcode, double distance,
			double latitude, double longitude, HashMap<String, Object> roles) {
		this.propertyId = propertyId;
		this.address = address;
		this.category = category;
		this.postcode = postcode;
		this.distance = distance;
		this.latitude = latitude;
		this.longitude = longitude;
		this.roles = roles;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getAddress() {
		return address;
	}

	public String getCategory() {
		return category;
	}

	public String getPostcode() {
		return postcode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public HashMap<String, Object> getRoles() {
		return roles;
	}
}
