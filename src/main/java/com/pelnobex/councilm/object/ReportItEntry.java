package com.pelnobex.councilm.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One Report It entry (table reportItEntry). Its type says what a tap does: NATIVE opens the
 * report form of its options, LINK opens its link in the browser, AEK runs its link as an app
 * action.
 */
public class ReportItEntry {
	private int dbId;
	private int categoryId;
	private int sortOrder;
	private String type;
	private String description;
	private String link;
	private int feedbackAlerts;
	private ArrayList<ReportItOption> options = new ArrayList<ReportItOption>();
	private ArrayList<ReportItPersonalDetail> personalDetails = new ArrayList<ReportItPersonalDetail>();

	/**
	 * Reads the row by column name. Options and personal details stay empty until their setters
	 * are called.
	 */
	public ReportItEntry(Cursor cursor) {
		dbId = cursor.getInt(cursor.getColumnIndex("_id"));
		// The row uses the underscored names _categoryId, _type and _link. toContentValues writes
		// the same names, so the two must change together.
		categoryId = cursor.getInt(cursor.getColumnIndex("_categoryId"));
		sortOrder = cursor.getInt(cursor.getColumnIndex("sortOrder"));
		type = cursor.getString(cursor.getColumnIndex("_type"));
		description = cursor.getString(cursor.getColumnIndex("description"));
		link = cursor.getString(cursor.getColumnIndex("_link"));
		feedbackAlerts = cursor.getInt(cursor.getColumnIndex("feedbackAlerts"));
	}

	/**
	 * From an entry of the startup reply: sortOrder, type, description, link, feedbackAlerts,
	 * options{option*}, personalDetails{personalDetail*}.
	 */
	public ReportItEntry(HashMap<String, Object> reply) {
		// categoryId is not in the reply. It stays 0 until setCategoryId is called, so call that
		// before toContentValues, or the row points at category 0.
		sortOrder = StartupFlow.number(reply, "sortOrder");
		type = StartupFlow.text(reply, "type");
		description = StartupFlow.text(reply, "description");
		link = StartupFlow.text(reply, "link");
		// Stored as 1 for Y or true in any case. Anything else gives 0, including a missing key.
		feedbackAlerts = StartupFlow.flag(reply, "feedbackAlerts");
		// These children have no entryId yet. It is set through their setEntryId once this entry
		// has its _id.
		for (HashMap<String, Object> option : StartupFlow.list(reply.get("options"), "option")) {
			options.add(new ReportItOption(option));
		}
		for (HashMap<String, Object> detail : StartupFlow.list(reply.get("personalDetails"), "personalDetail")) {
			personalDetails.add(new ReportItPersonalDetail(detail));
		}
	}

	/** The row without its _id, which the database gives. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_categoryId", categoryId);
		values.put("sortOrder", sortOrder);
		values.put("_type", type);
		values.put("description", description);
		values.put("_link", link);
		values.put("feedbackAlerts", feedbackAlerts);
		return values;
	}

	public int getDbId() {
		return dbId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public ArrayList<ReportItOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<ReportItOption> options) {
		this.options = options;
	}

	public ArrayList<ReportItPersonalDetail> getPersonalDetails() {
		return personalDetails;
	}

	public void setPersonalDetails(ArrayList<ReportItPersonalDetail> personalDetails) {
		this.personalDetails = personalDetails;
	}
}
