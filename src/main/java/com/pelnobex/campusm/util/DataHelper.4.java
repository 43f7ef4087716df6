package com.pelnobex.campusm.util;

import android.content.ContentValues;
import android.database.Cursor;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.FlowString;
import com.pelnobex.councilm.object.School;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DataHelper
{
  private SQLiteDatabase database;
  private SQLiteStatement mapInsert;

  public String getCatRT(String mapCode, String profileid, String catCode)
  {
    Cursor c = database.query(
        "categories", new String[] { "realTimeData" },
        "mapCode = ? AND code = ? AND profileid = ?",
        new String[] {mapCode, catCode, profileid}, null, null, null);
    // "N" is returned when no category row matches; getCatRTSN returns null in the same case.
    String returnValue = "N";
    if (c.moveToFirst())
    {
      returnValue = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnValue;
  }
  
  public String getCatRTSN(String mapCode, String profileid, String catCode)
  {
    Cursor c = database.query(
        "categories", new String[] { "realTimeServiceName" },
        "mapCode = ? AND code = ? AND profileid = ?",
        new String[] {mapCode, catCode, profileid}, null, null, null);
    String returnValue = null;
    if (c.moveToFirst())
    {
      returnValue = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnValue;
  }

  public ArrayList<Object> getCats(String mapCode, String profileid)
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    Cursor c = database
        .query(
            "categories", new String[] { "code", "desc", "img", "mapCode",
        "itemorder", "realTimeData", "realTimeServiceName" },
            "mapCode = ? AND profileid = ?", new String[] { mapCode,
                profileid }, null, null, "itemorder");
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("code", c.getString(0));
        tempRec.put("desc", c.getString(1));
        tempRec.put("img", c.getString(2));
        tempRec.put("mapCode", c.getString(3));
        // "itemorder" is exposed under the key "order"; getFeedsItems does the same.
        tempRec.put("order", c.getString(4));
        tempRec.put("realTimeData", c.getString(5));
        tempRec.put("realTimeServiceName", c.getString(6));
        returnList.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnList;
  }

  public String getCatsLUD(String mapCode, String locCode, String profileid)
  {
    Cursor c = database.query("catlud", new String[] { "lastupdated", },
        "mapCode = ? and locCode = ? and profileid = ?", new String[] {
            mapCode, locCode, profileid }, null, null, null);
    String returnValue = null;
    if (c.moveToFirst())
    {
      returnValue = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnValue;
  }

  public HashMap<String, String> getContentForDevice(String deviceName, String profileid)
  {
    Cursor c = database.query("pgdev",
        new String[] { "header", "footer", },
        "deviceName = ? AND profileid = ?",
        new String[] { deviceName, profileid }, null, null, null);
    // null when no device row matches, so callers can tell a missing row from an empty header.
    HashMap<String, String> returnRec = null;
    if (c.moveToFirst())
    {
      returnRec = new HashMap<String, String>();
      returnRec.put("header", c.getString(0));
      returnRec.put("footer", c.getString(1));
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnRec;
  }

  public String getContentForItemNo(String itemNo, String profileid)
  {
    Cursor c = database.query("pgcontent", new String[] { "content" },
        "itemNo = ? AND profileid = ?",
        new String[] { itemNo, profileid }, null, null, null);
    String content = null;
    if (c.moveToFirst())
    {
      content = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return content;
  }

  public String getCssForURL(String cssurl, String profileid)
  {
    Cursor c = database.query("pgcss", new String[] { "csscontent" },
        "cssurl = ? AND profileid = ?",
        new String[] { cssurl, profileid }, null, null, null);
    String css = null;
    if (c.moveToFirst())
    {
      css = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return css;
  }
  
  public ArrayList<School> getFlowSchools()
  {
    ArrayList<School> schools = new ArrayList<School>();
    String table = "flowSchool";
    
    Cursor cursor = database.query(table, null, null, null, null, null, null);
    if(cursor.getCount() > 0)
    {
      cursor.moveToFirst();
      while(!cursor.isAfterLast())
      {
        School school = new School(cursor);
        schools.add(school);
        cursor.moveToNext();
      }
    }
    cursor.close();
    return schools;
  }
  
  public ArrayList<FlowService> getFlowServices(String flowId)
  {
    ArrayList<FlowService> flowServices = new ArrayList<FlowService>();
    String table = "flowServices";
    String where = "flowId = ?";
    String[] whereArgs = {flowId};
    String orderBy = "serviceId ASC";
    
    Cursor cursor = database.query(table, null, where, whereArgs, null, null, orderBy);
    if(cursor.getCount() > 0)
    {
      cursor.moveToFirst();
      while(!cursor.isAfterLast())
      {
        ContentValues values = new ContentValues();
        // Columns are read by position, so the table's column order must match these fourteen
        // indices. The key "defualtIsOn" is kept as spelled because FlowService reads its values
        // by key.
        values.put("serviceId", cursor.getInt(0));
        values.put("flowId", cursor.getString(1));
        values.put("keyValues", cursor.getString(2));
        values.put("description", cursor.getString(3));
        values.put("requireAddress", cursor.getInt(4));
        values.put("requirePostcode", cursor.getInt(5));
        values.put("requireEmail", cursor.getInt(6));
        values.put("defualtIsOn", cursor.getInt(7));
        values.put("serviceUrl", cursor.getString(8));
        values.put("httpUsername", cursor.getString(9));
        values.put("httpPassword", cursor.getString(10));
        values.put("captureField", cursor.getString(11));
        values.put("captureValue", cursor.getString(12));
        values.put("isOn", cursor.getInt(13));
        
        FlowService service = new FlowService(values);
        flowServices.add(service);
        cursor.moveToNext();
      }
    }
    cursor.close();
    return flowServices;
  }
  
  public ArrayList<FlowString> getFlowStrings(String flowId)
  {
    ArrayList<FlowString> strings = new ArrayList<FlowString>();
    
    String table = "flowStrings";
    String where = "flowId = ?";
    String[] whereArgs = {flowId};
    String orderBy = "stringId ASC";
    
    Cursor cursor = database.query(table, null, where, whereArgs, null, null, orderBy);
    if(cursor.getCount() > 0)
    {
      cursor.moveToFirst();
      while(!cursor.isAfterLast())
      {
        ContentValues values = new ContentValues();
        // Columns are read by position, so the flowStrings column order must stay stringId,
        // flowId, flowKey, flowDescription.
        values.put("stringId", cursor.getInt(0));
        values.put("flowId", cursor.getString(1));
        values.put("flowKey", cursor.getString(2));
        values.put("flowDescription", cursor.getString(3));
        
        FlowString flowString = new FlowString(values);
        strings.add(flowString);
        cursor.moveToNext();
      }
    }
    cursor.close();
    return strings;
  }

  public ArrayList<Object> getCurrentResources(String profileid)
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    Cursor c = database.query("currentresources", new String[] {
        "profileid", "desc",
        "lastUpdated", "resid",
        "type", "url" }, "profileid = ?",
        new String[] { profileid }, null, null, null);
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("profileid", c.getString(0));
        tempRec.put("desc", c.getString(1));
        tempRec.put("lastUpdated", c.getString(2));
        // "resid" is exposed under the key "id"; getLatestResources uses the same key.
        tempRec.put("id", c.getString(3));
        tempRec.put("type", c.getString(4));
        tempRec.put("url", c.getString(5));
        returnList.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnList;
  }

  /**
   * @return the currently checked in queue item or null
   */
  public AttendanceQueueItem getCurrentlyCheckedInQueueItem(String profileId){
    AttendanceQueueItem checkedInQueueItem = null;
    
    // The row must belong to this profile, be flagged checked in ("1"), and have an end time later
    // than now. Now is passed as epoch milliseconds in a string, so _endTime has to be stored in
    // epoch milliseconds for the comparison to hold.
    String[] params = {profileId, "1", System.currentTimeMillis()+""};
    
    Cursor cursor = database.query("uploadAttendance", 
    		null, "_profileId =? AND _isCheckedIn = ? AND _endTime > ?", 
        params, null, null, null);
    
    // Only the first matching row is used, even when several are checked in.
    if(cursor.getCount()>0){
    	cursor.moveToFirst();
    	checkedInQueueItem = new AttendanceQueueItem(cursor);
    }
    cursor.close();
    return checkedInQueueItem;
  }
  
  public SQLiteDatabase getDb()
  {
    return database;
  }

  public ArrayList<Object> getFeedCacheItems(String feedCode)
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    Cursor c = database
        .query(
            "rsscache", new String[] { "feedcode", "feedurl", "title",
        "thumbnail", "pubDate", "category", "itemurl", "lud" },
            "feedcode = ?", new String[] { feedCode }, null,
            null, "itemorder");
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("feedcode", c.getString(0));
        tempRec.put("feedurl", c.getString(1));
        tempRec.put("title", c.getString(2));
        tempRec.put("thumbnail", c.getString(3));
        tempRec.put("pubDate", c.getString(4));
        tempRec.put("category", c.getString(5));
        tempRec.put("itemurl", c.getString(6));
        // The "lud" column is exposed under the key "lastupdated".
        tempRec.put("lastupdated", c.getString(7));
        returnList.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnList;
  }

  public ArrayList<Object> getFeedsItems(String profileid)
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    Cursor c = database
        .query(
            "feedsitems", new String[] { "profileid", "code", "desc",
        "url", "img", "itemorder" },
            "profileid = ?", new String[] { profileid }, null, null,
            "itemorder");
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("profileid", c.getString(0));
        tempRec.put("code", c.getString(1));
        tempRec.put("desc", c.getString(2));
        tempRec.put("url", c.getString(3));
        tempRec.put("img", c.getString(4));
        tempRec.put("order", c.getString(5));
        returnList.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnList;
  }

  public ArrayList<Object> getInsightRecords()
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    // All profiles are read in one pass, ordered by profileid so rows from the same profile are
    // adjacent.
    Cursor c = database.query("insightrecords", new String[] { "profileid",
        "hittype", "hitdesc", "datetime", "st", "mt", "mc", "p1", "p2", "p3" },
        null, null, null, null, "profileid");
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("profileid", c.getString(0));
        tempRec.put("hittype", c.getString(1));
        tempRec.put("hitdesc", c.getString(2));
        tempRec.put("datetime", c.getString(3));
        tempRec.put("st", c.getString(4));
        tempRec.put("mt", c.getString(5));
        tempRec.put("mc", c.getString(6));
        tempRec.put("p1", c.getString(7));
        tempRec.put("p2", c.getString(8));
        tempRec.put("p3", c.getString(9));
        returnList.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnList;
  }

  public HashMap<String, String> getItemByItemNo(String profileid, String itemNo)
  {
    // A null or empty itemNo returns null before any query runs. profileid is not part of the
    // query, so a match from any profile can be returned.
    if (itemNo == null)
    {
      return null;
    }
    else
    {
      if (itemNo.equals(""))
      {
        return null;
      }
    }
    String query = "SELECT desc, itemNo, menuCode, type, parentItemNo FROM pgitems WHERE itemNo = ?";

    Cursor c = database.rawQuery(query, new String[] { itemNo });

    // An empty result returns here without closing the cursor; a non-empty result closes it below.
    if(c.getCount()==0)
    {
      return null;
    }
    HashMap<String, String> tempRec = null;
    c.moveToFirst();
    tempRec = new HashMap<String, String>();
    tempRec.put("desc", c.getString(0));
    tempRec.put("itemNo", c.getString(1));
    tempRec.put("menuCode", c.getString(2));
    tempRec.put("type", c.getString(3));
    tempRec.put("parentItemNo", c.getString(4));
    if (!c.isClosed())
    {
      c.close();
    }
    return tempRec;
  }

  public String getJSForURL(String jsurl, String profileid)
  {
    String js = null;
    Cursor c = database.query("pgjs", new String[] {
        "jscontent", }, "jsurl = ? AND profileid = ?",
        new String[] { jsurl, profileid }, null, null, null);
    if (c.moveToFirst())
    {
      js = c.getString(0);
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return js;
  }
  
  public ArrayList<String> getJSURLForItemNo(String itemNo, String profileid)
  {
    ArrayList<String> javascriptUrls = new ArrayList<String>();
    
    Cursor c = database.query("pgcontentjs", 
        new String[]{"jsurl"}, "itemNo = ? AND profileid = ?", 
        new String[]{itemNo, profileid}, null, null, null);
    if(c.moveToFirst())
    {
      do
      {
        String js = c.getString(0);
        javascriptUrls.add(js);
      }while(c.moveToNext());
    }
    if(!c.isClosed())
    {
      c.close();
    }
    
    return javascriptUrls;
    
  }

  public HashMap<String, String> getLanguageMapping(String languageId)
  {
    // Keys are uid values; if two rows share a uid, the later row overwrites the earlier one. No
    // match gives an empty map.
    HashMap<String, String> tempRecs = new HashMap<String, String>();
    Cursor c = database.query("language", new String[] {
        "uid", "text", }, "languageid = ?",
        new String[] { languageId }, null, null, null);
    if (c.moveToFirst())
    {
      do
      {
        tempRecs.put(c.getString(0), c.getString(1));
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return tempRecs;
  }

  @SuppressWarnings("unchecked")
  public HashMap<String, String> getLanguageMappingIfThereIsOnlyOne(
      ArrayList<Object> profiles)
  {
    // first check to see if we can miss out language selection
    if (profiles.size() != 1)
    {
      return null;
    }
    else
    {
      // The single profile entry must be a HashMap; any other type throws ClassCastException here.
      HashMap<String, Object> subTempRec = (HashMap<String, Object>) profiles.get(0);
      Object temp = subTempRec.get("profiles");
      // If "profiles" is missing or not a HashMap, the method falls through to the null return
      // below.
      if (temp instanceof HashMap)
      {
        HashMap<String, HashMap<String, String>> newProfiles = (HashMap<String, HashMap<String, String>>) temp;
        Set<String> keys = newProfiles.keySet();
        ArrayList<String> listKeys = new ArrayList<String>(keys);
        HashMap<String, String> tempProfileMap = null;
        // A language mapping is only returned when there is exactly one outer entry and exactly
        // one inner profile; any other count gives null.
        if (listKeys.size() != 1)
        {
          return null;
        }
        else
        {
          tempProfileMap = newProfiles.get(listKeys.get(0));
          // If languagePackId is absent, the query runs with a null argument.
          String languagePackIdRequired = tempProfileMap.get("languagePackId");
          return getLanguageMapping(languagePackIdRequired);
        }
      }
    }
    return null;
  }

  public long getLastTimeBeaconSeen(String beaconUdid, String beaconMajor, String beaconMinor)
  {
    int minor = 0;
    int major = 0;
    // If either value fails to parse, the one that failed stays 0 and the lookup runs with 0 in
    // its place. Major is parsed first, so a bad major leaves minor at 0 as well, even when minor
    // is valid.
    try
    {
      major = Integer.parseInt(beaconMajor);
      minor = Integer.parseInt(beaconMinor);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Major and minor are compared as decimal strings of the parsed ints, so "007" is looked up as
    // "7".
    String[] whereArgs = {beaconUdid, String.valueOf(major), String.valueOf(minor)};

    Cursor cursor = database.query("beaconLastSeen", null,
        "beaconUdid = ? AND beaconMajor = ? AND beaconMinor = ?", whereArgs,
        null, null, null);
    long lastSeen;
    if(cursor.getCount() > 0)
    {
      cursor.moveToFirst();
      lastSeen = cursor.getLong(cursor.getColumnIndex("_lastSeen"));
    }
    else
    {
      // -1 means this beacon identity has no recorded sighting.
      lastSeen = -1L;
    }
    cursor.close();
    return lastSeen;
  }

  public ArrayList<HashMap<String, String>> getLastUpdateTable(String profileid)
  {
    ArrayList<HashMap<String, String>> returnRecs = new ArrayList<HashMap<String, String>>();
    // The fifth argument is GROUP BY, not ORDER BY, so rows with equal lastupdate, downloaddate
    // and desc collapse into one; row order is left to SQLite.
    Cursor c = database.query("predownload", new String[] { "profileid",
        "lastupdate", "downloaddate", "desc" }, "profileid = ?",
        new String[] { profileid }, "lastupdate, downloaddate, desc",
        null, null);
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("profileid", c.getString(0));
        tempRec.put("lastupdate", c.getString(1));
        tempRec.put("downloaddate", c.getString(2));
        tempRec.put("desc", c.getString(3));
        returnRecs.add(tempRec);
      } while (c.moveToNext());
    }
    // Unlike the other readers, this one returns without closing the cursor.
    return returnRecs;
  }

  public ArrayList<Object> getLatestResources(String profileid)
  {
    ArrayList<Object> returnRecs = new ArrayList<Object>();
    Cursor c = database.query(
        "latestresources",
        new String[] { "profileid", "desc",
            "lastUpdated", "resid", "type", "url" },
        "profileid = ?", new String[] { profileid }, null, null,
        null);
    if (c.moveToFirst())
    {
      do
      {
        HashMap<String, String> tempRec = new HashMap<String, String>();
        tempRec.put("profileid", c.getString(0));
        tempRec.put("desc", c.getString(1));
        tempRec.put("lastUpdated", c.getString(2));
        tempRec.put("id", c.getString(3));
        tempRec.put("type", c.getString(4));
        tempRec.put("url", c.getString(5));
        returnRecs.add(tempRec);
      } while (c.moveToNext());
    }
    if (!c.isClosed())
    {
      c.close();
    }
    return returnRecs;
  }

  public HashMap<String, String> getLocFromPosCode(String posCode,
      String profileid)
  {
    // A null posCode returns null without querying; a null profileid is not checked here.
    if (posCode == null)
    {
      return null;
    }
    Cursor c = database.query("positions", new String[] { "posCode",
        "desc", "note", "img", "mapCode", "locCatDesc", "locCode",
        "locRef", "latitude", "longitude",
        "itemorder", "houseName", "houseNo", "flat", "streetName",
        "town", "district", "county", "postCode", "imgIcon" },
        "posCode = ? and profileid = ?",
        new String[] { posCode, profileid }, null, null, null);
    HashMap<String, String> tempRec = null;
    if (c.moveToFirst())
    {
      tempRec = new HashMap<String, String>();
      tempRec.put("posCode", c.getString(0));
      tempRec.put("desc", c.getString(1));
      tempRec.put("note", c.getString(2));
      tempRec.put("img", c.getString(3));
      tempRec.put("mapCode", c.getString(4));
      tempRec.put("locCatDesc", c.getString(5));
      tempRec.put("locCode", c.getString(6));
      tempRec.put("locRef", c.getString(7));
      tempRec.put("latitude", c.getString(8));
      tempRec.put("longitude", c.getString(9));
      tempRec.put("itemorder", c.getString(10));
      tempRec.put("houseName", c.getString(11));
      tempRec.put("houseNo", c.getString(12));
      tempRec.put("flat", c.getString(13));
      tempRec.put("streetName", c.getString(14));
      tempRec.put("town", c.getString(15));
      tempRec.put("district", c.getString(16));
      tempRec.put("county", c.getString(17));
      tempRec.put("postCode", c.getString(18));
      tempRec.put("imgIcon", c.getString(19));
    }
    if (!c.isClosed())
    {
      c.close();
    }
    // posCode is tried first; if no row matches, the same value is tried as a locRef. Only the
    // first row of either query is used.
    if (tempRec != null)
    {
      return tempRec;
    }
    else
    {
      // no position with that code, so try it as a location reference
      c = database.query("positions", new String[] { "posCode", "desc",
          "note", "img", "mapCode", "locCatDesc", "locCode", "locRef",
          "latitude", "longitude",
          "itemorder", "houseName", "houseNo", "flat", "streetName",
          "town", "district", "county", "postCode" },
          "locRef = ? and profileid = ?", new String[] { posCode,
              profileid }, null, null, null);
      if (c.moveToFirst())
      {
        tempRec = new HashMap<String, String>();
        tempRec.put("posCode", c.getString(0));
        tempRec.put("desc", c.getString(1));
        tempRec.put("note", c.getString(2));
        tempRec.put("img", c.getString(3));
        tempRec.put("mapCode", c.getString(4));
        tempRec.put("locCatDesc", c.getString(5));
        tempRec.put("locCode", c.getString(6));
        tempRec.put("locRef", c.getString(7));
        tempRec.put("latitude", c.getString(8));
        tempRec.put("longitude", c.getString(9));
        tempRec.put("itemorder", c.getString(10));
        tempRec.put("houseName", c.getString(11));
        tempRec.put("houseNo", c.getString(12));
        tempRec.put("flat", c.getString(13));
        tempRec.put("streetName", c.getString(14));
        tempRec.put("town", c.getString(15));
        tempRec.put("district", c.getString(16));
        tempRec.put("county", c.getString(17));
        tempRec.put("postCode", c.getString(18));
      }
      if (!c.isClosed())
      {
        c.close();
      }
      return tempRec;
    }
  }
  
  public HashMap<String, Object> getLocationFromLocRef(String profileid, String locRef)
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    
    String table = "positions";
    String where = "profileid = ? AND locRef = ?";
    String[] whereArgs = {profileid, locRef};
    
    // Every column is copied as a string, and only the first matching row is read. No match gives
    // an empty map, not null.
    Cursor cursor = database.query(table, null, where, whereArgs, null, null, null);
    if(cursor.getCount()>0)
    {
      cursor.moveToFirst();
      
      String[] colNames = cursor.getColumnNames();
      for(String colName : colNames)
      {
        int colNumber = cursor.getColumnIndex(colName);
        String value = cursor.getString(colNumber);
        map.put(colName, value);
      }
    }
    cursor.close();
    return map;
  }

  public ArrayList<HashMap<String, Object>> getLocationWithBeacon(String profileId, String beaconUdid, String beaconMajor, String beaconMinor)
  {
    ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		
    String table = "positions";
		
    String where = "profileid = ? AND beaconUdid = ? AND beaconMajor = ? AND beaconMinor = ?";
   
    // The three beacon values are upper-cased with a fixed locale so the match does not depend on
    // the device locale; stored values must be upper case to match. A null for any of them throws
    // before the query runs.
    String[] whereParams = {profileId, beaconUdid.toUpperCase(Locale.UK), beaconMajor.toUpperCase(Locale.UK), beaconMinor.toUpperCase(Locale.UK)};
		
    Cursor cursor = database.query(table, null, where, whereParams, null, null, null);
    if(cursor.getCount()>0)
    {
      cursor.moveToFirst();
      while(!cursor.isAfterLast())
      {
        HashMap<String, Object> map = new HashMap<String, Object>();

        String[] colNames = cursor.getColumnNames();
        for(String colName : colNames)
        {
          int colNumber = cursor.getColumnIndex(colName);
          // Each column is read as a string first and read as a long only if that read throws; if
          // both throw, the column is left out of the map.
          try
          {
            String value = cursor.getString(colNumber);
            map.put(colName, value);
          }
          catch (Exception e)
          {
            try
            {
              long value = cursor.getLong(colNumber);
              map.put(colName, value);
            }
            catch (Exception e2)
            {
              e2.printStackTrace();
            }			
          }
        }

        maps.add(map);

        cursor.moveToNext();
      }
    }
    cursor.close();
    return maps;
  }

  public ArrayList<Object> getLocs(String profileid, String menuCode,
      String catCode, boolean includeMaps)
  {
    // Passes null for the argument between catCode and includeMaps.
    return getLocs(profileid, menuCode, catCode, null, includeMaps);
  }
}
