/*
 * Carries a school's id, name and address, which are what the flowSchool row stores and reads
 * back. Latitude, longitude and distance are only ever set through the setters and never reach
 * toContentValues. A School read from a cursor therefore has 0 for all three.
 */
package com.pelnobex.councilm.object;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A school from the school finder (schoolfinderRequest), or one the user chose (table
 * flowSchool). Coordinates and distance come only from the finder.
 */
public class School {
	private String id;
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private double distance;

	public School(String id, String name, String address) {
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public School(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex("_id"));
		name = cursor.getString(cursor.getColumnIndex("_name"));
		address = cursor.getString(cursor.getColumnIndex("_address"));
	}

	/**
	 * _id here is the school's own string id, written as given, unlike the category and entry
	 * tables.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_name", name);
		values.put("_address", address);
		return values;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getDistance() {
		return distance;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Returns the name, so an adapter that shows items by toString lists schools by name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
