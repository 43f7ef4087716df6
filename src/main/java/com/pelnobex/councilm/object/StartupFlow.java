/*
 * Models one startup flow of a profile and parses the startup reply into it. The reply is a tree
 * of string-keyed maps. The static helpers list, text and number are shared with the Report It
 * classes and turn loose reply values into typed fields. Missing or malformed values become null,
 * 0 or an empty list instead of an exception. Services and strings are child objects carrying this
 * flow's flowId. toContentValues covers only the flow's own row, so the children are stored
 * separately.
 */
package com.pelnobex.councilm.object;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * One council startup flow of a profile (table startupFlows): a native component (BINS, SCHOOLS,
 * PLANNING, OTHERSERVICES, ...) with its texts, services and strings.
 */
public class StartupFlow {
	private String flowId;
	private String nativeComponent;
	private int sortOrder;
	private String stepDescription;
	private String stepPrompt;
	private String menuDescription;
	private String useOnStartUp;
	private String profileId;
	private ArrayList<FlowService> flowServices = new ArrayList<FlowService>();
	private ArrayList<FlowString> flowStrings = new ArrayList<FlowString>();

	/** From a startupFlows row, by column name. */
	public StartupFlow(ContentValues values) {
		flowId = values.getAsString("flowId");
		nativeComponent = values.getAsString("nativeComponent");
		// getAsInteger gives null when the column is absent or not convertible, and this becomes
		// 0.
		sortOrder = values.getAsInteger("sortOrder") == null ? 0 : values.getAsInteger("sortOrder");
		stepDescription = values.getAsString("stepDescription");
		stepPrompt = values.getAsString("stepPrompt");
		menuDescription = values.getAsString("menuDescription");
		useOnStartUp = values.getAsString("useOnStartUp");
		profileId = values.getAsString("profileId");
	}

	/**
	 * From a startupFlow of the startup reply: flowId, nativeComponent, sortOrder,
	 * stepDescription, stepPrompt, menuDescription, useOnStartUp, flowServices{flowService*},
	 * flowStrings{flowString*}.
	 */
	public StartupFlow(String profileId, HashMap<String, Object> reply) {
		this.profileId = profileId;
		// flowId must be read before the loops below, since each FlowService and FlowString is
		// given it.
		flowId = text(reply, "flowId");
		nativeComponent = text(reply, "nativeComponent");
		// A missing or non-numeric sortOrder becomes 0, for example "abc" gives 0.
		sortOrder = number(reply, "sortOrder");
		stepDescription = text(reply, "stepDescription");
		stepPrompt = text(reply, "stepPrompt");
		menuDescription = text(reply, "menuDescription");
		useOnStartUp = text(reply, "useOnStartUp");
		for (HashMap<String, Object> service : list(reply.get("flowServices"), "flowService")) {
			flowServices.add(new FlowService(flowId, service));
		}
		for (HashMap<String, Object> string : list(reply.get("flowStrings"), "flowString")) {
			flowStrings.add(new FlowString(flowId, string));
		}
	}

	/**
	 * The flowServices and flowStrings lists are not part of this row.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("flowId", flowId);
		values.put("nativeComponent", nativeComponent);
		values.put("sortOrder", sortOrder);
		values.put("stepDescription", stepDescription);
		values.put("stepPrompt", stepPrompt);
		values.put("menuDescription", menuDescription);
		values.put("useOnStartUp", useOnStartUp);
		values.put("profileId", profileId);
		return values;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getNativeComponent() {
		return nativeComponent;
	}

	public String getStepDescription() {
		return stepDescription;
	}

	public String getStepPrompt() {
		return stepPrompt;
	}

	public String getMenuDescription() {
		return menuDescription;
	}

	public String getProfileId() {
		return profileId;
	}

	public ArrayList<FlowService> getFlowServices() {
		return flowServices;
	}

	public void setFlowServices(ArrayList<FlowService> flowServices) {
		this.flowServices = flowServices;
	}

	public ArrayList<FlowString> getFlowStrings() {
		return flowStrings;
	}

	public void setFlowStrings(ArrayList<FlowString> flowStrings) {
		this.flowStrings = flowStrings;
	}

	/** The items of a reply list: a list of maps, or a map holding one item (or a list) under itemKey. */
	@SuppressWarnings("unchecked")
	static ArrayList<HashMap<String, Object>> list(Object value, String itemKey) {
		// Starts empty, so a null or unexpected value returns an empty list rather than null.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// Unwraps the map only when it holds itemKey. For {"flowService": [a, b]} the value
		// becomes [a, b]. A map without itemKey is kept and treated as a single item.
		if (value instanceof HashMap && ((HashMap<String, Object>) value).containsKey(itemKey)) {
			value = ((HashMap<String, Object>) value).get(itemKey);
		}
		// Non-map elements of a collection are skipped, so [a, "x", b] yields a and b.
		if (value instanceof Collection) {
			for (Object item : (Collection<Object>) value) {
				if (item instanceof HashMap) {
					items.add((HashMap<String, Object>) item);
				}
			}
		} else if (value instanceof HashMap) {
			// A lone map, such as {"flowService": a} after unwrapping, yields a one-item list.
			items.add((HashMap<String, Object>) value);
		}
		return items;
	}

	static String text(HashMap<String, Object> reply, String key) {
		Object value = reply.get(key);
		// Only String values count, so a nested map, a list or an absent key all give null.
		return value instanceof String ? (String) value : null;
	}

	static int number(HashMap<String, Object> reply, String key) {
		try {
			// A null text throws NullPointerException, and a bad number throws
			// NumberFormatException. Both are caught and give 0. " 12 " is trimmed to 12, while
			// "1.5" gives 0.
			return Integer.parseInt(text(reply, key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A Y/N (or true/false) flag of the reply as 1 or 0. */
	static int flag(HashMap<String, Object> reply, String key) {
		String value = text(reply, key);
		// Case-insensitive, so "y", "TRUE" and "True" give 1. Null, "N", "yes" and anything else
		// give 0.
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) ? 1 : 0;
	}
}
