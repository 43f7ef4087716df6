/*
 * Holds one Report It category row of a profile together with the entries under it, built either
 * from a database cursor or from the parsed startup reply, and written back through
 * toContentValues. A category read from a cursor starts with no entries, so the caller attaches
 * them with setEntries. One parsed from the reply gets its entries at once but keeps dbId at 0,
 * because only the database hands out _id.
 */
package com.pelnobex.councilm.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Report It category of a profile (table reportItCategory) with its entries.
 */
public class ReportItCategory {
	private int dbId;
	private String description;
	private int sortOrder;
	private String profileId;
	private ArrayList<ReportItEntry> entries = new ArrayList<ReportItEntry>();

	/**
	 * Columns are looked up by name, so the cursor's column order does not matter; entries stay
	 * empty here.
	 */
	public ReportItCategory(Cursor cursor) {
		dbId = cursor.getInt(cursor.getColumnIndex("_id"));
		description = cursor.getString(cursor.getColumnIndex("description"));
		sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		profileId = cursor.getString(cursor.getColumnIndex("profileId"));
	}

	/** From a category of the startup reply: description, sortOrder, entries{entry*}. */
	public ReportItCategory(String profileId, HashMap<String, Object> reply) {
		this.profileId = profileId;
		description = StartupFlow.text(reply, "description");
		sortOrder = StartupFlow.number(reply, "sortOrder");
		// StartupFlow.list accepts both a list of entries and a map holding one "entry", and keeps
		// the reply's order; an absent "entries" gives no entries.
		for (HashMap<String, Object> entry : StartupFlow.list(reply.get("entries"), "entry")) {
			entries.add(new ReportItEntry(entry));
		}
	}

	/** The row without its _id, which the database gives. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("description", description);
		values.put("sortOrder", sortOrder);
		values.put("profileId", profileId);
		return values;
	}

	public int getDbId() {
		return dbId;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<ReportItEntry> getEntries() {
		return entries;
	}

	/**
	 * Replaces the list itself, so later changes to the caller's list show up here too.
	 */
	public void setEntries(ArrayList<ReportItEntry> entries) {
		this.entries = entries;
	}
}
