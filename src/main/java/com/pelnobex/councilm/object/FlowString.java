/*
 * Moves one flow text between a stored row and the startup reply. The row constructor reads every
 * column. The reply constructor takes flowId from the caller and the other three values from the
 * reply. toContentValues writes all four back under the column names the row constructor reads.
 */
package com.pelnobex.councilm.object;

import android.content.ContentValues;

import java.util.HashMap;

/**
 * One keyed text of a startup flow (table flowStrings).
 */
public class FlowString {
	private int stringId;
	private String flowId;
	private String flowKey;
	private String flowDescription;

	public FlowString(ContentValues values) {
		// getAsInteger is unboxed here, so a row without stringId, or with null in it, throws a
		// NullPointerException.
		stringId = values.getAsInteger("stringId");
		flowId = values.getAsString("flowId");
		flowKey = values.getAsString("flowKey");
		flowDescription = values.getAsString("flowDescription");
	}

	/** From a flowString of the startup reply: stringId, flowKey, flowDescription. */
	public FlowString(String flowId, HashMap<String, Object> reply) {
		this.flowId = flowId;
		stringId = StartupFlow.number(reply, "stringId");
		flowKey = StartupFlow.text(reply, "flowKey");
		flowDescription = StartupFlow.text(reply, "flowDescription");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("stringId", stringId);
		values.put("flowId", flowId);
		values.put("flowKey", flowKey);
		values.put("flowDescription", flowDescription);
		return values;
	}
}
