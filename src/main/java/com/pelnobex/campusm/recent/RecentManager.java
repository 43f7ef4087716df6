/*
 * Reads and writes the recent-items database: menu items and touch points per profile, plus the
 * list of recent profiles. The constructor prepares the database file and opens it writable with
 * the encryption password, and every method then works on that one open handle. Lists are read
 * oldest first by create_date. Inserts use REPLACE, so a repeated key overwrites the stored row,
 * and the has* methods test whether a matching row already exists.
 */
package com.pelnobex.campusm.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.DataHelper;

import java.io.IOException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class RecentManager
{
	private SQLiteDatabase database;
	/**
	 * The helper is static, so each new RecentManager replaces the helper shared by all instances,
	 * while each instance keeps its own database handle.
	 */
	private static RecentDatabaseHelper helper;
	
	public RecentManager( Context context ) 
	{
		helper = new RecentDatabaseHelper( context );
		
		try{
			// This runs before the open below, and an IOException is only printed, so opening
			// still goes ahead.
			DataHelper.encrypt( context, RecentDatabaseHelper.DATABASE_NAME, DataHelper.getEncryptionPassword() );
		}catch(IOException e){e.printStackTrace();}
		
		// SQLCipher needs the same DataHelper password used in the step above to open the file.
		database = helper.getWritableDatabase( DataHelper.getEncryptionPassword() );
	}
	
	public void deleteAllRecentData() 
	{
		// Clears rows from every table for all profiles, and leaves the schema in place.
		database.execSQL("DELETE FROM RecentMenuItem");
		database.execSQL("DELETE FROM RecentProfile");
		database.execSQL("DELETE FROM RecentTouchPoint");
	}
	
	public void deleteMenuItem(String mcode, String profileID)
	{
		database.delete("RecentMenuItem", "mcode=? AND profileID=?", new String[]{ mcode, profileID });
	}
	
	public void deleteRecentProfileAndMenuItem(String profileID) 
	{
		// Removes the profile's menu items, then its profile row, then its touch points.
		database.delete("RecentMenuItem", "profileID=?", new String[]{ profileID });
		database.delete("RecentProfile", "profileID=?", new String[]{ profileID });
		database.delete("RecentTouchPoint", "profileID=?", new String[]{ profileID });
	}
	
	public ArrayList<RecentMenuItem> getRecentMenuItemByProfileID(String profileID)
	{
		ArrayList<RecentMenuItem> lst = new ArrayList<>();
		
		 // Results come back ordered by create_date ascending, oldest first, and the ID column at
		 // index 0 is fetched but not copied.
		 Cursor cursor = database.query(
        		"RecentMenuItem",
        		new String[]{ "ID", "code", "aekcode", "sid", "mapcode", "locationcode", "create_date", "gridImage", "desc", "profileID", "mcode" },
        		"profileID=?",
        		new String[]{ profileID },
        		null,
        		null,
        		"create_date");
		
		if(cursor.moveToFirst())
		{
			do
			{
				RecentMenuItem item = new RecentMenuItem();
				// Indexes follow the projection above, where gridImage sits at 7 and desc at 8,
				// the reverse of their order in the table.
				item.setCode(cursor.getString(1));
				item.setAekcode(cursor.getString(2));
				item.setSid(cursor.getString(3));
				item.setMapcode(cursor.getString(4));
				item.setLocationCode(cursor.getString(5));
				item.setDate(cursor.getLong(6));
				item.setGridImage(cursor.getString(7));
				item.setDesc(cursor.getString(8));
				item.setProfileID(cursor.getString(9));
				item.setMCode(cursor.getString(10));
				
				lst.add(item);
				
			}while(cursor.moveToNext());
		}
		
		if(!cursor.isClosed())
		{
			cursor.close();
		}
		
		return lst;
	}
	
/**
 * Returns every stored profile with the oldest create_date first, so one refreshed by
 * replaceRecentProfileDate moves to the end.
 */
public ArrayList<RecentProfile> getAllRecentProfiles()
	{
		ArrayList<RecentProfile> lst = new ArrayList<>();
		
		Cursor cursor = database.query(
        		"RecentProfile",
        		new String[]{ "profileID", "create_date", "desc" },
        		null,
        		null,
        		null,
        		null,
        		"create_date");
		
		if(cursor.moveToFirst())
		{
			do
			{
				RecentProfile item = new RecentProfile();
				
				item.setProfileID(cursor.getString(0));
				item.setDate(cursor.getLong(1));
				item.setDesc(cursor.getString(2));
				lst.add(item);
			}while(cursor.moveToNext());
		}
		
		if(!cursor.isClosed())
		{
			cursor.close();
		}
		
		return lst;
	}
	
/**
 * Each touch point carries its profile, locRef and date; the row ID is not read.
 */
public ArrayList<RecentTouchPoint> getRecentTouchPointByProfileID(String profileID)
{
	ArrayList<RecentTouchPoint> lst = new ArrayList<>();
	
	Cursor cursor = database.query(
    		"RecentTouchPoint",
    		new String[]{ "ID", "profileID", "locRef", "create_date" },
    		"profileID=?",
    		new String[]{ profileID },
    		null,
    		null,
    		"create_date");
	
	if(cursor.moveToFirst())
	{
		do
		{
			RecentTouchPoint item = new RecentTouchPoint();
			item.setProfileID(cursor.getString(1));
			item.setLocRef(cursor.getString(2));
			item.setCreateDate(cursor.getLong(3));
			lst.add(item);
		}while(cursor.moveToNext());
	}
	
	if(!cursor.isClosed())
	{
		cursor.close();
	}
	
	return lst;
}

	public long insertRecentProfile( RecentProfile item )
	{
		long result = 0;
		
		// REPLACE keyed on profileID overwrites an existing profile's date and description, and
		// the returned value is the row id from executeInsert.
		SQLiteStatement statement = database.compileStatement("REPLACE INTO RecentProfile (profileID,create_date,desc) VALUES (?,?,?)");
		statement.bindString( 1, item.getProfileID());
		statement.bindLong( 2, item.getDate() );
		statement.bindString( 3, item.getDesc() );
		result = statement.executeInsert();
		
		return result;
	}
	
	public void insertRecentTable(RecentMenuItem item, String profileID)
	{
		try
		{
			// Any failure is logged through Dbg and swallowed, so the caller cannot tell whether
			// the row was written.
			SQLiteStatement statement =database.compileStatement("REPLACE INTO RecentMenuItem (code,aekcode,sid,mapcode,locationcode,create_date,gridImage,desc,profileID,mcode) VALUES (?,?,?,?,?,?,?,?,?,?)");
			statement.bindString( 1, item.getCode() );
			statement.bindString( 2, item.getAekcode() );
			statement.bindString( 3, item.getSid() );
			statement.bindString( 4, item.getMapcode() );
			statement.bindString( 5, item.getLocationCode());
			statement.bindLong( 6, item.getDate() );
			statement.bindString( 7, item.getGridImage() );
			statement.bindString( 8, item.getDesc() );
			statement.bindString( 9, item.getProfileID() );
			statement.bindString( 10, item.getMCode() );
			statement.executeInsert();
		}
		catch(Exception e)
		{
			Dbg.e("RecentManager : insertRecentMenuItem : ", e.getMessage());
		}
		
	}
	
public void insertRecentTouchPoint(RecentTouchPoint item)
{
	Cursor cursor = database.query(
    		"RecentTouchPoint",
    		new String[]{ "profileID", "locRef" },
    		"profileID=? AND locRef=?",
    		new String[]{ item.getProfileID(), item.getLocRef() },
    		null,
    		null,
    		null);
	
	boolean exist = cursor.moveToFirst();
	
	if(!cursor.isClosed())
		cursor.close();
	
	if(!exist)
	{
		// REPLACE on the UNIQUE(profileID, locRef) pair swaps an existing row for a new one that
		// carries the new create_date.
		SQLiteStatement statement =database.compileStatement("REPLACE INTO RecentTouchPoint(profileID,locRef,create_date) VALUES(?,?,?)");
		statement.bindString( 1, item.getProfileID());
		statement.bindString( 2, item.getLocRef());
		statement.bindLong( 3, item.getCreateDate());
		statement.executeInsert();
	}
	else
	{
		SQLiteStatement statement =database.compileStatement("REPLACE INTO RecentTouchPoint(profileID,locRef,create_date) VALUES(?,?,?)");
		statement.bindString( 1, item.getProfileID());
		statement.bindString( 2, item.getLocRef());
		statement.bindLong( 3, item.getCreateDate());
		statement.executeInsert();
	}
}
	
	public boolean hasRecentMenuItem(RecentMenuItem item)
	{
		// Matches only a row equal in all ten columns, and create_date is compared with the
		// decimal text of the long, e.g. 42 becomes "42".
		Cursor cursor = database.query(
        		"RecentMenuItem",
        		new String[]{ "code", "aekcode", "sid", "mapcode", "locationcode", "create_date", "gridImage", "desc", "profileID" },
        		"code=? AND aekcode=? AND sid=? AND mapcode=?  AND locationcode=?  AND create_date=? AND gridImage=? and desc=? AND profileID=? AND mcode=?",
        		new String[]{ item.getCode(), item.getAekcode(), item.getSid(), item.getMapcode(), item.getLocationCode(), String.valueOf(item.getDate()), item.getGridImage(), item.getDesc(), item.getProfileID(), item.getMCode() },
        		null,
        		null,
        		null);
		// moveToFirst is true only when at least one row matched.
		boolean result = cursor.moveToFirst();
		
		if(!cursor.isClosed())
		{
			cursor.close();
		}
		
		return result;
	}
	
	public boolean hasRecentProfile(RecentProfile item)
	{
		// Checks by profileID alone, unlike hasRecentMenuItem.
		Cursor cursor = database.query(
        		"RecentProfile",
        		new String[]{ "profileID" },
        		"profileID=?",
        		new String[]{ item.getProfileID() },
        		null,
        		null,
        		null);
		boolean result = cursor.moveToFirst();
		
		if(!cursor.isClosed())
		{
			cursor.close();
		}
		
		return result;
	}
	
	public void replaceRecentProfileDate(String profileID)
	{

		ContentValues values = new ContentValues();
		// Setting create_date to now moves this profile to the end of getAllRecentProfiles, and an
		// unknown profileID updates no rows.
		values.put("create_date", System.currentTimeMillis());
		database.update("RecentProfile", values, "profileID=?", new String[]{ profileID });
	}
	
}
