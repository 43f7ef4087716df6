package com.pelnobex.campusm.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DataHelper {
	
	private static Context appContext;

	private SQLiteDatabase database;
	private SQLiteStatement insertStatement;
	private SQLiteStatement secondaryInsertStatement;
	private SQLiteStatement hpNewsInsertStatement;

	//===============================================================================================<hpNewsItems>
	public void inserthpNewsItems(String profileid, ArrayList<Object> items) {
		database.beginTransaction();

		for(int i=0; i<items.size();i++) {

			HashMap<String, String> hpnews = (HashMap<String, String>) items.get(i);
			String[] values = new String[]{"profileid","dateTimeUpdated", "message", "newsId", "sortOrder", "rssLink"};
			for(int j=0; j< values.length; j++) {
				// sortOrder is parsed as a long, so a missing or non-numeric value throws before
				// the transaction is ended.
				if(values[j].equals("sortOrder"))
					hpNewsInsertStatement.bindLong((j + 1), Long.parseLong(hpnews.get(values[j])));
				else if(values[j].equals("profileid"))
					hpNewsInsertStatement.bindString((j + 1), profileid);
				else {
					// A missing key is stored as SQL NULL rather than as an empty string.
					if(hpnews.get(values[j])==null)
						hpNewsInsertStatement.bindNull((j+1));
					else
						hpNewsInsertStatement.bindString((j+1), hpnews.get(values[j]));
				}
			}
			
			hpNewsInsertStatement.executeInsert();

		}

		// With no items the transaction still commits and nothing is written.
		database.setTransactionSuccessful();
		database.endTransaction();

	}

	public void removehpNewsItems(String profileid) {
		database.delete("hpnewsitems", "profileid = ?", new String[] {profileid});
	}
	//===============================================================================================</hpNewsItems>

	//===============================================================================================<Feeds>
	public void removeAllFeeds(String profileid) {
		database.delete("feedsitems",  "profileid = ?", new String[] {profileid});
	}
	
	public void removeFeedsItems(String profileid) {
		database.delete("feedsitems", "profileid = ?", new String[] {profileid});
	}

	public void removeFeedCode(String feedcode) {
		database.delete("rsscache", "feedcode = ?", new String[] {feedcode});
	}

	/**
	 * Renumbers every feed in the app's in-memory feeds list to its list position (1-based) and
	 * rewrites this profile's stored feed rows from it. The feedcode and pos arguments are not
	 * read; the caller is expected to have already moved the feed within the list.
	 */
	public void reorderFeeds(String feedcode, int pos, String profileid) {
		ArrayList<Object> feeds =  ((cmApp)appContext.getApplicationContext()).feeds;
		ArrayList<Object> newfeeds = new ArrayList<Object>();
		for (int i=0; i<feeds.size(); i++) {
			HashMap<String, String> feed = (HashMap<String, String>)feeds.get(i);
			// The stored order is a string of the 1-based index, so the feed at index 0 gets "1"
			// and the third gets "3". The map is changed in place, so the in-memory list carries
			// the new order too.
			feed.put("order",""+(i+1));
			Dbg.e("NEWSLIST", (i+1)+": "+feed.get("desc")+", "+feed.get("order"));
			newfeeds.add(feed);
		}
		// The old rows are deleted before the reinsert so each feed is stored only once for this
		// profile.
		removeAllFeeds(profileid);
		insertFeedsItems(profileid,newfeeds);
	}
	//===============================================================================================</Feeds>
	//===============================================================================================<AdvertsItems>
	public void removeAdvertsItems(String profileid) {
		database.delete("advertsitems", "profileid = ?", new String[] {profileid});
	}

	public void removeNotifiedEventRefs() {
		database.delete("_attendanceNotificationRecord", null,null);
	}
	
	public boolean setNotifiedEventRef(String eventRef, long time) {
		long row=-1;
		ContentValues cv = new ContentValues();
		cv.put("_eventRef", eventRef);
		cv.put("_notifyTime", time);
		// insert returns -1 on failure, so only a positive row id counts as stored.
		row = database.insert("_attendanceNotificationRecord", null, cv);
		return row > 0;
	}
	
	//===============================================================================================</AdvertsItems>
	
	public void removeAllFlowSchools() {
		database.delete("flowSchool", null,null);
	}

	public void removeAllProfileAddress() {
		database.delete("profileAddress", null,null);
	}

	public void removeAlerts(ArrayList<Alert>alerts) {
		// A null list removes every stored alert. A non-null list removes only the alerts with
		// matching codes, all in one transaction.
		if(alerts!=null) {
			database.beginTransaction();
			Iterator<Alert> a = alerts.iterator();
			while(a.hasNext()) {
				Alert al = a.next();
				String q = "_code= ?";
				String[] args = new String[] { al.getCode()};
				database.delete("userAlerts", q, args);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}else {
			database.delete("userAlerts", null, null);
		}
	}
	
	public void removeCurrentResources(String profileid) {
		String q = "profileid = ?";
		database.delete("currentresources", q, new String[] {profileid});
	}

	public void removeLatestResources(String profileid) {
		database.delete("latestresources", "profileid = ?", new String[] {profileid});
	}
	
	public int removeAttendanceCheckinItems(long refID) {		
		String q = "_refID = ?";
		String[] args = new String[] { String.valueOf(refID)};
		return database.delete("attendanceCheckin", q, args);
	}
	
	public void removeAttendanceCheckInRef(String profileId) {
		// The reference row is read before it is deleted because its id is needed to remove the
		// linked check-in rows.
		AttendanceCheckinRef ref = getAttendanceRef(profileId);
		if(ref !=null) {
			String q = "_profileID = ?";
			String[] args = new String[] { profileId};
			database.delete("attendanceCheckinRef", q, args);
			removeAttendanceCheckinItems(ref.getId());	
		}
		
	}
	public void removeViewId(String viewId) {
		database.delete("webCache", "viewid = ?", new String[] {viewId});
		database.delete("auth_redirect_domain", "viewid = ?", new String[] {viewId});
	}

	public void removeProfileAddress(String profileId) {
		String q = "profileId=?";
		String[] args = new String[] { profileId };
		database.delete("profileAddress", q, args);
	}

	public synchronized boolean setAutoCheckInPreference(AttendanceAutoCheckInPreference pref) {
		boolean ret = false;
		// Inserts when the profile has no preference yet and updates otherwise. The method is
		// synchronized so two callers can't both see no row and both insert.
		if(getAttendanceAutoCheckInPreference(pref.getProfileId()) == null) {
			// insert returns -1 on failure, so any row id of 0 or more counts as success.
			ret = database.insert("attendanceAutoCheckIn", null, pref.toContentValues()) >= 0;
		} else {
			String q = "profileId = ?";
			String[] args = new String[] { pref.getProfileId()};		
			ret = database.update("attendanceAutoCheckIn", pref.toContentValues(), q, args) > 0;
		}
		return ret;
	}
	
	public boolean removeAttendancePreferences(String profileId) {
		boolean ret = false;
		String q = "profileId = ?";
		String[] args = new String[] { profileId};
		ret = database.delete("attendanceAutoCheckIn", q, args) > 0;
		return ret;
	}

	/**
	 * Ids below zero belong to items never stored, so there is nothing to delete.
	 */
	public boolean removeAttendanceQueueItem(AttendanceQueueItem item) {
		// items that were never stored have no row id
		if(item.getId() < 0)
			return false;
		return database.delete("uploadAttendance", "_id = ?", new String[] {"" + item.getId()}) > 0;
	}

	public boolean removeQueueItem(QueueItem item) {
		if(item.getId() < 0)
			return false;
		return database.delete("uploadQueue", "_id = ?", new String[] {"" + item.getId()}) > 0;
	}
	
	public boolean submitLastSeenBeacon(String udid, String major, String minor, long ts) {
		boolean ret = false;
		// A previous sighting of the same beacon is deleted first, so only the newest timestamp is
		// kept per udid, major and minor.
		if(getLastTimeBeaconSeen(udid, major, minor) != -1L) {
			//always delete old records of a single beacon so only the latest sighting is kept
			String q = "beaconUdid = ? AND beaconMajor = ? AND beaconMinor = ?";
			String[] args = new String[] { udid, String.valueOf(major), String.valueOf(minor)};
			database.delete("beaconLastSeen", q, args);
		}
		
		// If major or minor isn't a number, the failed value and any not yet parsed stay 0 and the
		// row is still inserted. If minor fails, the parsed major is kept.
		int major_i = 0;
		int minor_i = 0;
		
		try {
			major_i = Integer.parseInt(major);
			minor_i = Integer.parseInt(minor);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		ContentValues cv = new ContentValues();
		cv.put("beaconUdid", udid);
		cv.put("beaconMajor", major_i);
		cv.put("beaconMinor", minor_i);
		cv.put("_lastSeen", ts);
		
		ret = database.insert("beaconLastSeen", null, cv) != -1;
		
		return ret;
	}
	
	public void removeBeaconSeenTimes() {
		database.delete("beaconLastSeen", null, null);
	}

	/**
	 * Only existing rows are updated; an alert whose code isn't stored is not inserted. If any
	 * update throws, the transaction ends without being marked successful and all the updates are
	 * rolled back.
	 */
	public void updateAlerts(ArrayList<Alert> alerts) {
		if(alerts!=null) {
			database.beginTransaction();
			try {
				for(Alert alert : alerts) {
					String q = "_code = ?";
					String[] args = new String[] { alert.getCode()};
					database.update("userAlerts", alert.toContentValues(), q, args);
				}
				database.setTransactionSuccessful();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	public ArrayList<Object> searchPositionByProfileId(String profileId, String term) {
		return searchPositionByProfileId(profileId, term, null, false);
	}
	
	public boolean removeSearchTermIfExists(String term,String profileId,String menuCode) {
		String q = "searchTerm = ? AND profileId = ? AND menuCode = ?";
		String[] args = new String[] {term,profileId,menuCode};
		return database.delete("searchSuggestions", q, args) > 0;
	}
	
	/**
	 * With v3 set, only rows whose showOnMap is "1" are returned. The args array must line up with
	 * the placeholders: v3 adds one extra argument, and a search adds eleven copies of the like
	 * pattern.
	 */
	public ArrayList<Object> getLocs(String mapCode, String theLocCode, String profileId, String search, boolean v3) {
		
		ArrayList<Object> foundPositions = new ArrayList<Object>();
		String where;
		if(v3)
			where = "mapCode = ? and locCode = ? and profileid = ? and showOnMap =?";
		else
			where = "mapCode = ? and locCode = ? and profileid = ?";
		String[] args = v3 ? new String[] {mapCode, theLocCode, profileId, "1"} : new String[] {mapCode, theLocCode, profileId};

		if(search!=null) {
			// The search text is passed as a bound argument, but any % or _ it contains still act
			// as wildcards. For example, "lib" matches "Main Library".
			String like = "%" + search + "%";
			where += " AND ((desc like ?) OR (locCatDesc like ?) OR (note like ?) OR (postCode like ?) OR (county like ?) OR (town like ?) OR (district like ?) OR (streetName like ?) OR (houseName like ?) OR (flat like ?) OR (locRef like ?))";
			if(v3)
				args = new String[] {mapCode, theLocCode, profileId, "1", like, like, like, like, like, like, like, like, like, like, like};
			else
				args = new String[] {mapCode, theLocCode, profileId, like, like, like, like, like, like, like, like, like, like, like};
		}

		String[] fields = {"posCode","desc","note","img","mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode", "imgIcon","showOnMap"};
		// Rows are sorted by itemorder.
		net.sqlcipher.Cursor cc = database.query("positions", fields, where, args, null, null, "itemorder" );

		if (cc.moveToFirst()) {
			do {
				HashMap<String, String> hm = new HashMap<String, String>();
				// every selected column except showOnMap goes into the map
				for (int i=0; i<fields.length - 1;i++) {
					hm.put(fields[i], cc.getString(i));
				}
				foundPositions.add(hm);
			} while (cc.moveToNext());
		}
		if (!cc.isClosed()) {
			cc.close();
		}
		return foundPositions;
	}
	
	public void updateNotesOnLocs(ArrayList<Object> theLocs, String profileid) {
		database.beginTransaction();
		for(int i=0; i<theLocs.size();i++) {
			HashMap<String, String> theNote = (HashMap <String, String>) theLocs.get(i);
	
				ContentValues cv = new ContentValues();
		    	cv.put("note", theNote.get("note"));
	    		// Entries with a null or empty locRef are skipped, because there is no row to
	    		// match.
	    		if(theNote.get("locRef")!=null && theNote.get("locRef").length()>0) {
    				String where = "profileid = ? and locRef=?";
    				database.update("positions",cv,where, new String[] {profileid,theNote.get("locRef")});
	    		}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public int removeMenuItems(String ref,String profileId) {
		
		String q = "menuRefCode = ?";
		String[] args =  new String[] { ref };

		// When profileId is null, matching menu items are removed for every profile.
		if (profileId != null) {
			args =  new String[] { ref, profileId };
			q = "menuRefCode = ? and profileid = ?";
		}

		return database.delete("menuitems", q, args);
	}

	public boolean updateFlowServices(ArrayList<FlowService> flowServices) {
		database.beginTransaction();
		for(FlowService service : flowServices) {
			database.update("flowServices", service.toContentValues(), "serviceId = ?", new String[] {service.getServiceId() + ""});
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;

	}

	/**
	 * The flows are updated in one transaction. Each flow's services are then updated in their own
	 * separate transactions, so a failure there does not roll back the flow updates.
	 */
	public boolean updateStartupFlows(ArrayList<StartupFlow> flows) {
		database.beginTransaction();
		for(StartupFlow flow : flows) {
			database.update("startupFlows", flow.toContentValues(), "flowId = ?", new String[] {flow.getFlowId()});
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		for(StartupFlow flow : flows) {
			if(flow.getFlowServices() != null) {
				updateFlowServices(flow.getFlowServices());
			}
		}
		return true;
	}

	public boolean removeStartupFlows() {
		//clear the stored prompt flags before wiping the flow tables
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(appContext).getAll().entrySet()) {
			if(entry.getKey().contains("promptfor_")) {
				editor.remove(entry.getKey());
			}
		}

		editor.apply();
		// The four flow tables are cleared together in one transaction.
		database.beginTransaction();
		database.delete("startupFlows",null,null);
		database.delete("flowServices",null,null);
		database.delete("flowStrings",null,null);
		database.delete("flowSchool",null,null);

		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	public void removeFlowSchool(School school) {
		database.delete("flowSchool", "_id = ?", new String[] {school.getId()});
	}

	public void resetLUDForProfile(String profileId, boolean resetPositionurls) {
		//reset last update dates so the next startup polls everything again
		HashMap<String,String> startupData  = getStartupData(profileId);

		ContentValues cv = new ContentValues();
		// This fixed early date is older than any real update, so the next startup will treat each
		// of these items as stale.
		cv.put("menuLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("rssLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("advertsLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("servicesLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("coloursLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("webUILastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("webUIToolbarLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("spiLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("hpiLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("hmpiLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("v3HeaderImageLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("v3BGroundImageLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("v3ListImageLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("v3GridImageLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("v3HeaderLogoImageLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("hpNewsLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("notificationLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("web2DataLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("web2ProfileDataLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("searchSuggestionsLastUpdated","2000-01-01T00:00:00+00:00");
		cv.put("favouritesLastUpdated","2000-01-01T00:00:00+00:00");
		cv.put("moduleSettingsLastUpdated","2000-01-01T00:00:00+00:00");
		cv.put("homepageCodeLastUpdated","2000-01-01T00:00:00+00:00");
		cv.put("personalisationLastUpdated","2000-01-01T00:00:00+00:00");
		// A stored map, location, guide or resource date is moved back one hour rather than reset.
		// For example, 10:00 becomes 09:00. This forces a refresh without losing the date
		// entirely. When no date is stored, the early fixed date is used instead.
		if(resetPositionurls) {
			if(startupData.containsKey("mapsLastUpdated")) {
				Calendar cal = DateHelper.getCalFromString(startupData.get("mapsLastUpdated"));
				cal.add(Calendar.HOUR,-1);
				cv.put("mapsLastUpdated", TTCalendarUtilKt.toServiceString(cal));
			} else
				cv.put("mapsLastUpdated", "2000-01-01T00:00:00+00:00");
			if(startupData.containsKey("locationsLastUpdated")) {
				Calendar cal = DateHelper.getCalFromString(startupData.get("locationsLastUpdated"));
				cal.add(Calendar.HOUR,-1);
				cv.put("locationsLastUpdated", TTCalendarUtilKt.toServiceString(cal));
			} else
				cv.put("locationsLastUpdated", "2000-01-01T00:00:00+00:00");
			if(startupData.containsKey("pocketGuideLastUpdated")) {
				Calendar cal = DateHelper.getCalFromString(startupData.get("pocketGuideLastUpdated"));
				cal.add(Calendar.HOUR,-1);
				cv.put("pocketGuideLastUpdated", TTCalendarUtilKt.toServiceString(cal));
			} else
				cv.put("pocketGuideLastUpdated", "2000-01-01T00:00:00+00:00");
			if(startupData.containsKey("resourcesLastUpdated")) {
				Calendar cal = DateHelper.getCalFromString(startupData.get("resourcesLastUpdated"));
				cal.add(Calendar.HOUR,-1);
				cv.put("resourcesLastUpdated", TTCalendarUtilKt.toServiceString(cal));
			} else
				cv.put("resourcesLastUpdated", "2000-01-01T00:00:00+00:00");
		}
		// If the profile has no startupData row, nothing is updated.
		database.update("startupData", cv,"profileid = ?",new String[]{profileId});

	}
}
