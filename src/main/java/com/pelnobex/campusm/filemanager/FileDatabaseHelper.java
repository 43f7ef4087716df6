/*
 * Opens the SQLCipher database fileContent.sqlite at schema version 2 and builds four tables. File
 * records and folder records are keyed by path, and two relation tables link a parent folder to
 * each file path or subfolder path. An upgrade drops every table, with all its rows, before
 * recreating them.
 */
package com.pelnobex.campusm.filemanager;

import android.content.Context;

import com.pelnobex.campusm.util.CodeHelpers;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

final class FileDatabaseHelper extends SQLiteOpenHelper{

	FileDatabaseHelper(Context context) {
		// A null cursor factory means the default one is used. The helper compares the stored
		// version with 2, and onUpgrade runs when the stored version is lower.
		super(context, "fileContent.sqlite", null, 2);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// UNIQUE on filePath and on subFolder allows only one relation row, and so only one
		// parent, for each file or subfolder.
		CodeHelpers.execAll(
				db,
				"CREATE TABLE FileData('path' TEXT PRIMARY KEY   NOT NULL  UNIQUE, 'file_name' TEXT NOT NULL ," +
						"'cachePath' TEXT NOT NULL, 'file_modify_time' REAL, 'permission' INTEGER, 'file_size' long, 'file_icon' TEXT,'has_uploaded' BOOL)",
				"CREATE TABLE FileRelation ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'parentFolder' TEXT NOT NULL , 'filePath' TEXT NOT NULL UNIQUE)",
				"CREATE TABLE Folder ('Path' TEXT PRIMARY KEY  NOT NULL ,'Name' TEXT NOT NULL,'create_time' REAL, 'isRoot' BOOL,'isMoodel')",
				"CREATE TABLE FolderRelation('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'parentFolder' TEXT NOT NULL , 'subFolder' TEXT NOT NULL UNIQUE)"
				);
		
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	    CodeHelpers.execAll(
	    		db,
	    		"DROP TABLE IF EXISTS FileData",
	    		"DROP TABLE IF EXISTS FileRelation",
	    		"DROP TABLE IF EXISTS Folder",
	    		"DROP TABLE IF EXISTS FolderRelation"
	    		);
		onCreate(db);
	}


}
