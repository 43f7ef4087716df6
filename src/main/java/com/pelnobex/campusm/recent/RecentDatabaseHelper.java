/*
 * Defines the SQLCipher-backed schema for recently used menu items, profiles and touch points,
 * stored in recentData.sqlite.
 */
package com.pelnobex.campusm.recent;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

final class RecentDatabaseHelper extends SQLiteOpenHelper
{
	 static final String DATABASE_NAME = "recentData.sqlite";
	 // database version
	 private static final int DATABASE_VERSION = 2;
	
	RecentDatabaseHelper( Context context ){
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// UNIQUE(profileID, mcode) ON CONFLICT REPLACE means that re-adding a menu item for a
		// profile deletes the old row and inserts a new one with a fresh ID.
		db.execSQL("CREATE TABLE RecentMenuItem('ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL " +
				", 'code' TEXT, 'aekcode' TEXT, 'sid' TEXT, 'mapcode' TEXT, 'locationcode' TEXT, 'create_date' REAL,'desc' TEXT,'gridImage' TEXT,'profileID' TEXT, 'mcode' TEXT" +
				",UNIQUE('profileID','mcode') ON CONFLICT REPLACE)");
		
		db.execSQL("CREATE TABLE RecentProfile('profileID' TEXT PRIMARY KEY  NOT NULL , 'create_date' REAL, 'desc' TEXT)");
		
		// The uniqueness rule on RecentTouchPoint has no conflict clause, so a plain insert of a
		// duplicate pair fails; RecentManager writes it with REPLACE INTO.
		db.execSQL("CREATE TABLE RecentTouchPoint('ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, 'profileID' TEXT NOT NULL, 'locRef' TEXT," +
				"'create_date' REAL, UNIQUE('profileID', 'locRef'))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops all three tables and recreates them, so stored recent data is
		// lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS RecentMenuItem");
		db.execSQL("DROP TABLE IF EXISTS RecentProfile");
		db.execSQL("DROP TABLE IF EXISTS RecentTouchPoint");
		onCreate( db );
	}

	@Override
	public void onOpen(SQLiteDatabase db) {}
}
