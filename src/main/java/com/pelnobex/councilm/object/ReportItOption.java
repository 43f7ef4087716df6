package com.pelnobex.councilm.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

/**
 * One field of a NATIVE Report It form (table reportItOption): its type (DESC, PHOTO, ADDRESS),
 * its title and whether it must be filled (mandatory "Y").
 */
public class ReportItOption {
	private int entryId;
	private int sortOrder;
	private String type;
	private String description;
	private String mandatory;
	private String link;

	/**
	 * The row's _id is not read; an option loaded here knows only its entry.
	 */
	public ReportItOption(Cursor cursor) {
		entryId = cursor.getInt(cursor.getColumnIndex("_entryId"));
		sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		type = cursor.getString(cursor.getColumnIndex("_type"));
		description = cursor.getString(cursor.getColumnIndex("description"));
		mandatory = cursor.getString(cursor.getColumnIndex("_mandatory"));
		link = cursor.getString(cursor.getColumnIndex("_link"));
	}

	/** From an option of the startup reply: sortOrder, type, description, mandatory, link. */
	public ReportItOption(HashMap<String, Object> reply) {
		// entryId stays 0 until setEntryId is called, so set it before toContentValues.
		sortOrder = StartupFlow.number(reply, "sortOrder");
		type = StartupFlow.text(reply, "type");
		description = StartupFlow.text(reply, "description");
		// Kept as the reply's raw text. isMandatory reads it.
		mandatory = StartupFlow.text(reply, "mandatory");
		link = StartupFlow.text(reply, "link");
	}

	/** The row without its _id, which the database gives. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_entryId", entryId);
		values.put("sortOrder", sortOrder);
		values.put("_type", type);
		values.put("description", description);
		values.put("_mandatory", mandatory);
		values.put("_link", link);
		return values;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Only Y, in any case, makes the field mandatory. Null, N or any other text leaves it
	 * optional.
	 */
	public boolean isMandatory() {
		return "Y".equalsIgnoreCase(mandatory);
	}
}
