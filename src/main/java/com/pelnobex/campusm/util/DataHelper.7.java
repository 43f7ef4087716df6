package com.pelnobex.campusm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.FlowString;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteProgram;
import net.sqlcipher.database.SQLiteStatement;

// Local database access: reads timetable, menu, web cache and news data
// and writes many kinds of rows back in.
public class DataHelper {
	private static Context appContext;
	private SQLiteDatabase database;

	private SQLiteStatement authRedirectDomainInsert;
	private SQLiteStatement aekToastCodeInsert;
	private SQLiteStatement mapInsert;
	private SQLiteStatement categoryInsert;
	private SQLiteStatement pgItemInsert;
	private SQLiteStatement hpNewsInsertStatement;
	private SQLiteStatement advertsItemInsert;
	private SQLiteStatement feedsItemInsert;
	private SQLiteStatement currentResourceInsert;
	private SQLiteStatement languageInsert;
	private SQLiteStatement calendarReplace;
	private SQLiteStatement beaconIdInsert;
	private SQLiteStatement attendanceCheckinRefReplace;
	private SQLiteStatement attendanceCheckinInsert;

  /**
   * A null pID returns the flows for every profile. Each flow also loads its strings and services,
   * which runs two extra queries per row.
   */
  public ArrayList<StartupFlow> getStartupFlowsWithId(String pID) {
    ArrayList<StartupFlow> a = new ArrayList<StartupFlow>();
    String whereClause = null;
    String[] whereArgs = null;
    if (pID != null) {
      whereClause = "profileId = ?";
      whereArgs = new String[] { pID };
    }
    Cursor c = database.query("startupFlows", null, whereClause, whereArgs, null, null, "sortOrder ASC");
    int num = c.getCount();
    if (num > 0) {
      c.moveToFirst();
      while (!c.isAfterLast()) {
        ContentValues cv = new ContentValues();
        // The column positions assume the startupFlows table order, since the query selects all
        // columns.
        cv.put("flowId",c.getString(0));
        cv.put("nativeComponent",c.getString(1));
        cv.put("sortOrder",c.getInt(2));
        cv.put("stepDescription",c.getString(3));
        cv.put("stepPrompt",c.getString(4));
        cv.put("menuDescription",c.getString(5));
        cv.put("useOnStartUp",c.getString(6));
        cv.put("profileId",c.getString(7));

        StartupFlow sf = new StartupFlow(cv);
        sf.setFlowStrings(getFlowStrings(sf.getFlowId()));
        sf.setFlowServices(getFlowServices(sf.getFlowId()));
        
        a.add(sf);
        c.moveToNext();
      }
    }
    c.close();
    return a;
  }


	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, String>> getTimetableData(String profileID, long fromTime, long toTime) {
		String table = "calendaritems";
		ArrayList<HashMap<String, String>> timetableData = new ArrayList<HashMap<String, String>>();
		// This matches items that span the whole range: each one starts at or before fromTime and
		// ends at or after toTime. Items that lie wholly inside the range do not match. profileID
		// is not used in the query.
		String whereClause = "start <= ? AND end >= ?";
		// The bounds are bound as text, so the comparison depends on how the start and end columns
		// are declared.
		String[] whereArgs = new String[] {fromTime + "", toTime + ""};
		Cursor c = database.query(table , null, whereClause, whereArgs, null, null, null);
		int num = c.getCount();
		if(num > 0){
			HashMap<String, String> timetableDataTemp;
			c.moveToFirst();
			while(!c.isAfterLast()){
				timetableDataTemp = new HashMap<String, String>();
				String[] columnNames = c.getColumnNames();
				for(String s : columnNames) {
					timetableDataTemp.put(s, (c.getString(c.getColumnIndex(s))));
				}
				timetableData.add(timetableDataTemp);
				c.moveToNext();
			}
		}
		c.close();
		return timetableData;
	}


	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, String>> getTimetableDataForBeacon(String profileID, String beaconUdid, String beaconMajor, String beaconMinor, boolean useTimeFilter) {
		ArrayList<HashMap<String, String>> timetableData = new ArrayList<HashMap<String, String>>();
    long currTime = System.currentTimeMillis();
		long startPadding = 0;
		long endPadding = 0;
    cmApp app = ((cmApp)appContext.getApplicationContext());
    // Both paddings are read only when the start key exists. If either value is missing or not a
    // number, the parse throws, and the paddings parsed before the failure are kept, so the end
    // padding can stay at zero while the start padding is set.
    if (app.defaults.containsKey("attendanceStartPadding")) {
	    try {
        startPadding = Long.parseLong(app.defaults.getProperty("attendanceStartPadding")) * 1000;
        endPadding = Long.parseLong(app.defaults.getProperty("attendanceEndPadding")) * 1000;
		  } catch (Exception e) {
        e.printStackTrace();
		  }
    }
		String inClause = "";
		// The UDID is upper-cased with a fixed locale so the match does not depend on the device
		// language, such as the Turkish dotted i. This assumes the stored beaconUdid values are
		// upper case as well.
		String[] whereArgs = new String[] {profileID, "true", beaconUdid.toUpperCase(Locale.UK), beaconMajor, beaconMinor };
    if (useTimeFilter) {
      inClause = "AND c.start <= ? AND c.end >= ? ";
      // The two extra arguments line up with the two placeholders in inClause, so the array has to
      // be rebuilt whenever the time filter is used.
      whereArgs = new String[] {profileID, "true", beaconUdid.toUpperCase(Locale.UK), beaconMajor, beaconMinor, String.valueOf(currTime + startPadding), String.valueOf(currTime - endPadding) };
    }
		// The filter needs an event to span the check-in window: it must start no later than now
		// plus the start padding and end no earlier than now minus the end padding. With 600 s of
		// start padding, an event starting ten minutes from now already matches.
		String selectAllSql = "SELECT c.* FROM calendaritems AS c JOIN positions AS l ON c.locCode = l.locRef "
        + "WHERE l.profileid = ? AND (c.attendanceExclude != ? OR c.attendanceExclude IS NULL)"
        + "AND l.beaconUdid = ? AND l.beaconMajor = ? AND l.beaconMinor = ? " + inClause
        + "GROUP BY c.locCode ORDER BY c.start ASC";

		// GROUP BY locCode keeps one row per location, so which of several events at the same
		// location comes back is left to SQLite.
		Cursor c = database.rawQuery(selectAllSql, whereArgs);
		int num = c.getCount();
		if(num > 0){
			HashMap<String, String> timetableDataTemp;
			c.moveToFirst();
			while(!c.isAfterLast()){
				timetableDataTemp = new HashMap<String, String>();
				String[] columnNames = c.getColumnNames();
				for(String s : columnNames) {
					timetableDataTemp.put(s, (c.getString(c.getColumnIndex(s))));
				}
				timetableData.add(timetableDataTemp);
				c.moveToNext();
			}
		}
		c.close();
		return timetableData;
	}


	@SuppressWarnings("rawtypes")
	public HashMap<String, String> getTimetableItem(String id) {
		String table = "calendaritems";
		HashMap<String, String> timetableItem = null;
		String whereClause = "id = ?";
		String[] whereArgs = new String[] {id};
		Cursor c = database.query(table , null, whereClause, whereArgs, null, null, null);
		int num = c.getCount();
		if(num > 0){
			c.moveToFirst();
			timetableItem = new HashMap<String, String>();
			String[] columnNames = c.getColumnNames();
			for(String s : columnNames) {
				timetableItem.put(s, (c.getString(c.getColumnIndex(s))));
			}
		} 
		c.close();
		return timetableItem;
	}

	public ArrayList<HashMap<String, Object>> getTutorialHTMLMappings (String tutCode) {
		HashMap<String, Object> map = null;
		ArrayList<HashMap<String, Object>> al = null;

		String table = "tutorialtable";
		String[] columns = {"htmlcontent", "isemptyhtml", "sortoder", "tutorialrootcode" };
		String where = "tutorialrootcode" + " = ?";
		String[] whereargs = { tutCode };
		String orderby = "sortoder";
		Cursor c = database.query(table, columns, where, whereargs, null, null, orderby);

		// Returns null rather than an empty list when nothing matches.
		if (c.moveToFirst()) {
			al = new ArrayList<HashMap<String, Object>>();
			do {
				map = new HashMap<String, Object>();
				map.put("htmlcontent", c.getString(0));
				map.put("isemptyhtml", c.getLong(1));
				al.add(map);
			} while (c.moveToNext());
		}
		if (!(c.isClosed())) {
			c.close();
		}
		return al;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, String>> getValidValueByType(String type) {

		HashMap<String, String> map = null;
		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();

		String table = "validvalues";
		String[] columns = {"content", "valuecode", "valueid", "valuetype" };
		String where = "valuetype = ?";
		String[] whereargs = { type };
		String orderby = "valueid";
		Cursor c = database.query(table, columns, where, whereargs, null, null, orderby);

		int num = c.getCount();

		if(num > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				map = new HashMap<String, String>();

				map.put("content", c.getString(0));
				map.put("valuecode", c.getString(1));
				map.put("valueid", c.getString(2));
				map.put("valuetype", c.getString(3));

				al.add(map);
				c.moveToNext();
			}
		}

		if (!(c.isClosed())) {
			c.close();
		}

		return al;
	}

	public HashMap<String, String> getWebCache(String url) {
		HashMap<String, String> map = new HashMap<String, String>();

		String table = "webCache";
		String[] columns 		= {"content", "lastupdated", "viewid"};
		String where 			= "url = ?";
		String[] whereargs = {url};
		Cursor c = database.query(table, columns, where, whereargs, null, null, null);

		int num = c.getCount();
		if (num > 0) {
			c.moveToFirst();
			// If more than one row shares a URL, the last row read wins. With no match, the map
			// comes back empty and has no url key.
			while (!c.isAfterLast()) {
				// put the data in the map
				map.put("url", url);
				map.put("content", c.getString(0));
				map.put("lastupdated", c.getString(1));
				map.put("viewid", c.getString(2));

				c.moveToNext();
			}
		}
		if (!(c.isClosed())) {
			c.close();
		}

		return map;
	}

	public ArrayList<Object> gethpNewsItems(String profileid) {
		ArrayList<Object> newsItems = new ArrayList<Object>();

		String table = "hpnewsitems";
		String[] columns = {"profileid", "dateTimeUpdated", "message", "newsId", "itemorder", "rssLink" };
		String whereClause = "profileid = ?";
		String[] whereArgs = new String[] {profileid};
		String orderBy = "itemorder";

		Cursor c = database.query(table, columns, whereClause, whereArgs, null, null, orderBy);
		int num = c.getCount();
		if (num > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// itemorder is returned under the key sortOrder.
				HashMap<String, String> officehours = new HashMap<String, String>();
				officehours.put("profileid", c.getString(0));
				officehours.put("dateTimeUpdated", c.getString(1));
				officehours.put("message", c.getString(2));
				officehours.put("newsId", c.getString(3));
				officehours.put("sortOrder", c.getString(4));
				officehours.put("rssLink", c.getString(5));

				newsItems.add(officehours);
				c.moveToNext();
			}
		}
		if (!(c.isClosed())) {
			c.close();
		}
		return newsItems;
	}

  /**
   * The OR clause is built with one placeholder per event ref. An empty list leaves the where
   * clause empty, so the query matches every row and returns true if any record exists.
   */
  public boolean hasNotifiedForEventRefs (ArrayList<String> eventRefs) {
    String whereClause = "";
    ArrayList<String> whereArgs = new ArrayList<String>();
    for (String eR : eventRefs) {
      if (!whereClause.equals("")) { whereClause += " OR "; }
      whereClause += "_eventRef = ?";
      whereArgs.add(String.valueOf(eR));
    }
    boolean ret = false;
    Cursor c = database.query("_attendanceNotificationRecord", null, whereClause, whereArgs.toArray(new String[0]), null, null, null);
    if (c.getCount() > 0) {
      ret = true;
    }
    c.close();
    // Cleanup runs on every call, whatever the result. Records older than about one month of
    // notify time (2,628,000,000 ms, about 30.4 days) are removed.
    int delRows = database.delete("_attendanceNotificationRecord", "_notifyTime < ?", new String[]{String.valueOf(System.currentTimeMillis() - 2628000000L /*about one month*/)});
    Dbg.i("NOTIFY","Cleaned up " + delRows + " notify rows.");
    return ret;
  }
	
	public Boolean hasPositionActionBeacons(String pID) {
		Boolean res = false;
		String table = "positions";
		String where 			= "beaconTouchpoint = 1 AND profileid = ?";
		String[] whereargs = {pID};
		Cursor c = database.query(table, null, where, whereargs, null, null, null);
		// Returns true when at least one touchpoint position exists for the profile.
		if (c.moveToFirst()) {
			do {
				res = true;
			} while (c.moveToNext());
		}
		if (!(c.isClosed())) {
			c.close();
		}
		return res;
	}
	
	public boolean haveMenuItemWithCode(String profileid, String mRefCode) {
		boolean ret = false;
		try {
			String[] columns = null;
			String where = "menuRefCode = ? AND profileid = ?";
			String[] whereargs = { mRefCode, profileid };
			Cursor c = database.query("menuitems", columns, where, whereargs, null, null, null);
			if(c.getCount() > 0) {
				ret = true;
			}
			c.close();
		} catch (Exception e) { Dbg.e("DatabaseHelper: haveMenuItemWithCode", e.toString()); }
		return ret;
	}

  public long insertAEKToastCode(String toCode) {
    aekToastCodeInsert.bindString(1, toCode);
    return aekToastCodeInsert.executeInsert();
	}

	public void insertAdvertsItems(String profileID, ArrayList<Object> advertsData) {
		database.beginTransaction();
		try {

			HashMap<String, String> currentItem = null;

			String[] fields = {
				"profileid",
				"advertCode",
				"description",
				"advertURL",
				"imageURL",
				"pocketGuide",
				"displayDuration",
				"menuRefCode",
				"menuCode",
				"pgCode",
				"order"
			};

			// Each entry must be a HashMap<String,String>; a wrong type throws, and the catch then
			// skips setTransactionSuccessful, which rolls back the whole batch.
			for (int i = 0; i < advertsData.size(); i++) {
				currentItem = (HashMap<String, String>) advertsData.get(i);
				int fieldsLen = fields.length;
				for (int e = 0; e < fieldsLen; e++) {
					// The bind index is the array position plus one, so the order of fields must
					// match the column order of the prepared insert.
					if ((fields[e]).equals("order")) {
						// A missing or non-numeric order throws and rolls back every advert in
						// this call.
						advertsItemInsert.bindLong(e + 1, Long.parseLong(currentItem.get(fields[e])));
					} else if (fields[e].equals("profileid")) {
						advertsItemInsert.bindString(e + 1, profileID);
					} else if (fields[e].equals("description")) {
						// When altText is present it takes priority over description. Binding a
						// null description throws, because bindString rejects null.
						if (currentItem.containsKey("altText")) {
							// use altText for description
							advertsItemInsert.bindString(e + 1, currentItem.get("altText"));
						} else {
							advertsItemInsert.bindString(e + 1, currentItem.get(fields[e]));
						}
					} else {
						if (currentItem.get(fields[e]) == null) {
							advertsItemInsert.bindNull(e + 1);
						} else {
							advertsItemInsert.bindString(e + 1, currentItem.get(fields[e]));
						}
					}

				}
				advertsItemInsert.executeInsert();
			}
			database.setTransactionSuccessful();
		} catch (Exception e) { Dbg.e("DataHelper", e.getMessage()); }
		database.endTransaction();
	}

  public void insertAlerts(java.util.ArrayList<com.pelnobex.campusm.object.Alert> items) {
    if (items != null) {
      // This does not use try/finally, so an exception inside the loop leaves the transaction
      // open.
      database.beginTransaction();
      for (com.pelnobex.campusm.object.Alert a : items) {
        database.insert("userAlerts", null, a.toContentValues());
      }
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }

  public void insertAttendanceCheckinItems(java.util.ArrayList<AttendanceCheckin> cis) {
    database.beginTransaction();

    for (AttendanceCheckin ci : cis) {
      attendanceCheckinInsert.bindLong(1, ci.getRefID());
      attendanceCheckinInsert.bindString(2, ci.getCheckInId());
      // Optional text fields are stored as empty strings rather than null. Required strings such
      // as checkInId must not be null, or bindString throws.
      attendanceCheckinInsert.bindString(3, ci.getCustomerLocationReference() == null ? "" :  ci.getCustomerLocationReference());
      attendanceCheckinInsert.bindLong(4, ci.getDateRecorded());
      attendanceCheckinInsert.bindLong(5, ci.getDeviceTime());
      attendanceCheckinInsert.bindString(6, ci.getEventDescription() == null ? "" : ci.getEventDescription());
      attendanceCheckinInsert.bindLong(7, ci.getEventEndDate());
      attendanceCheckinInsert.bindString(8, ci.getEventReference());
      attendanceCheckinInsert.bindLong(9, ci.getEventStartDate());
      attendanceCheckinInsert.bindLong(10, ci.getIsCheckOut());
      attendanceCheckinInsert.bindString(11, ci.getOrgCode());
      attendanceCheckinInsert.bindString(12, ci.getPersonId());
      attendanceCheckinInsert.bindString(13, ci.getPositionDescription() == null ? "" : ci.getPositionDescription());
      attendanceCheckinInsert.bindString(14, ci.getPositionId());
      attendanceCheckinInsert.bindString(15, ci.getTypeOfCheckIn());
      attendanceCheckinInsert.bindString(16, ci.getTypeOfCheckInDescription() == null ? "" : ci.getTypeOfCheckInDescription());
      attendanceCheckinInsert.executeInsert();
    }

    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public long insertAttendanceQueueItem(com.pelnobex.campusm.object.queue.AttendanceQueueItem aqi) {
    // A negative id marks an item that is not stored yet and gets inserted. Any other id updates
    // the existing row, and the method then returns the number of rows affected instead of a row
    // id.
    if (aqi.getId() < 0) {
      return database.insert("uploadAttendance", null, aqi.toContentValues());
    } else {
      return database.update("uploadAttendance", aqi.toContentValues(), "_id = ?", new String[]{ "" + aqi.getId() });
    }
  }
  
  public void insertAttendanceRef(AttendanceCheckinRef acr) {
    attendanceCheckinRefReplace.bindString(1, acr.getProfileID());
    attendanceCheckinRefReplace.bindLong(2, acr.getLastUpdate());
    // The replace statement returns the new row id, which is used as the foreign key for every
    // checkin, so it must run before the checkins are stamped.
    long rowID = attendanceCheckinRefReplace.executeInsert();
    if (acr.getCheckins() != null && acr.getCheckins().size() > 0) {
      ArrayList<AttendanceCheckin> asArray = acr.getCheckins();
      for (AttendanceCheckin a : asArray) {
        a.setRefID(rowID);
      }

      // The checkins are written in their own transaction after the ref row has already been
      // committed.
      insertAttendanceCheckinItems(asArray);
    }
  }

	public long insertAuthRedirctDomain(String domain, String title, String logoUrl) {
		authRedirectDomainInsert.bindString(1, domain);
		authRedirectDomainInsert.bindString(2, title);
		authRedirectDomainInsert.bindString(3, logoUrl);

		return authRedirectDomainInsert.executeInsert();
	}

	public void insertBeaconID(String id, String udid, String major, String minor, String name) {
		beaconIdInsert.bindString(1, id);
		beaconIdInsert.bindString(2, udid);
		beaconIdInsert.bindString(3, major);
		beaconIdInsert.bindString(4, minor);
		beaconIdInsert.bindString(5, name);
    beaconIdInsert.executeInsert();
	}

  public void insertCalendarItems(Collection<CalendarItem> items) {
    database.beginTransaction();
    try {
      for (CalendarItem i : items) {
        database.insert("calendaritems", null, i.toContentValuesWithoutRef());
      }
      database.setTransactionSuccessful();
    }
    catch (Exception e) {
      Dbg.e("DataHelper : insertCalendarItems : ", "" + e.getMessage());
    }
    finally {
      // The transaction is always ended, but it commits only if every insert ran without throwing.
      // Any failure discards the whole batch.
      database.endTransaction();
    }
  }

	public void insertCalendarValue(String timeFrame, String calValueCode, String calValueDescription, String ccId) {
    calendarReplace.bindString(1, timeFrame);
    calendarReplace.bindString(2, calValueCode);
    calendarReplace.bindString(3, calValueDescription);
    calendarReplace.bindString(4, ccId);

    calendarReplace.executeInsert();
	}

	public void insertCategory(HashMap<String, String> catmatData, String profileID) {

		int fieldsLen = 7;
		String[] fields = { "code", "desc", "img", "mapCode", "order","realTimeData","realTimeServiceName" };

		// check if some fields are null
		for (int i = 0; i < fieldsLen; i++) {
			if (catmatData.get(fields[i]) == null) {
				catmatData.put(fields[i], "");
			}
		}

		categoryInsert.bindString(1, profileID);
		categoryInsert.bindString(2, catmatData.get("code"));
		categoryInsert.bindString(3, catmatData.get("desc"));
		categoryInsert.bindString(4, catmatData.get("img"));
		categoryInsert.bindString(5, catmatData.get("mapCode"));
		categoryInsert.bindLong(6, Long.parseLong(catmatData.get("order")));
		categoryInsert.bindString(7, catmatData.get("realTimeData"));
    // The statement has eight parameters: profileID followed by the seven fields.
    categoryInsert.bindString(8, catmatData.get("realTimeServiceName"));

		categoryInsert.executeInsert();

	}

	public void insertCurrentResources(String profileID, ArrayList<Object> resourcesArrlistData) {
		database.beginTransaction();

		HashMap<String, String> currentItem = null;

		String[] fields = {
			"profileid",
			"desc",
			"lastUpdated",
			"id",
			"type",
			"url"
		};

		for (int i = 0; i < resourcesArrlistData.size(); i++) {
			currentItem = (HashMap<String, String>) resourcesArrlistData.get(i);
			int fieldsLen = fields.length;
			for (int e = 0; e < fieldsLen; e++) {
				if (fields[e].equals("profileid")) {
					currentResourceInsert.bindString(e + 1, profileID);
				} else {
					if (currentItem.get(fields[e]) == null) {
						currentResourceInsert.bindNull(e + 1);
					} else {
						currentResourceInsert.bindString(e + 1, currentItem.get(fields[e]));
					}
				}

			}
			currentResourceInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertFeedsItems(String profileID, ArrayList<Object> feedsData) {
		database.beginTransaction();

		HashMap<String, String> currentItem = null;

		String[] fields = {
			"profileid",
			"code",
			"desc",
			"url",
			"img",
			"order"
		};

		for (int i = 0; i < feedsData.size(); i++) {

			currentItem = (HashMap<String, String>) feedsData.get(i);

			int fieldsLen = fields.length;
			for (int e = 0; e < fieldsLen; e++) {
				if (fields[e].equals("order")) {
					// A missing or empty order falls back to the item's list index. For example,
					// the third feed gets order 2.
					if ((currentItem.get(fields[e]) == null) || currentItem.get(fields[e]).equals("")) {
						feedsItemInsert.bindLong(e + 1, i);

					} else {
						feedsItemInsert.bindLong(e + 1, Long.parseLong(currentItem.get(fields[e])));
					}

				} else if (fields[e].equals("profileid")) {
					feedsItemInsert.bindString(e + 1, profileID);
				} else {
					if (currentItem.get(fields[e]) == null) {
						feedsItemInsert.bindNull(e + 1);
					} else {
						feedsItemInsert.bindString(e + 1, currentItem.get(fields[e]));
					}
				}

			}
			feedsItemInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

  public void insertFlowSchool(School fS) {
    database.insert("flowSchool", null, fS.toContentValues());
  }

  /**
   * Always returns true. A failed insert returns -1 from SQLiteDatabase.insert and is not
   * reported.
   */
  public boolean insertFlowServices(java.util.ArrayList<FlowService> fS) {
    database.beginTransaction();
    for (FlowService nFS : fS) {
      database.insert("flowServices", null, nFS.toContentValues());
    }
    database.setTransactionSuccessful();
    database.endTransaction();
    return true;
  }

  public boolean insertFlowStrings(java.util.ArrayList<FlowString> fS) {
    database.beginTransaction();
    for (FlowString nFS : fS) {
      database.insert("flowStrings", null, nFS.toContentValues());
    }
    database.setTransactionSuccessful();
    database.endTransaction();
    return true;
  }

  /**
   * Every group key and string key from the in-memory pack is written as one row. A null value
   * makes bindString throw and leaves the transaction open.
   */
  public void insertFullLanguagePack() {
    database.beginTransaction();
    Iterator entries = cmApp.fullLanguagePack.entrySet().iterator();
    while(entries.hasNext()){
      Map.Entry entry = (Map.Entry) entries.next();
      String key = (String) entry.getKey();
      HashMap<String, String> textString = (HashMap) entry.getValue();
      Iterator innerEntries = textString.entrySet().iterator();
      while (innerEntries.hasNext()) {
        Map.Entry strEntry = (Map.Entry) innerEntries.next();
        String strKey = (String) strEntry.getKey();
        String strString = (String) strEntry.getValue();
        languageInsert.bindString(1, key);
        languageInsert.bindString(2, strKey);
        languageInsert.bindString(3, strString);
        languageInsert.executeInsert();
      }
    }
    database.setTransactionSuccessful();
    database.endTransaction();
  }
}
