package com.pelnobex.campusm.util;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.councilm.object.LocationBeacon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;
import org.jetbrains.annotations.Nullable;

public class DataHelper{

    private static Context appContext;

    private SQLiteDatabase database;

    private SQLiteStatement hpNewsInsertStatement;
    private SQLiteStatement pgItemInsert;
    private SQLiteStatement mapInsert;

    public void deleteCalItems(Collection<String> calNames, Calendar calMin, Calendar calMax){
        // All per-calendar deletes commit together. Any exception skips setTransactionSuccessful,
        // so endTransaction rolls back every delete made so far, and the error is only logged.
        database.beginTransaction();
        try{
            for(String calName : calNames){
                // The profile name is bound as an argument, while the bounds are inlined as epoch
                // milliseconds. An item is deleted only if it lies wholly inside [calMin, calMax];
                // one that straddles either edge is kept.
                String where = "calendarName = ? AND start >= " + calMin.getTimeInMillis() + " AND end <=" + calMax.getTimeInMillis();
                String[] whereArgs = new String[] { calName };
                database.delete("calendaritems",where,whereArgs);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Dbg.e("DataHelper : deleteCalItems : ",e.getMessage()+"");
        }finally{
            database.endTransaction();
        }
    }

    public void deleteCalendarData(){
        // This wipes the calendar tables for every profile; none of the deletes is filtered.
        database.delete("calendar", null, null);
        database.delete("calendaritems", null, null);
        database.delete("calendaritemslud", null, null);
    }

    public void deleteCalendarItemData(){
        database.delete("calendaritems", null, null);
        database.delete("calendaritemslud", null, null);
    }

    public void deleteInsightWithId(long id){
        database.delete("insightrecords", "id = ?", new String[] { String.valueOf(id) });
    }


    public void deleteLastUpdateTable(String profileID){
        database.delete("predownload", "profileid = ?", new String[] { profileID });
    }

    public void deleteLocationData(String profileID){

        // Maps
        database.delete("maps", "profileid = ?", new String[] { profileID });

        // Categories
        database.delete("categories", "profileid = ?", new String[] { profileID });
        database.delete("catlud", "profileid = ?", new String[] { profileID });

        // Positions
        database.delete("positions", "profileid = ?", new String[] { profileID });

    }

    /**
     * The category argument is matched against mapCode and the location argument against locCode.
     */
    public void deleteMapCatLoc(String profileID,String profileCategory, String profileLocation){

            // Positions
            database.delete("positions", "profileid = ? AND mapCode = ? AND locCode = ?", new String[] { profileID,profileCategory,profileLocation});

    }

    public void deleteModuleSetting(String profileId, String moduleList,String passSetting){
        ArrayList<Integer> stringList = new ArrayList<Integer>();
        // DELETE FOR SETTING IN MODULE ENTITY
        String entitymodule ="ModuleSetting";
        String entitymodulesetting ="Setting";
        String whereClause = "profileId =? AND "+ "_key" +"=?";
        String[] whereArgs = new String[] {String.valueOf(profileId),moduleList};
        // This collects the ids of every ModuleSetting row for this profile and key. Those ids
        // link to Setting rows through _fkid.
        Cursor cursor = database.query(entitymodule, new String[] {"id", "profileId", "_key"}, whereClause, whereArgs, null, null, null,null);
        if (cursor.moveToFirst()){
          do {
              stringList.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        Iterator<Integer> iterator = stringList.iterator();
        while(iterator.hasNext()){
          String id = String.valueOf(iterator.next());
          String whereClause2 = "_fkid=? AND " + "_key" +"=?";
          String[] whereArgs2 = new String[]{id, passSetting};
          // Only the Setting rows carrying passSetting under each matched module id are removed.
          // The ModuleSetting rows themselves stay.
          database.delete(entitymodulesetting, whereClause2, whereArgs2);
        }
    }

    public void deletePGData(String profileID){

        // PG Data
        database.delete("pgitems", "profileid = ?", new String[] { profileID });
        database.delete("pgcontent", "profileid = ?", new String[] { profileID });
        database.delete("pgsearchcontent", "profileid = ?", new String[] { profileID });
        database.delete("pgcontentjs", "profileid = ?", new String[] { profileID });
        database.delete("pgjs", "profileid = ?", new String[] { profileID });
        database.delete("pgcss", "profileid = ?", new String[] { profileID });
        database.delete("pgdev", "profileid = ?", new String[] { profileID });

    }

    public void deleteProductsData(){
        try{
            // Failures are logged and swallowed, so callers cannot tell whether the table was
            // cleared.
            database.delete("iaap_product_details", null, null);
        }catch (Exception e){
            Dbg.e("DataHelper : deleteProductsData : ",""+e.getMessage());
        }
    }

    public void deleteProfileModuleSetting(String profileId){
      String whereClauseOne = "profileId=?";
      String whereClauseTwo = "profileId=?";
      String[] whereArgs = new String[]{profileId};
      // This clears both tables for the profile, not just the settings of one module.
      database.delete("ModuleSetting",whereClauseOne, whereArgs);
      database.delete("Setting",whereClauseTwo, whereArgs);
    }

    public void deleteTileComponentsData(){
        try{
            database.delete("tilecomponents", null, null);
        }catch (Exception e){
            Dbg.e("DataHelper : deleteTileComponentsData : ",""+e.getMessage());
        }
    }

    /**
     * This is synchronized, unlike most of the other methods here, so it is serialised only
     * against the class's other synchronized methods.
     */
    public synchronized void deleteTutorialDataByTutorialRootPGCode(String tutorialRootPGCode)
    {
        database.delete("tutorialtable", "tutorialrootcode = ?", new String[] { tutorialRootPGCode });
    }

    public void deleteValidValueTable(){
        database.delete("validvalues", null, null);
    }

    public void deleteWSSearchSuggestions(String profileID){
        database.delete("wsSearchSuggestions", "profileid = ?", new String[] { profileID });
    }

    /**
     * Existence is decided by getCat, so a category is found only within the given map for that
     * profile.
     */
    public boolean doesCategoryExist(String profileID, String categoryID, String mapID) {
        Object cat = this.getCat(profileID, categoryID, mapID);
        return cat != null;
    }

    public ArrayList<HashMap<String, String>> getActiveTimetableItems() {
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        long now = System.currentTimeMillis();
        long startPadding = 0;
        long endPadding = 0;
        cmApp app = (cmApp)appContext.getApplicationContext();
        if(app.defaults.containsKey("attendanceStartPadding")) {
            try {
                // The padding values are read in seconds and converted to milliseconds. Only the
                // start key is checked for presence. If the end key is absent or unparsable, the
                // exception leaves endPadding at 0, though startPadding may already have been set.
                startPadding = Long.parseLong(app.defaults.getProperty(
                        "attendanceStartPadding")) * 1000;
                endPadding = Long.parseLong(app.defaults.getProperty("attendanceEndPadding")) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The window is widened on both sides. An item matches while start <= now + startPadding
        // and end >= now - endPadding. For example, a startPadding of 600 s lets an item starting
        // ten minutes from now count as active.
        String[] args = new String[] { // Now + padding => now - padding
                String.valueOf(now + startPadding),
                String.valueOf(now - endPadding),
                "false", // !attendanceExclude
        };

        // Rows with a NULL attendanceExclude are treated like "false", so items that never set the
        // flag are still included.
        Cursor c = database.query("calendaritems", null,  "start <= ? AND end >= ? AND (attendanceExclude = ? OR attendanceExclude IS NULL)", args, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()) {

                HashMap<String, String> item = new HashMap<String, String>();
                // Each row becomes a map with one entry per column, keyed by column name, and
                // every value is read as a string.
                for (String col : c.getColumnNames()) {
                    item.put(col, c.getString(c.getColumnIndex(col)));
                }

                results.add(item);

                c.moveToNext();
            }
        }

        c.close();

        return results;
    }

    public ArrayList<Object> getAdvertItems(String profileID) {

        ArrayList<Object> items = new ArrayList();

        String[] columns = { "profileid", "advertCode", "description", "advertURL", "imageURL", "pocketGuide", "displayDuration", "menuRefCode", "menuCode", "pgCode", "itemorder" };

        Cursor c = database.query("advertsitems", columns, "profileid = ?", new String[] { profileID }, null, null, "itemorder");

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> item = new HashMap<String, String>();

                item.put("profileid", c.getString(0));
                item.put("advertCode", c.getString(1));
                item.put("altText", c.getString(2));
                item.put("advertURL", c.getString(3));
                item.put("imageURL", c.getString(4));
                item.put("pocketGuide", c.getString(5));
                item.put("displayDuration", c.getString(6));
                item.put("menuRefCode", c.getString(7));
                item.put("menuCode", c.getString(8));
                item.put("pgCode", c.getString(9));
                item.put("order", c.getString(10));

                items.add(item);

            } while (c.moveToNext());
        }

        if (!c.isClosed()) c.close();

        return items;

    }

    public Alert getAlert(String code) {

        if (code != null) {
            // This throws IndexOutOfBoundsException when no alert has this code, because get(0) is
            // called on an empty list. Null is returned only for a null code.
            return this.getAlerts(code).get(0);
        }

        return null;

    }

    public Alert getAlertByTitle(String title) {
        if (title != null) {
            String whereClause = "_message = ?";
            String[] whereArgs = new String[] { title };
            // Newest first, so when several alerts share a message, the most recent one is
            // returned.
            Cursor c = database.query("userAlerts", null, whereClause, whereArgs, null, null, "_date DESC");
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    Alert al = new Alert(c);
                    c.close();
                    return al;
                }
            }
            c.close();
        }

        return null;
    }

    public int getAlertCount(boolean onlyUnread) {

        String selection = null;
        String[] selectionArgs = null;
        if(onlyUnread) {
            selection = "_read = ?";
            // Unread is stored as 0 in _read and compared as the string "0".
            selectionArgs = new String[]{"0"};
        }
        Cursor c = database.query("userAlerts", null, selection, selectionArgs, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public ArrayList<Alert> getAlerts(String code) {

        ArrayList<Alert> items = new ArrayList();

        String whereClause = null;
        String[] whereArgs = null;
        // A null code means no filter, so every alert is returned in whatever order the database
        // yields.
        if(code != null) {
            whereClause = "_code = ?";
            whereArgs = new String[] { code };
        }

        String ORDER_BY = null;

        Cursor c = database.query("userAlerts", null, whereClause, whereArgs, null, null, ORDER_BY);

        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                items.add(new Alert(c));

                c.moveToNext();
            }
        }

        c.close();

        return items;

    }

    public ArrayList<Object> getAllCats(String profileID) {
        ArrayList<Object> items = new ArrayList();

        String[] columns = { "code", "desc", "img", "mapCode", "itemorder", "realTimeData", "realTimeServiceName" };
        Cursor c = database.query("categories", columns, "profileid = ?", new String[] { profileID }, null, null, "itemorder");
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("code", c.getString(0));
                item.put("desc", c.getString(1));
                item.put("img", c.getString(2));
                item.put("mapCode", c.getString(3));
                item.put("order", c.getString(4));
                item.put("realTimeData", c.getString(5));
                item.put("realTimeServiceName", c.getString(6));
                items.add(item);
            } while (c.moveToNext());
        }

        if (!c.isClosed()) c.close();

        return items;
    }

    public ArrayList<HashMap<String, String>> getAllPositionsWithBeacons(String profileid) {

        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        // Positions qualify only with a non-empty UUID and both major and minor present, so rows
        // with partial beacon data are skipped.
        String whereClause = "beaconUdid NOT NULL AND beaconUdid != '' AND beaconMajor NOT NULL AND beaconMinor NOT NULL AND profileid = ?";
        String[] whereArgs = new String[] { profileid };

        Cursor c = database.query("positions", null, whereClause, whereArgs, null, null, "itemorder");

        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                HashMap<String, String> map = new HashMap<String, String>();

                // This relies on the first column of "positions" being the position code, since
                // the query selects all columns.
                map.put("posCode", c.getString(0));
                map.put("uuid", c.getString(c.getColumnIndex("beaconUdid")));
                map.put("major", c.getString(c.getColumnIndex("beaconMajor")));
                map.put("minor", c.getString(c.getColumnIndex("beaconMinor")));

                results.add(map);

                c.moveToNext();

            }
        }

        if (!c.isClosed()) c.close();

        return results;

    }

    public String getAllWSSuggestions() {
        Cursor c = database.query("wsSearchSuggestions", new String[] {
                "profileid",
                "menucode",
                "text"
        }, null, null, null, null, "profileid, menucode");

        // The result is plain CSV-like text with one line per suggestion: profileid,menucode,text.
        // Values are not escaped, so commas or newlines inside the text break the format. An empty
        // table yields "".
        String str = "";

        if (c.moveToFirst()) {
            do {
                str += c.getString(0) + ","; //profileid
                str += c.getString(1) + ","; //menucode
                str += c.getString(2) + "\n"; //text

            } while (c.moveToNext());

        }

        if (!c.isClosed()){
            c.close();
        }

        return str;
    }

    public synchronized AttendanceAutoCheckInPreference getAttendanceAutoCheckInPreference(String profileId) {
        Cursor c = database.query("attendanceAutoCheckIn", null, "profileId = ?", new String[]{profileId}, null, null, null);
        AttendanceAutoCheckInPreference pref = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            pref = new AttendanceAutoCheckInPreference(c);
        }
        c.close();
        return pref;
    }

    public AttendanceCheckin getAttendanceCheckinItems(long id, String eventRef) {

        // Only the first row matching both the reference id and the event reference is turned into
        // an item; any further matches are ignored.
        Cursor c = database.query("attendanceCheckin", new String[] {
                "id",
                "_refID",
                "checkInId",
                "customerLocationReference",
                "dateRecorded",
                "deviceTime",
                "eventDescription",
                "eventEndDate",
                "eventReference",
                "eventStartDate",
                "isCheckOut",
                "orgCode",
                "personId",
                "positionDescription",
                "positionId",
                "typeOfCheckIn",
                "typeOfCheckInDescription"

        }, "_refID=? AND eventReference=?",
                new String[] { String.valueOf(id), eventRef }, null, null, null, null);

        AttendanceCheckin item = null;
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                item = new AttendanceCheckin(c);
                c.moveToNext();
            }
        }

        return item;
    }

    public AttendanceQueueItem getAttendanceQueueItem(String profileID, String eventID) {
        Cursor c = database.query("uploadAttendance", null, "_profileId = ? AND _eventId =?", new String[] { profileID, eventID }, null, null, null);
        AttendanceQueueItem item = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            item = new AttendanceQueueItem(c);
        }
        c.close();
        return item;
    }

    public ArrayList<AttendanceQueueItem> getAttendanceQueueItems(boolean pendingOnly) {

        ArrayList<AttendanceQueueItem> items = new ArrayList();

        String selection = null;
        String[] selectionArgs = null;
        if(pendingOnly) {
            selection = "_uploadedStatus = ?";
            selectionArgs = new String[]{"0"};
        }
        // Ordered by event start so that queued items come out oldest event first.
        Cursor c = database.query("uploadAttendance", null, selection, selectionArgs, null, null, "_eventStart");
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                AttendanceQueueItem item = new AttendanceQueueItem(c);
                items.add(item);
                c.moveToNext();
            }
        }

        c.close();
        return items;
    }

    public AttendanceCheckinRef getAttendanceRef(String profileId){
        Cursor ref_c = database.query("attendanceCheckinRef", new String[] {
                "id",
                "_profileID",
                "_lastUpdate",
        }, "_profileID = ?", new String[] { String.valueOf(profileId) }, null, null, null, null);

        AttendanceCheckinRef ref = null;
        if (ref_c.moveToFirst()) {
            if (!ref_c.isAfterLast()) {
                ref = new AttendanceCheckinRef(ref_c);
                ref_c.moveToNext();
            }
        }
        if (ref != null) {
            long id = ref.getId();
            // This uses the one-argument overload to load all check-ins belonging to this
            // reference. It runs only when a reference row exists, so a missing reference returns
            // null rather than an empty holder.
            ArrayList<AttendanceCheckin> items = getAttendanceCheckinItems(id);
            ref.setCheckins(items);
        }
        return ref;
    }

    public ArrayList<AttendanceQueueItem> getAttendanceUploadQueue() {
        ArrayList<AttendanceQueueItem> items = new ArrayList();

        // Only pending uploads that also have an entry in uploadQueue are returned. If a pending
        // row has several queue entries, it appears once per entry.
        Cursor c = database.rawQuery(
                "SELECT q.* FROM uploadAttendance as q JOIN uploadQueue AS i ON i._queueId = q._id WHERE q._uploadedStatus = 0 ",
                null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                AttendanceQueueItem item = new AttendanceQueueItem(c);
                items.add(item);

                c.moveToNext();
            }
        }

        c.close();

        return items;
    }

    public ArrayList<String> getBeaconID(String profileId, String beaconUDID, String beaconMajor, String beaconMinor) {
        ArrayList<String> items = new ArrayList();
        String selection = "beaconUdid = ?" +
                " AND beaconMajor = ?" +
                " AND beaconMinor = ?" +
                " AND profileid = ?";
        // The UUID, major and minor are upper-cased with a fixed locale, so matching depends on
        // the stored values also being upper case. The profile id is compared exactly as given.
        String[] selectionArgs = new String[] { beaconUDID.toUpperCase(Locale.UK), beaconMajor.toUpperCase(Locale.UK), beaconMinor.toUpperCase(Locale.UK), profileId };

        Cursor c = database.query("beaconID", null, selection, selectionArgs, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                items.add(c.getString(c.getColumnIndex("_beaconID")));
                c.moveToNext();
            }
        }
        c.close();
        return items;
    }

    public ArrayList<LocationBeacon> getBeacons(String profileId, String beaconUDID, String beaconMajor, String beaconMinor) {

        ArrayList<LocationBeacon> items = new ArrayList();

        String selection = "beaconUdid = ?" +
                " AND beaconMajor = ?" +
                " AND beaconMinor = ?" +
                " AND profileid = ?";
        // This uses the same upper-case normalisation as getBeaconID so that both lookups match
        // the same rows.
        String[] selectionArgs = new String[] { beaconUDID.toUpperCase(Locale.UK), beaconMajor.toUpperCase(Locale.UK), beaconMinor.toUpperCase(Locale.UK), profileId };

        Cursor c = database.query("positions", null, selection, selectionArgs, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                LocationBeacon l = new LocationBeacon(c);
                items.add(l);
                c.moveToNext();
            }
        }

        c.close();

        return items;

    }

    public CalendarItem getCalendarItem(int id){
        String whereClause = "id = ?";
        String[] whereArgs = new String[] { String.valueOf(id) };
        Cursor c = database.query("calendaritems",null,whereClause,whereArgs,null,null,null);
        CalendarItem calItem = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            calItem = new CalendarItem(c);
        }
        c.close();
        return calItem;
    }

    public CalendarItem getCalendarItemFromEventRef(String eventRef){
      String whereClause = "eventRef = ?";
      String[] whereArgs = new String[] { eventRef };
      Cursor c = database.query("calendaritems", null, whereClause, whereArgs, null, null, null);
      CalendarItem calItem = null;
      if (c.getCount() > 0) {
          c.moveToFirst();
          calItem = new CalendarItem(c);
      }
        c.close();
        return calItem;


    }

    public Collection<CalendarItem> getCalendarItems(){
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        Cursor c = database.query("calendaritems", null, null, null, null, null, "itemorder");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                CalendarItem calItem = new CalendarItem(c);
                Calendar cal = calItem.getCalDate();
                // Items whose date cannot be resolved to a Calendar are left out of the result.
                if(cal != null) {
                    items.add(calItem);
                }
                c.moveToNext();
            }
        }

        if(!c.isClosed()) c.close();

        return items;

    }

    public ArrayList<CalendarItem> getCalendarItemsForDate(long startDate, long endDate, String[] calNames){

        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        // No calendar names means nothing can match, so the query is skipped entirely.
        if(calNames == null || calNames.length == 0){
            return items;
        }

        // The argument order must follow the placeholders: the start bound, the end bound, then
        // one name per calendar in array order.
        ArrayList<String> whereArgs = new ArrayList<String>();
        whereArgs.add(String.valueOf(startDate));
        whereArgs.add(String.valueOf(endDate));

        int cnt = 0;
        String where = "";
        // This builds "calendarName = ? OR calendarName = ? ...", wrapped in parentheses below so
        // that the OR does not escape the date range.
        for(String calName : calNames){
            String add = "";
            if(cnt > 0){
                add += " OR ";
            }
            where += add + "calendarName = ?";
            whereArgs.add(String.valueOf(calName));
            cnt++;
        }

        if(! where.equals("")){
            where = "start >= ? AND start <= ? AND (" + where + ")";
        }else{
            where = "start >= ? AND start <= ?";
        }
        String order = "start ASC, itemorder ASC";

        Cursor c = database.query("calendaritems",null,where,whereArgs.toArray(new String[0]),null,null,order);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                CalendarItem calItem = new CalendarItem(c);
                items.add(calItem);
                c.moveToNext();
            }
        }

        if(!c.isClosed()) c.close();

        return items;

    }

    public ArrayList<CalendarRootPageData> getCalendarRootData(String profileID){

        ArrayList<CalendarRootPageData> pages = new ArrayList<CalendarRootPageData>();

        Cursor c = database.query("calendar", new String[] { "orderID", "desc", "calType", "profileId" }, "profileId = ?", new String[] { profileID }, null, null, "orderID");

        if (c.moveToFirst()) {
            do {
                CalendarRootPageData calData = new CalendarRootPageData();
                // profileId is selected but not copied onto the page data; only order, description
                // and type are set.
                calData.setOrder(c.getString(0));
                calData.setDesc(c.getString(1));
                calData.setCalType(c.getString(2));
                pages.add(calData);
            } while (c.moveToNext());
        }

        if(!c.isClosed()) c.close();

        return pages;

    }

    @Nullable
    public Object getCat(String profileID, String code, String mapID) {
        // This is a linear scan over the categories of one map. The first entry whose "code"
        // equals the given code wins.
        ArrayList<Object> cats = this.getCats(profileID, mapID);
        for (Object o : cats) {
            HashMap<String, String> c = (HashMap<String, String>) o;
            if (c.containsKey("code")) {
                // The search code is compared against the stored value, so a stored null code
                // would throw here.
                if (c.get("code").equals(code)) {
                    return o;
                }
            }
        }

        return null;
    }

}
