/*
 * Holds one profile's council address as plain values. Every field is set once in the constructor
 * and only read afterwards, since no method changes a field after construction.
 */
package com.pelnobex.councilm.object;

/**
 * The council address stored for a profile (table profileAddress).
 */
public class ProfileAddress {
	private String profileid;
	private String propertyid;
	private String userServerEmail;
	private String address;
	private String postcode;
	private boolean notRealAddress;
	private String propertyCategory;

	/**
	 * Arguments are stored as given, with no checks, so any String getter returns null when the
	 * caller passed null.
	 */
	public ProfileAddress(String profileid, String propertyid, String userServerEmail, String address, String postcode,
			boolean notRealAddress, String propertyCategory) {
		this.profileid = profileid;
		this.propertyid = propertyid;
		this.userServerEmail = userServerEmail;
		this.address = address;
		this.postcode = postcode;
		this.notRealAddress = notRealAddress;
		this.propertyCategory = propertyCategory;
	}

	public String getProfileid() {
		return profileid;
	}

	public String getPropertyid() {
		return propertyid;
	}

	/**
	 * Returns userServerEmail; callers reach it through this getter name as it stands.
	 */
	public String getUser_server_email() {
		return userServerEmail;
	}

	public String getAddress() {
		return address;
	}

	public String getPostcode() {
		return postcode;
	}

	public boolean isNotRealAddress() {
		return notRealAddress;
	}

	public String getPropertyCategory() {
		return propertyCategory;
	}
}
