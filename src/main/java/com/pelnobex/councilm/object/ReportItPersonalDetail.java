package com.pelnobex.councilm.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

/**
 * A personal detail a Report It entry asks for (table reportItPersonalDetail).
 */
public class ReportItPersonalDetail {
	private int entryId;
	private int sortOrder;
	private String value;
	private String mandatory;
	private String entry;

	/**
	 * Reads the row by the same underscored column names that toContentValues writes.
	 */
	public ReportItPersonalDetail(Cursor cursor) {
		entryId = cursor.getInt(cursor.getColumnIndex("_entryId"));
		sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		value = cursor.getString(cursor.getColumnIndex("_value"));
		mandatory = cursor.getString(cursor.getColumnIndex("_mandatory"));
		entry = cursor.getString(cursor.getColumnIndex("_entry"));
	}

	/** From a personalDetail of the startup reply: sortOrder, value, mandatory, entry. */
	public ReportItPersonalDetail(HashMap<String, Object> reply) {
		// entryId stays 0 until setEntryId is called, so set it before toContentValues.
		sortOrder = StartupFlow.number(reply, "sortOrder");
		value = StartupFlow.text(reply, "value");
		// The class has no getters. Its values only reach the database through toContentValues.
		mandatory = StartupFlow.text(reply, "mandatory");
		entry = StartupFlow.text(reply, "entry");
	}

	/** The row without its _id, which the database gives. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_entryId", entryId);
		values.put("sortOrder", sortOrder);
		values.put("_value", value);
		values.put("_mandatory", mandatory);
		values.put("_entry", entry);
		return values;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}
}
