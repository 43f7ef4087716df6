package com.pelnobex.campusm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.councilm.object.ReportItCategory;
import com.pelnobex.councilm.object.StartupFlow;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DataHelper {
  private SQLiteDatabase database;

  /**
   * Returns one string map per row of the maps table, in itemorder order; the list is empty when
   * nothing matches.
   */
  public ArrayList<Object> getMaps(String profileid,String groups){
    ArrayList<Object> arl = new ArrayList<Object>();
    Cursor cursor;
    String[] whereArgs = new String[] { profileid };
    String whereClause = "profileid = ?";
    // When groups is given, it is matched against the code column, so at most the map with that
    // code is returned for the profile.
    if(groups != null){
      whereArgs = new String[] { profileid , groups };
      whereClause = "profileid = ? AND code = ?";
    }

    // Invoke query against database
    cursor = database.query(
        "maps",
        new String[] { "code", "desc", "img", "tlLat","tlLong","brLat","brLong","upd","itemorder","hidecampusmap"},
        whereClause,
        whereArgs,
        null,
        null,
        "itemorder");

    // Move query cursor to the first position
    if (cursor.moveToFirst()) {
      do {
        HashMap<String,String> row = new HashMap<String,String>();
        row.put("code", cursor.getString(0));
        row.put("desc", cursor.getString(1));
        row.put("img", cursor.getString(2));
        row.put("tlLat", cursor.getString(3));
        row.put("tlLong", cursor.getString(4));
        row.put("brLat", cursor.getString(5));
        row.put("brLong", cursor.getString(6));
        row.put("upd", cursor.getString(7));
        // The itemorder column is stored under the key "order", not "itemorder"; readers of this
        // map must use "order".
        row.put("order", cursor.getString(8));
        // getLong returns 0 for a NULL column, so a missing flag comes out as "0" instead of null.
        row.put("hidecampusmap", cursor.getLong(9) + "");
        arl.add(row);
      } while (cursor.moveToNext());
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return arl;
  }
  /**
   * Performs a database query to return PG items
   * @param itemNo
   * @param profileid
   * @param searchTerm
   */
  public ArrayList<Object> getPGItemsFromItemNo(String itemNo, String profileid, String searchTerm){
    ArrayList<Object> arl = new ArrayList<Object>();
    Cursor cursor;

    // Sanitise the searchTerm
    searchTerm = sanitiseKeywords(searchTerm);

    // Set whereArgs/Clause based on if search term is present
    String[] whereArgs = null;
    String whereClause = "";

    if(searchTerm != null){
      // The term is wrapped in % wildcards, so it matches anywhere inside desc.
      whereArgs = new String[] { itemNo , profileid, "%"+searchTerm+"%" };
      whereClause = "itemNo = ? AND profileid = ? AND desc LIKE ?";
    }else{
      whereArgs = new String[] { itemNo, profileid };
      whereClause = "itemNo = ? AND profileid = ?";
    }

    // Invoke query against database
    cursor = database.query(
        "pgitems",
        new String[] { "desc", "itemNo","menuCode","type","stylesheet","url","parentItemNo"},
        whereClause,
        whereArgs,
        null,
        null,
        "itemorder");

    // Move query cursor to the first position
    if (cursor.moveToFirst()) {
      do {
        HashMap<String,String> row = new HashMap<String,String>();
        row.put("desc", cursor.getString(0));
        row.put("itemNo", cursor.getString(1));
        row.put("menuCode", cursor.getString(2));
        row.put("type", cursor.getString(3));
        row.put("stylesheet", cursor.getString(4));
        row.put("url", cursor.getString(5));
        row.put("parentItemNo", cursor.getString(6));
        arl.add(row);
      } while (cursor.moveToNext());
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return arl;
  }
  /**
   * Performs a database query to return PG items
   * @param parentItemNo
   * @param profileid
   * @param searchTerm
   */
  public ArrayList<Object> getPGItemsFromParentItemNo(String parentItemNo, String profileid, String searchTerm){
    ArrayList<Object> arl = new ArrayList<Object>();
    Cursor cursor;

    // Sanitise the searchTerm
    searchTerm = sanitiseKeywords(searchTerm);

    // Set whereArgs/Clause based on if search term is present
    String[] whereArgs = new String[] { parentItemNo, profileid };
    String whereClause = "parentItemNo = ? AND profileid = ?";

    // As in getPGItemsFromItemNo, a null sanitised term means no desc filter.
    if(searchTerm != null){
      whereArgs = new String[] { parentItemNo , profileid, "%"+searchTerm+"%" };
      whereClause = "parentItemNo = ? AND profileid = ? AND desc LIKE ?";
    }

    // Invoke query against database
    cursor = database.query(
        "pgitems",
        new String[] { "desc", "itemNo","menuCode","type","stylesheet","url","parentItemNo"},
        whereClause,
        whereArgs,
        null,
        null,
        "itemorder");

    // Move query cursor to the first position
    if (cursor.moveToFirst()) {
      do {
        HashMap<String,String> row = new HashMap<String,String>();
        row.put("desc", cursor.getString(0));
        row.put("itemNo", cursor.getString(1));
        row.put("menuCode", cursor.getString(2));
        row.put("type", cursor.getString(3));
        row.put("stylesheet", cursor.getString(4));
        row.put("url", cursor.getString(5));
        row.put("parentItemNo", cursor.getString(6));
        arl.add(row);
      } while (cursor.moveToNext());
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return arl;
  }
  /**
   * Gets the startup flows from the database
   * @param profileId
   * @param componentName
   */
  public ArrayList<StartupFlow> getStartupFlows(String profileId, String componentName){
    ArrayList<StartupFlow> flows = new ArrayList<StartupFlow>();
    // When profileId is null, the selection stays null and flows for every profile are returned.
    // componentName is ignored unless profileId is also given.
    String whereClause = null;
    String[] whereArgs = null;
    if(componentName != null && profileId != null){
      whereClause = "profileId = ? AND nativeComponent = ?";
      whereArgs = new String[]{profileId,componentName};
    }else if (profileId != null){
      whereClause = "profileId = ?";
      whereArgs = new String[]{profileId};
    }
    // With no columns listed, every column is returned in table order. The getString and getInt
    // indices below depend on that order, with flowId first and profileId eighth.
    Cursor cursor = database.query("startupFlows",
                                      null, // all the columns
                                      whereClause, // selection
                                      whereArgs, // the where clause array
                                      null, // grouping
                                      null, // having
                                      "sortOrder ASC"); // ordering
    if(cursor.getCount() > 0){
      cursor.moveToFirst();
      while(cursor.isAfterLast() == false){
        ContentValues contentValues = new ContentValues();
        contentValues.put("flowId", cursor.getString(0));
        contentValues.put("nativeComponent", cursor.getString(1));
        contentValues.put("sortOrder", cursor.getInt(2));
        contentValues.put("stepDescription", cursor.getString(3));
        contentValues.put("stepPrompt", cursor.getString(4));
        contentValues.put("menuDescription", cursor.getString(5));
        contentValues.put("useOnStartUp", cursor.getString(6));
        contentValues.put("profileId", cursor.getString(7));
        StartupFlow flow = new StartupFlow(contentValues);
        // Strings and services are loaded with separate queries for each flow while this cursor is
        // still open, so the cost grows with the number of flows.
        flow.setFlowStrings(getFlowStrings(flow.getFlowId()));
        flow.setFlowServices(getFlowServices(flow.getFlowId()));
        flows.add(flow);
        cursor.moveToNext();
      }
    }
    cursor.close();
    return flows;
  }
  /**
   * Searches the positions of a profile for the given term
   * @param posCode
   * @param profileid
   * @param mapCode
   * @param showOnMap
   */
  public ArrayList<Object> searchPositionByProfileId(String posCode, String profileid, String mapCode, boolean showOnMap){
    ArrayList<Object> arl = new ArrayList<Object>();
    Cursor cursor;
    String whereClause = "";
    String orderBy = "itemorder";

    // Set whereArgs/Clause based on if map code is present
    String[] whereArgs;

    // An empty map code is treated like a missing one here, so no mapCode filter is added, but the
    // ordering below still switches to category order for it.
    if(mapCode != null && !mapCode.equals("")){
      if(showOnMap){
        // The same term is matched with LIKE against eleven text columns, so whereArgs must hold
        // exactly one "%term%" entry per "like ?" placeholder, after the leading equality
        // arguments. Adding or removing a column means changing both the clause and the array in
        // step.
        whereClause = "profileid = ?" + " AND showOnMap = ?" + " AND mapCode = ?" + " AND ((desc like ?)" + " OR (locCatDesc like ?)" + " OR (note like ?)" + " OR (postCode like ?)" + " OR (county like ?)" + " OR (town like ?)" + " OR (district like ?)" + " OR (streetName like ?)" + " OR (houseName like ?)"
        		+ " OR (flat like ?)" + " OR (locRef like ?))";
        // showOnMap is compared as the string "1", so only rows stored with that value match when
        // the flag is set.
        whereArgs = new String[] { profileid, "1", mapCode, "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%"
        		,"%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%" };
      }else{
        whereClause = "profileid = ?" + " AND mapCode = ?" + " AND ((desc like ?)" + " OR (locCatDesc like ?)" + " OR (note like ?)" + " OR (postCode like ?)" + " OR (county like ?)" + " OR (town like ?)" + " OR (district like ?)" + " OR (streetName like ?)" + " OR (houseName like ?)"
        		+ " OR (flat like ?)" + " OR (locRef like ?))";
        whereArgs = new String[] { profileid, mapCode, "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%",
        				"%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%" };
      }
    }else if(showOnMap){
      whereClause = "profileid = ?" + " AND showOnMap = ?" + " AND ((desc like ?)" + " OR (locCatDesc like ?)" + " OR (note like ?)" + " OR (postCode like ?)" + " OR (county like ?)" + " OR (town like ?)" + " OR (district like ?)" + " OR (streetName like ?)" + " OR (houseName like ?)"
      		+ " OR (flat like ?)" + " OR (locRef like ?))";
      whereArgs = new String[] { profileid, "1", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%",
      			"%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%" };
    }else{
      // With neither a map code nor the showOnMap flag, only the profile restricts the search; the
      // term is still wrapped as "%term%", so "lib" also matches "Library".
      whereClause = "profileid = ?" + " AND ((desc like ?)" + " OR (locCatDesc like ?)" + " OR (note like ?)" + " OR (postCode like ?)" + " OR (county like ?)" + " OR (town like ?)" + " OR (district like ?)" + " OR (streetName like ?)" + " OR (houseName like ?)" + " OR (flat like ?)" + " OR (locRef like ?))";
      whereArgs = new String[] { profileid, "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%",
    		  "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%", "%"+posCode+"%" };
    }
    // Any map code, even an empty one, sorts by category first
    if(mapCode != null){
      orderBy = "locCatDesc, itemorder";
    }


    // Invoke query against database
    cursor = database.query(
        "positions",
        new String[] { "posCode", "desc", "note", "img", "mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode","imgIcon"},
        whereClause,
        whereArgs,
        null,
        null,
        orderBy);

    // Iterate over the results
    while (cursor.moveToNext()) {
      HashMap<String,String> row = new HashMap<String,String>();
      row.put("posCode", cursor.getString(0));
      row.put("desc", cursor.getString(1));
      row.put("note", cursor.getString(2));
      row.put("img", cursor.getString(3));
      row.put("mapCode", cursor.getString(4));
      row.put("locCatDesc", cursor.getString(5));
      row.put("locCode", cursor.getString(6));
      row.put("locRef", cursor.getString(7));
      row.put("latitude", cursor.getString(8));
      row.put("longitude", cursor.getString(9));
      row.put("itemorder", cursor.getString(10));
      row.put("houseName", cursor.getString(11));
      row.put("houseNo", cursor.getString(12));
      row.put("flat", cursor.getString(13));
      row.put("streetName", cursor.getString(14));
      row.put("town", cursor.getString(15));
      row.put("district", cursor.getString(16));
      row.put("county", cursor.getString(17));
      row.put("postCode", cursor.getString(18));
      row.put("imgIcon", cursor.getString(19));
      arl.add(row);
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return arl;
  }
  /**
   * Removes all menu items for a certain profile
   * @param profileId
   */
  public void removeMenuItems(String profileId){
    String whereClause = "profileid = ?";
    // Every menu item row for the profile is deleted; a profile with no rows is left unchanged.
    database.delete("menuitems", whereClause, new String[] { String.valueOf(profileId) });
  }
  /**
   * Gets an attendance queue item
   * @param id
   */
  public AttendanceQueueItem getAttendanceQueueItem(int id){
    String[] arr = new String[1];
    arr[0] = id+"";
    Cursor cursor = database.query("uploadAttendance",
        null, // all the columns
        "_id = ?", // selection
        arr, // the where clause array
        null, // grouping
        null, // having
        null); // ordering
    AttendanceQueueItem aqi = null;
    // Only the first matching row is read; null is returned when no row has this _id.
    if(cursor.getCount() > 0){
      //there is only ever 1
      cursor.moveToFirst();
      // The cursor is handed over while positioned on the row, so AttendanceQueueItem must read it
      // before close below.
      aqi = new AttendanceQueueItem(cursor);
    }
    cursor.close();
    return aqi;
  }
  /**
   * Gets the database string for the given string resource
   * @param ctx
   * @param defaultValueResourceId
   */
  public static String getDatabaseString(Context ctx, int defaultValueResourceId){
    // Resolves the resource to its default text first, then looks that text up as a database
    // string.
    return getDatabaseString(ctx.getString(defaultValueResourceId));
  }
  /**
   * Get the checkin locations from the db
   * @param _refID
   */
  public ArrayList<AttendanceCheckin> getAttendanceCheckinItems(long _refID){
    Cursor cursor = database.query("attendanceCheckin",
        new String[] { "id","_refID","checkInId","customerLocationReference",
                       "dateRecorded","deviceTime","eventDescription","eventEndDate",
                       "eventReference","eventStartDate","isCheckOut","orgCode",
                       "personId","positionDescription","positionId","typeOfCheckIn",
                       "typeOfCheckInDescription"}, // the columns
        "_refID=?", // selection
        new String[] { String.valueOf(_refID) }, // the where clause array
        null, // grouping
        null, // having
        null, // ordering
        null); // limit
    // Put them all in an arraylist
    ArrayList<AttendanceCheckin> arlAttendanceCheckinItems = new ArrayList<AttendanceCheckin>();
    // Rows are returned in storage order, since no ordering is given.
    if(cursor.moveToFirst()){
      while(cursor.isAfterLast() == false){
        arlAttendanceCheckinItems.add(new AttendanceCheckin(cursor));
        cursor.moveToNext();
      }
    }
    // close the cursor
    cursor.close();
    // return the arraylist
    return arlAttendanceCheckinItems;
  }
  public static String getATMString(String sDefaultString, CalendarItem calendarItem, cmApp app){
    String sATMString = getDatabaseString(sDefaultString);
    // A null template from getDatabaseString, or a null item, returns the template unchanged with
    // no substitution.
    if(sATMString != null && calendarItem != null){
      // className
      if(sATMString.contains("{className}")){
        // Each placeholder is replaced everywhere it appears; the contains checks only skip the
        // work when it is absent.
        sATMString = sATMString.replace("{className}", calendarItem.getDesc1());
      }
      // start time
      if(sATMString.contains("{startTime}")){
        sATMString = replaceWithFormattedTime("{startTime}",calendarItem.getStart(),sATMString, app);
      }
      // end time
      if(sATMString.contains("{endTime}")){
        sATMString = replaceWithFormattedTime("{endTime}",calendarItem.getEnd(),sATMString, app);
      }
      // place
      if(sATMString.contains("{place}")){
        sATMString = sATMString.replace("{place}", calendarItem.getLocAdd1());
      }
    }
    return sATMString;
  }
  /**
   * Same placeholder substitution as the CalendarItem overload, but it reads the values from a map
   * of strings.
   */
  public static String getATMString(String sDefaultString, HashMap<String,String> hashmapCalendarItem, cmApp app){
    String sATMString = getDatabaseString(sDefaultString);
    if(sATMString != null && hashmapCalendarItem != null){
      // className
      if(sATMString.contains("{className}")){
        // The map keys "desc1", "start", "end" and "locAdd1" must match those used by whoever
        // built the map.
        sATMString = sATMString.replace("{className}", hashmapCalendarItem.get("desc1"));
      }
      // start time
      if(sATMString.contains("{startTime}")){
        // cast back to a date object
        Date dateStart = new Date(Long.parseLong(hashmapCalendarItem.get("start")));
        // The parameter is reused to hold the placeholder name that is passed on to
        // replaceWithFormattedTime.
        sDefaultString = "{startTime}";
        sATMString = replaceWithFormattedTime(sDefaultString,dateStart,sATMString, app);
      }
      // end time
      if(sATMString.contains("{endTime}")){
        // cast back to a date object
        Date dateEnd = new Date(Long.parseLong(hashmapCalendarItem.get("end")));
        sDefaultString = "{endTime}";
        sATMString = replaceWithFormattedTime(sDefaultString,dateEnd,sATMString, app);
      }
      // place
      if(sATMString.contains("{place}")){
        sATMString = sATMString.replace("{place}", hashmapCalendarItem.get("locAdd1"));
      }
    }
    return sATMString;
  }
  public ArrayList<ReportItCategory> getReportCategories(String profileid){
    // Delegates with -1 as the first argument.
    return getReportCategories(-1, profileid);
  }

  public ArrayList<Object> getPGItemsFromMenuCode(String menuCode, String profileId){
    // A null third argument is passed to the three-argument overload.
    return getPGItemsFromMenuCode(menuCode, profileId, null);
  }

  /**
   * Returns null when posCode is null or when neither the posCode nor the locRef lookup finds a
   * row. When several rows match, only the first is used.
   */
  public HashMap<String, String> getLocFromPosCode(String posCode, String profileid, String mapCode){
    if(posCode == null){
      return null;
    }
    HashMap<String,String> row = null;
    Cursor cursor = null;
    String whereClause = "posCode = ? and profileid = ? and mapCode = ?";
    String[] whereArgs = new String[] { posCode, profileid, mapCode };
    // Invoke query against database
    cursor = database.query(
        "positions",
        new String[] { "posCode", "desc", "note", "img", "mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode","imgIcon"},
        whereClause,
        whereArgs,
        null,
        null,
        null);

    // Move query cursor to the first position
    if(cursor.moveToFirst()){

      row = new HashMap<String,String>();
      row.put("posCode", cursor.getString(0));
      row.put("desc", cursor.getString(1));
      row.put("note", cursor.getString(2));
      row.put("img", cursor.getString(3));
      row.put("mapCode", cursor.getString(4));
      row.put("locCatDesc", cursor.getString(5));
      row.put("locCode", cursor.getString(6));
      row.put("locRef", cursor.getString(7));
      row.put("latitude", cursor.getString(8));
      row.put("longitude", cursor.getString(9));
      row.put("itemorder", cursor.getString(10));
      row.put("houseName", cursor.getString(11));
      row.put("houseNo", cursor.getString(12));
      row.put("flat", cursor.getString(13));
      row.put("streetName", cursor.getString(14));
      row.put("town", cursor.getString(15));
      row.put("district", cursor.getString(16));
      row.put("county", cursor.getString(17));
      row.put("postCode", cursor.getString(18));
      row.put("imgIcon", cursor.getString(19));
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    if(row != null){
      return row;
    }
    //must not of found it, try looking if by locRef
    whereClause = "locRef = ? and profileid = ? and mapCode = ?";
    whereArgs = new String[] { posCode, profileid, mapCode };
    // Invoke query against database
    cursor = database.query(
        "positions",
        new String[] { "posCode", "desc", "note", "img", "mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode"},
        whereClause,
        whereArgs,
        null,
        null,
        null);

    // Move query cursor to the first position
    if(cursor.moveToFirst()){

      row = new HashMap<String,String>();
      row.put("posCode", cursor.getString(0));
      row.put("desc", cursor.getString(1));
      row.put("note", cursor.getString(2));
      row.put("img", cursor.getString(3));
      row.put("mapCode", cursor.getString(4));
      row.put("locCatDesc", cursor.getString(5));
      row.put("locCode", cursor.getString(6));
      row.put("locRef", cursor.getString(7));
      row.put("latitude", cursor.getString(8));
      row.put("longitude", cursor.getString(9));
      row.put("itemorder", cursor.getString(10));
      row.put("houseName", cursor.getString(11));
      row.put("houseNo", cursor.getString(12));
      row.put("flat", cursor.getString(13));
      row.put("streetName", cursor.getString(14));
      row.put("town", cursor.getString(15));
      row.put("district", cursor.getString(16));
      row.put("county", cursor.getString(17));
      row.put("postCode", cursor.getString(18));
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return row;
  }

  /**
   * Same lookup as above, but the first query also requires locCode to match. The locRef fallback
   * drops the locCode condition, so it can return a row with a different locCode.
   */
  public HashMap<String,String> getLocFromPosCode(String posCode, String profileid , String mapCode, String locCode){
    if(posCode == null){
      return null;
    }
    HashMap<String,String> row = null;
    Cursor cursor = null;
    String whereClause = "posCode = ? and profileid = ? and mapCode = ? and locCode = ?";
    String[] whereArgs = new String[] { posCode, profileid, mapCode,locCode };
    // Invoke query against database
    cursor = database.query(
        "positions",
        new String[] { "posCode", "desc", "note", "img", "mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode","imgIcon"},
        whereClause,
        whereArgs,
        null,
        null,
        null);

    // Move query cursor to the first position
    if(cursor.moveToFirst()){

      row = new HashMap<String,String>();
      row.put("posCode", cursor.getString(0));
      row.put("desc", cursor.getString(1));
      row.put("note", cursor.getString(2));
      row.put("img", cursor.getString(3));
      row.put("mapCode", cursor.getString(4));
      row.put("locCatDesc", cursor.getString(5));
      row.put("locCode", cursor.getString(6));
      row.put("locRef", cursor.getString(7));
      row.put("latitude", cursor.getString(8));
      row.put("longitude", cursor.getString(9));
      row.put("itemorder", cursor.getString(10));
      row.put("houseName", cursor.getString(11));
      row.put("houseNo", cursor.getString(12));
      row.put("flat", cursor.getString(13));
      row.put("streetName", cursor.getString(14));
      row.put("town", cursor.getString(15));
      row.put("district", cursor.getString(16));
      row.put("county", cursor.getString(17));
      row.put("postCode", cursor.getString(18));
      row.put("imgIcon", cursor.getString(19));
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    if(row != null){
      return row;
    }
    //must not of found it, try looking if by locRef
    whereClause = "locRef = ? and profileid = ? and mapCode = ?";
    whereArgs = new String[] { posCode, profileid, mapCode };
    // Invoke query against database
    cursor = database.query(
        "positions",
        new String[] { "posCode", "desc", "note", "img", "mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode"},
        whereClause,
        whereArgs,
        null,
        null,
        null);

    // Move query cursor to the first position
    if(cursor.moveToFirst()){

      row = new HashMap<String,String>();
      row.put("posCode", cursor.getString(0));
      row.put("desc", cursor.getString(1));
      row.put("note", cursor.getString(2));
      row.put("img", cursor.getString(3));
      row.put("mapCode", cursor.getString(4));
      row.put("locCatDesc", cursor.getString(5));
      row.put("locCode", cursor.getString(6));
      row.put("locRef", cursor.getString(7));
      row.put("latitude", cursor.getString(8));
      row.put("longitude", cursor.getString(9));
      row.put("itemorder", cursor.getString(10));
      row.put("houseName", cursor.getString(11));
      row.put("houseNo", cursor.getString(12));
      row.put("flat", cursor.getString(13));
      row.put("streetName", cursor.getString(14));
      row.put("town", cursor.getString(15));
      row.put("district", cursor.getString(16));
      row.put("county", cursor.getString(17));
      row.put("postCode", cursor.getString(18));
    }
    if (!cursor.isClosed()) {
      cursor.close();
    }
    return row;
  }
}
