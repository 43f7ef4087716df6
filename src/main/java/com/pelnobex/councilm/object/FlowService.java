/*
 * Moves one flow service between storage and the startup reply. One constructor reads a stored
 * row, the other a parsed reply, and toContentValues writes every field back for storage. The
 * flags are kept as ints and the getters read them as on when non-zero. Only captureValue and isOn
 * change after construction, through setCaptureValue and setOn.
 */
package com.pelnobex.councilm.object;

import android.content.ContentValues;

import java.util.HashMap;

/**
 * One service of a startup flow (table flowServices): whether it is on, the lookup service the
 * flow's dialog calls (serviceUrl with HTTP credentials) and the value captured for it.
 */
public class FlowService {
	private int serviceId;
	private String flowId;
	private String keyValue;
	private String description;
	/**
	 * Flags are held as ints, as the table stores them, rather than as booleans.
	 */
	private int requireAddress;
	private int requirePostcode;
	private int requireEmail;
	private int defaultIsOn;
	private String serviceUrl;
	private String httpUsername;
	private String httpPassword;
	private String captureField;
	private String captureValue;
	private int isOn;

	/** From DataHelper.getFlowServices, which names the values keyValues and defualtIsOn. */
	public FlowService(ContentValues values) {
		// getAsInteger returns an Integer that is unboxed here, so a row where any of these int
		// columns is missing or null throws a NullPointerException.
		serviceId = values.getAsInteger("serviceId");
		flowId = values.getAsString("flowId");
		keyValue = values.getAsString("keyValues");
		description = values.getAsString("description");
		requireAddress = values.getAsInteger("requireAddress");
		requirePostcode = values.getAsInteger("requirePostcode");
		requireEmail = values.getAsInteger("requireEmail");
		defaultIsOn = values.getAsInteger("defualtIsOn");
		serviceUrl = values.getAsString("serviceUrl");
		httpUsername = values.getAsString("httpUsername");
		httpPassword = values.getAsString("httpPassword");
		captureField = values.getAsString("captureField");
		captureValue = values.getAsString("captureValue");
		isOn = values.getAsInteger("isOn");
	}

	/** From a flowService of the startup reply; a new service is on when it defaults to on. */
	public FlowService(String flowId, HashMap<String, Object> reply) {
		// flowId comes from the caller's flow, not from the reply map.
		this.flowId = flowId;
		serviceId = StartupFlow.number(reply, "serviceId");
		keyValue = StartupFlow.text(reply, "keyValue");
		description = StartupFlow.text(reply, "description");
		requireAddress = StartupFlow.flag(reply, "requireAddress");
		requirePostcode = StartupFlow.flag(reply, "requirePostcode");
		requireEmail = StartupFlow.flag(reply, "requireEmail");
		defaultIsOn = StartupFlow.flag(reply, "defaultIsOn");
		serviceUrl = StartupFlow.text(reply, "serviceUrl");
		httpUsername = StartupFlow.text(reply, "httpUsername");
		httpPassword = StartupFlow.text(reply, "httpPassword");
		captureField = StartupFlow.text(reply, "captureField");
		// captureValue is not set here and stays null until setCaptureValue is called, so a
		// service built from the reply is stored with no captured value.
		isOn = defaultIsOn;
	}

	/**
	 * Every field is written, including captureValue and isOn, so a stored service keeps the
	 * user's on/off choice and any captured value. A null captureValue is put as null.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("serviceId", serviceId);
		values.put("flowId", flowId);
		values.put("keyValue", keyValue);
		values.put("description", description);
		values.put("requireAddress", requireAddress);
		values.put("requirePostcode", requirePostcode);
		values.put("requireEmail", requireEmail);
		values.put("defaultIsOn", defaultIsOn);
		values.put("serviceUrl", serviceUrl);
		values.put("httpUsername", httpUsername);
		values.put("httpPassword", httpPassword);
		values.put("captureField", captureField);
		values.put("captureValue", captureValue);
		values.put("isOn", isOn);
		return values;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Any non-zero flag counts as on, so for example both 1 and 2 give true.
	 */
	public boolean isDefaultIsOn() {
		return defaultIsOn != 0;
	}

	public String getServiceURL() {
		return serviceUrl;
	}

	public String getHttpUsername() {
		return httpUsername;
	}

	public String getHttpPassword() {
		return httpPassword;
	}

	public String getCaptureField() {
		return captureField;
	}

	public String getCaptureValue() {
		return captureValue;
	}

	public void setCaptureValue(String captureValue) {
		this.captureValue = captureValue;
	}

	public boolean isOn() {
		return isOn != 0;
	}

	/**
	 * Stores 1 or 0, so toContentValues writes the int the table holds.
	 */
	public void setOn(boolean on) {
		isOn = on ? 1 : 0;
	}
}
