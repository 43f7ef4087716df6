package com.pelnobex.campusm.util;

import android.database.Cursor;
import com.pelnobex.campusm.calendar.CalendarItem;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DataHelper {

  private SQLiteDatabase database;
	
  /**
   * Returns positions of one profile, map and location whose desc, note or locCatDesc contains
   * filterText. An empty filterText matches every row with a non-null value in one of those
   * fields. A null filterText is concatenated as the literal text "null".
   */
  public ArrayList<Object> getLocsSearch(String mapCode, String locCode, String filterText, String profileID) {
    String[] LocationColumns = new String[] {"posCode","desc", "note", "img", "mapCode", "locCatDesc", "locCode", "locRef", "latitude", "longitude", "itemorder", "houseName", "houseNo", "flat", "streetName", "town", "district", "county", "postCode", "imgIcon"};
    ArrayList<Object> locations = new ArrayList<Object>();
    String whereClause = "profileid = ? and mapCode = ? and locCode = ? and (desc like ? or note like ? or locCatDesc like ?) ";
    String[] whereArgs = {profileID, mapCode, locCode,"%"+filterText+"%","%"+filterText+"%","%"+filterText+"%"};

    // The getString indexes below follow the order of LocationColumns, so both must change
    // together. Rows are ordered by itemorder.
    net.sqlcipher.Cursor cLoc = database.query("positions", LocationColumns, whereClause, whereArgs, null, null, "itemorder");
    if(cLoc.moveToFirst()) {
      do {
        HashMap<String, String> l = new HashMap<String, String>();

        l.put("posCode", cLoc.getString(0));
        l.put("desc", cLoc.getString(1)); 
        l.put("note", cLoc.getString(2));
        l.put("img", cLoc.getString(3));
        l.put("mapCode", cLoc.getString(4));
        l.put("locCatDesc", cLoc.getString(5));      
        l.put("locCode", cLoc.getString(6));
        l.put("locRef", cLoc.getString(7));
        l.put("latitude", cLoc.getString(8));
        l.put("longitude", cLoc.getString(9));        
        l.put("itemorder", cLoc.getString(10));
        l.put("houseName", cLoc.getString(11));
        l.put("houseNo", cLoc.getString(12));
        l.put("flat", cLoc.getString(13));
        l.put("streetName", cLoc.getString(14));
        l.put("town", cLoc.getString(15));
        l.put("district", cLoc.getString(16));
        l.put("county", cLoc.getString(17));
        l.put("postCode", cLoc.getString(18));
        l.put("imgIcon", cLoc.getString(19));
        
        locations.add(l);
      } while(cLoc.moveToNext());
    }
    if (!cLoc.isClosed()) {cLoc.close();}
    return locations;
  }
  
  /**
   * Returns the same column set as getLocsSearch, limited to positions flagged with showOnMap =
   * "1".
   */
  public ArrayList<Object> getLocsWithShowOnMap(String mapCode, String locCode, String profileID) {
    String[] LocationColumns = new String[] {"posCode","desc", "note", "img", "mapCode", "locCatDesc", "locCode", "locRef", "latitude", "longitude", "itemorder", "houseName", "houseNo", "flat", "streetName", "town", "district", "county", "postCode", "imgIcon"};
    ArrayList<Object> locations = new ArrayList<Object>();
    String whereClause = "mapCode = ? and locCode = ? and profileid = ? and showOnMap = ?";
    String[] whereArgs = {mapCode, locCode, profileID, "1"};

    net.sqlcipher.Cursor cLoc = database.query("positions", LocationColumns, whereClause, whereArgs, null, null, "itemorder");
    if(cLoc.moveToFirst()) {
      do {
        HashMap<String, String> l = new HashMap<String, String>();

        l.put("posCode", cLoc.getString(0));
        l.put("desc", cLoc.getString(1)); 
        l.put("note", cLoc.getString(2));
        l.put("img", cLoc.getString(3));
        l.put("mapCode", cLoc.getString(4));
        l.put("locCatDesc", cLoc.getString(5));      
        l.put("locCode", cLoc.getString(6));
        l.put("locRef", cLoc.getString(7));
        l.put("latitude", cLoc.getString(8));
        l.put("longitude", cLoc.getString(9));        
        l.put("itemorder", cLoc.getString(10));
        l.put("houseName", cLoc.getString(11));
        l.put("houseNo", cLoc.getString(12));
        l.put("flat", cLoc.getString(13));
        l.put("streetName", cLoc.getString(14));
        l.put("town", cLoc.getString(15));
        l.put("district", cLoc.getString(16));
        l.put("county", cLoc.getString(17));
        l.put("postCode", cLoc.getString(18));
        l.put("imgIcon", cLoc.getString(19));
        
        locations.add(l);
      } while(cLoc.moveToNext());
    }
    if (!cLoc.isClosed()) {cLoc.close();}
    return locations;
  }
  
  // Same as getMaps(profileID, null).
	public ArrayList<Object> getMaps(String profileID) {
		return getMaps(profileID, null);
	}
  
  /**
   * This counts the map rows for the profile. Only the id column is fetched, because the number of
   * rows is all that is used.
   */
  public int getMapsCount(String profileID) {
    String[] IdColumn = new String[] {"id"};
    String whereClause = "profileid = ?";
    String[] whereArgs = {profileID};

    Cursor cur = database.query("maps", IdColumn, whereClause, whereArgs, null, null, null);
    
    int count = cur.getCount();
    
    if (!cur.isClosed()) {cur.close();}
    
    return count;
  }
  
  public String getMenuCodeFromMapCode(String mapCode) {
    
    String[] menuItemColumns = new String[] {"code"};

    String menuWhereClause = "mapCode = ?";
    String[] menuWhereArgs = {mapCode};
    String menuCode = null; 

    Cursor c = database.query("menuitems", menuItemColumns, menuWhereClause, menuWhereArgs, null, null, "itemorder");
    c.moveToFirst();
    menuCode = c.getString(0);
    c.close();
    return menuCode;
  }
  
  /**
   * Walks up the parent chain until it finds a menu code. It tries the item's menuCode first, then
   * its searchMenuCode, then repeats the search from the item's parent. It returns null when
   * parentItemNo is null or empty, which is where the recursion stops.
   */
  public String getMenuCodeFromParentId(String parentItemNo, String profileID) {
    
    String menuCode = null;
    HashMap<String, String> row = null;

    if(parentItemNo != null && !parentItemNo.equals("")) {
      row = getItemByItemNo(profileID, parentItemNo);
      menuCode = row.get("menuCode");
      if(menuCode == null || menuCode.equals("")) {
        menuCode = row.get("searchMenuCode");
      }
      if(menuCode == null || menuCode.equals("")) {
        // The recursion only ends when an ancestor has a code or has no parentItemNo.
        menuCode = getMenuCodeFromParentId(row.get("parentItemNo"), profileID);
      }
    }
    
    
    return menuCode;
  }


  /**
   * Only the first row by itemorder is read. If no row has this code, an empty map is returned,
   * not null.
   */
  public HashMap<String, String> getMenuItem(String menuCode) {
    String[] menuItemColumns = new String[] {"profileid", "aekCode", "desc", "gridImg", "img", "locationCode", "mapCode", "code", "menuRefCode", "itemorder", "serviceAccessId", "textColor", "menuType", "startColor", "midColor", "endColor", "direction", "web2Data", "tileStyle", "excludeFromRecents", "flowComponent", "excludeFromSearch", "disablePersonalisationHideTile", "personTileHiddenByDefault","productInstanceID"};

    String menuWhereClause = "code = ?";
    String[] menuWhereArgs = {menuCode};
    HashMap<String, String> menuItem = new HashMap<String, String>();

    net.sqlcipher.Cursor c = database.query("menuitems", menuItemColumns, menuWhereClause, menuWhereArgs, null, null, "itemorder");

    if(c.moveToFirst()) {
      menuItem.put("profileid", c.getString(0));
      menuItem.put("aekCode", c.getString(1));
      menuItem.put("desc", c.getString(2));
      menuItem.put("gridImg", c.getString(3));
      menuItem.put("img", c.getString(4));
      menuItem.put("locationCode", c.getString(5));
      menuItem.put("mapCode", c.getString(6));
      menuItem.put("code", c.getString(7));
      menuItem.put("menuRefCode", c.getString(8));
      // The itemorder column is stored under the key "order", not "itemorder".
      menuItem.put("order", c.getString(9));
      menuItem.put("serviceAccessId", c.getString(10));
      menuItem.put("textColor", c.getString(11));
      menuItem.put("menuType", c.getString(12));
      menuItem.put("startColor", c.getString(13));
      menuItem.put("midColor", c.getString(14));
      menuItem.put("endColor", c.getString(15));
      menuItem.put("direction", c.getString(16));
      menuItem.put("web2Data", c.getString(17));
      menuItem.put("tileStyle", c.getString(18));
      menuItem.put("excludeFromRecents", c.getString(19));
      menuItem.put("flowComponent", c.getString(20));
      menuItem.put("excludeFromSearch", c.getString(21));
      // These three use name lookup instead of a fixed index. Positions 0 to 21 still depend on
      // the order of menuItemColumns.
      menuItem.put("disablePersonalisationHideTile", c.getString(c.getColumnIndex("disablePersonalisationHideTile")));
      menuItem.put("personTileHiddenByDefault", c.getString(c.getColumnIndex("personTileHiddenByDefault")));
      menuItem.put("productInstanceID", c.getString(c.getColumnIndex("productInstanceID")));
    }

    c.close();
    return menuItem;
  }
  
  /**
   * This is the same mapping as getMenuItem, but it matches on menuRefCode. It returns an empty
   * map when nothing matches.
   */
  public HashMap<String, String> getMenuItemFromRefCode(String menuRefCode) {
      String[] menuItemColumns = new String[] { "profileid", "aekCode", "desc", "gridImg", "img",
          "locationCode", "mapCode", "code", "menuRefCode", "itemorder", "serviceAccessId",
          "textColor", "menuType", "startColor", "midColor", "endColor", "direction", "web2Data",
          "tileStyle", "excludeFromRecents", "flowComponent", "excludeFromSearch",
          "disablePersonalisationHideTile", "personTileHiddenByDefault" };

      String menuWhereClause = "menuRefCode = ?";
      String[] menuWhereArgs = { menuRefCode };
      HashMap<String, String> menuItem = new HashMap<String, String>();

      net.sqlcipher.Cursor c = database.query("menuitems", menuItemColumns, menuWhereClause, menuWhereArgs,
          null, null, "itemorder");

      if (c.moveToFirst()) {
          menuItem.put("profileid", c.getString(0));
          menuItem.put("aekCode", c.getString(1));
          menuItem.put("desc", c.getString(2));
          menuItem.put("gridImg", c.getString(3));
          menuItem.put("img", c.getString(4));
          menuItem.put("locationCode", c.getString(5));
          menuItem.put("mapCode", c.getString(6));
          menuItem.put("code", c.getString(7));
          menuItem.put("menuRefCode", c.getString(8));
          menuItem.put("order", c.getString(9));
          menuItem.put("serviceAccessId", c.getString(10));
          menuItem.put("textColor", c.getString(11));
          menuItem.put("menuType", c.getString(12));
          menuItem.put("startColor", c.getString(13));
          menuItem.put("midColor", c.getString(14));
          menuItem.put("endColor", c.getString(15));
          menuItem.put("direction", c.getString(16));
          menuItem.put("web2Data", c.getString(17));
          menuItem.put("tileStyle", c.getString(18));
          menuItem.put("excludeFromRecents", c.getString(19));
          menuItem.put("flowComponent", c.getString(20));
          menuItem.put("excludeFromSearch", c.getString(21));
          menuItem.put("disablePersonalisationHideTile",
              c.getString(c.getColumnIndex("disablePersonalisationHideTile")));
          menuItem.put("personTileHiddenByDefault",
              c.getString(c.getColumnIndex("personTileHiddenByDefault")));
          menuItem.put("productInstanceID", c.getString(c.getColumnIndex("productInstanceID")));
      }

      c.close();
      return menuItem;
  }
	
  /**
   * Each row uses the same key mapping as getMenuItem, including itemorder stored as "order". Rows
   * are in itemorder order.
   */
  public ArrayList<Object> getMenuItems(String profileID) {
    String[] menuItemColumns = new String[] {"profileid", "aekCode", "desc", "gridImg", "img", "locationCode", "mapCode", "code", "menuRefCode", "itemorder", "serviceAccessId","textColor", 
                                             "menuType", "startColor", "midColor", "endColor", "direction", "web2Data", "tileStyle", "excludeFromRecents", "flowComponent", "excludeFromSearch", "disablePersonalisationHideTile", "personTileHiddenByDefault","productInstanceID"};
    ArrayList<Object> menuItems = new ArrayList<Object>();
    
    String whereClause = "profileid = ?";
    String[] whereArgs = {profileID};

    net.sqlcipher.Cursor cursor = database.query("menuitems", menuItemColumns, whereClause, whereArgs, null, null, "itemorder");
    if(cursor.moveToFirst()) {
      do {
        HashMap<String, String> mainmenuItem = new HashMap<String, String>();

        mainmenuItem.put("profileid", cursor.getString(0));
        mainmenuItem.put("aekCode", cursor.getString(1));
        mainmenuItem.put("desc", cursor.getString(2));
        mainmenuItem.put("gridImg", cursor.getString(3));
        mainmenuItem.put("img", cursor.getString(4));
        mainmenuItem.put("locationCode", cursor.getString(5));
        mainmenuItem.put("mapCode", cursor.getString(6));
        mainmenuItem.put("code", cursor.getString(7));
        mainmenuItem.put("menuRefCode", cursor.getString(8));
        mainmenuItem.put("order", cursor.getString(9));
        mainmenuItem.put("serviceAccessId", cursor.getString(10));
        mainmenuItem.put("textColor", cursor.getString(11));
        mainmenuItem.put("menuType", cursor.getString(12));
        mainmenuItem.put("startColor", cursor.getString(13));
        mainmenuItem.put("midColor", cursor.getString(14));
        mainmenuItem.put("endColor", cursor.getString(15));
        mainmenuItem.put("direction", cursor.getString(16));
        mainmenuItem.put("web2Data", cursor.getString(17));
        mainmenuItem.put("tileStyle", cursor.getString(18));
        mainmenuItem.put("excludeFromRecents", cursor.getString(19));
        mainmenuItem.put("flowComponent", cursor.getString(20));
        mainmenuItem.put("excludeFromSearch", cursor.getString(21));
        mainmenuItem.put("disablePersonalisationHideTile", cursor.getString(cursor.getColumnIndex("disablePersonalisationHideTile")));
        mainmenuItem.put("personTileHiddenByDefault", cursor.getString(cursor.getColumnIndex("personTileHiddenByDefault")));
        mainmenuItem.put("productInstanceID", cursor.getString(cursor.getColumnIndex("productInstanceID")));
        menuItems.add(mainmenuItem);
      } while(cursor.moveToNext());
    }

    if (!cursor.isClosed()) {cursor.close();}

    return menuItems;
  }
  
	/**
	 * Returns the id of the ModuleSetting row for this profile and key, or -1 when there is none.
	 * With duplicates, the first row returned wins.
	 */
	public long getModuleID(String profileID, String key) {
	    long moduleId = -1;
	    
	    String[] moduleIdColumn = new String[] {"id","profileId","_key"};
	    String moduleWhereClause = "profileId =? AND _key=?";
	    String[] moduleWhereArgs = {String.valueOf(profileID), key};
	    
	    Cursor moduleCursor = database.query("ModuleSetting", moduleIdColumn, moduleWhereClause, moduleWhereArgs, null, null, null, null);
	    
	    if(moduleCursor.moveToFirst()) {
	        moduleId = moduleCursor.getLong(0);
	    }
	    
	    return moduleId;
	}

  /**
   * Reads the _value of the Setting row that is linked to the module row through _fkid. It returns
   * null when no joined row exists.
   */
  public String getModuleSetting(String profileID, String moduleKey, String key) {
    String value = null;
    
    Cursor cursor = database.rawQuery("SELECT * FROM ModuleSetting a INNER JOIN Setting b ON a.id=b._fkid WHERE a.profileId=? AND a._key=? AND b._key=?", new String[] {profileID, moduleKey, key});
    if(cursor.moveToFirst()) {
      // SELECT * brings in columns from both tables, so the value is found by name, not by
      // position.
      value = cursor.getString(cursor.getColumnIndex("_value"));
    }
    
    return value;
  }
	   
	/**
	 * Returns the earliest calendar item starting at or after start. Items count only when
	 * attendanceExclude is the text "false" or NULL. It returns null when no item qualifies.
	 */
	public CalendarItem getNextCalendarItem(long start) {
		String whereClause = "start >= ? AND (attendanceExclude = ? OR attendanceExclude IS NULL)";
		// start is bound as a string, so the comparison follows SQLite's type affinity for the
		// start column.
		String[] whereArgs = new String[] { String.valueOf(start), "false" };
		CalendarItem item = null;

		Cursor cursor = database.query("calendaritems", null, whereClause,
				whereArgs, null, null, "start ASC");
		if (cursor.moveToFirst()) {
			item =  new CalendarItem(cursor);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return item;
	}

  /**
   * This counts the pgitems rows for the profile. Only the id column is fetched.
   */
  public int getPGItemsCount(String profileID) {
    String[] PGItemColumns = new String[] {"id"};
    String whereClause = "profileid = ?";
    String[] whereArgs = {profileID};

    Cursor c = database.query("pgitems", PGItemColumns, whereClause, whereArgs, null, null, null);
    
    int count = c.getCount();
    
    if (!c.isClosed()) {c.close();}
    
    return count;
  }
  
  // Same as getPGItemsFromItemNo(itemNo, profileID, null).
  public ArrayList<Object> getPGItemsFromItemNo(String itemNo, String profileID) {
    return getPGItemsFromItemNo(itemNo, profileID, null);
  }
  
  /**
   * A null searchTerm means no desc filter. An empty searchTerm becomes "%%", which matches every
   * non-null desc.
   */
  public ArrayList<Object> getPGItemsFromMenuCode(String menuCode, String profileID, String searchTerm) {
    String[] PGItemColumns = new String[] {"desc", "itemNo", "menuCode", "type", "stylesheet", "url", "parentItemNo"};
    String whereClause="";  
    String[] whereArgs = {};
    
    if(searchTerm != null) {
      searchTerm = "%"+searchTerm+"%";
      whereClause = "menuCode = ? AND profileid = ?" + " AND desc LIKE ?";
      String[] t1 =new String[]{menuCode, profileID, searchTerm};
      whereArgs = t1;
    } else {
      whereClause = "menuCode = ? AND profileid = ?";
      String[] t1 = { menuCode, profileID };
      whereArgs = t1;
    }
    
    ArrayList<Object> pgItems = new ArrayList<Object>();

    // The getString indexes follow PGItemColumns. Rows are sorted by itemorder.
    net.sqlcipher.Cursor cPGItems = database.query("pgitems", PGItemColumns, whereClause, whereArgs, null, null, "itemorder");
    if(cPGItems.moveToFirst()) {
      do {
        HashMap<String, String> pgItem = new HashMap<String, String>();
        pgItem.put("desc", cPGItems.getString(0));
        pgItem.put("itemNo", cPGItems.getString(1));
        pgItem.put("menuCode", cPGItems.getString(2));
        pgItem.put("type", cPGItems.getString(3));
        pgItem.put("stylesheet", cPGItems.getString(4));
        pgItem.put("url", cPGItems.getString(5));
        pgItem.put("parentItemNo", cPGItems.getString(6));
        pgItems.add(pgItem);
      } while(cPGItems.moveToNext());
    }

    if (!cPGItems.isClosed()) {cPGItems.close();}

    return pgItems;    
  }
  
  
  public ArrayList<Object> getPGItemsFromParentItemNo(String parentItemNo, String profileID) {
    return getPGItemsFromParentItemNo(parentItemNo, profileID, null);
  }
  
  /**
   * Returns all pgitems for the profile in itemorder, mapped the same way as
   * getPGItemsFromMenuCode.
   */
  public ArrayList<Object> getPGItemsFromProfileID(String profileID) {
    String[] PGItemColumns = new String[] {"desc", "itemNo", "menuCode", "type", "stylesheet", "url", "parentItemNo"};
    String whereClause="";  
    String[] whereArgs = {};
    
    
      whereClause = "profileid = ?";
      String[] t1 = {profileID};
      whereArgs = t1;
    
    ArrayList<Object> pgItems = new ArrayList<Object>();

    net.sqlcipher.Cursor cPGItems = database.query("pgitems", PGItemColumns, whereClause, whereArgs, null, null, "itemorder");
    if(cPGItems.moveToFirst()) {
      do {
        HashMap<String, String> pgItem = new HashMap<String, String>();
        pgItem.put("desc", cPGItems.getString(0));
        pgItem.put("itemNo", cPGItems.getString(1));
        pgItem.put("menuCode", cPGItems.getString(2));
        pgItem.put("type", cPGItems.getString(3));
        pgItem.put("stylesheet", cPGItems.getString(4));
        pgItem.put("url", cPGItems.getString(5));
        pgItem.put("parentItemNo", cPGItems.getString(6));
        pgItems.add(pgItem);
      } while(cPGItems.moveToNext());
    }

    if (!cPGItems.isClosed()) {cPGItems.close();}

    return pgItems;    
  }
  /**
   * Builds a search over item titles and their joined search content for one profile. When
   * searchMenuCode is given, results are limited to items whose searchMenuCode or menuCode equals
   * it. Items marked excludeFromSearch 'Y' are always left out.
   */
  public ArrayList<Object> getPocketGuideItems(String profileId, String filterText, String searchMenuCode) {
    filterText = sanitiseKeywords(filterText);
    
    String likeText = "%" + filterText + "%";
    String searchMenu = "";
    String searchMenuAndWhere = "";
    // The order of args must match the order of the ? placeholders in the query below. Without a
    // searchMenuCode there are four: like, profile, like, profile. With one there are nine: like,
    // profile, code, like, profile, code, like, profile, code.
    ArrayList<String> args = new ArrayList<String>();
    
    // SQL AND binds tighter than OR, so each appended group is a separate alternative. Each group
    // repeats its own profile and exclude checks, so no alternative can match another profile's
    // items.
    if(searchMenuCode != null) {
      searchMenu += "AND pg.searchMenuCode = ? ";
      searchMenuAndWhere += "OR c.content LIKE(?) AND pg.profileid = ? AND pg.excludeFromSearch != 'Y' AND pg.menuCode = ? ";
    }
    
    args.add(likeText);
    args.add(profileId);
    // This goes after the first likeText/profileId pair because searchMenu is appended right after
    // the first pair of placeholders.
    if(searchMenuCode != null) {
      args.add(searchMenuCode);
    }
    args.add(likeText);
    args.add(profileId);
    // This covers the second searchMenu and then the three placeholders in searchMenuAndWhere, in
    // that order.
    if(searchMenuCode != null) {
      args.add(searchMenuCode);
      args.add(likeText);
      args.add(profileId);
      args.add(searchMenuCode);
    }
    
    // A LEFT OUTER JOIN keeps items with no search content, so they can still match by desc. An
    // item with several content rows can come back more than once.
    String query = "SELECT pg.desc, pg.itemNo, pg.menuCode, pg.type, pg.stylesheet, pg.url, pg.parentItemNo, pg.searchMenuCode, c.content FROM pgitems AS pg "
    +"LEFT OUTER JOIN pgsearchcontent AS c ON c.itemNo = pg.itemNo "
    +"WHERE pg.desc LIKE(?) "
    +"AND pg.excludeFromSearch != 'Y' AND pg.profileid = ? "
    +searchMenu
    +"OR c.content LIKE(?) AND pg.profileid = ? AND pg.excludeFromSearch != 'Y' "
    +searchMenu
    +searchMenuAndWhere
        +"ORDER BY pg.parentItemNo DESC, pg.desc ASC";

    net.sqlcipher.Cursor cursor = database.rawQuery(query, args.toArray(new String[args.size()]));
    ArrayList<Object> pocketGuideItems = new ArrayList<Object>();
    
    
    // On an empty result moveToFirst leaves the cursor after the last row, so the loop body never
    // runs and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      HashMap<String, String> pocketGuideItem = new HashMap<String, String>();

      pocketGuideItem.put("desc", cursor.getString(0));
      pocketGuideItem.put("itemNo", cursor.getString(1));
      pocketGuideItem.put("menuCode", cursor.getString(2));
      pocketGuideItem.put("type", cursor.getString(3));
      pocketGuideItem.put("stylesheet", cursor.getString(4));
      pocketGuideItem.put("url", cursor.getString(5));
      pocketGuideItem.put("parentItemNo", cursor.getString(6));
      pocketGuideItem.put("searchMenuCode", cursor.getString(7));

      pocketGuideItems.add(pocketGuideItem);
      cursor.moveToNext();
    }

    // close the cursor
    cursor.close();    
    
    return pocketGuideItems;
  }
  
  /**
   * Matches desc only, without the search-content join or the excludeFromSearch check. Results are
   * sorted by menuCode and then parentItemNo.
   */
  public ArrayList<Object> getPocketGuideItems1(String profileId, String filterText, String searchMenuCode) {
    String[] searchWhereArgs;
    String searchWhereClauseMenuCode = "";
    
    if(searchMenuCode != null) {
        // The argument order follows the clause: profile, pattern, then menuCode only when it is
        // given. A null filterText turns into the pattern "%null%".
        searchWhereArgs = new String[] {profileId, "%"+filterText+"%", searchMenuCode};
        searchWhereClauseMenuCode = " AND menuCode = ?";
    } else {
        searchWhereArgs = new String[] {profileId, "%"+filterText+"%"};
    }
    
  String[] PGItemColumns = new String[] {"desc", "itemNo", "menuCode", "type", "stylesheet", "url", "parentItemNo"};
  String whereClause="profileid = ? AND desc LIKE ?" + searchWhereClauseMenuCode;  
  ArrayList<Object> pgItems = new ArrayList<Object>();
  
  net.sqlcipher.Cursor cPGItems = database.query("pgitems", PGItemColumns, whereClause, searchWhereArgs, null, null, "menuCode ASC, parentItemNo ASC");

  
if(cPGItems.getCount()>0){
  cPGItems.moveToFirst();
  while (!cPGItems.isAfterLast()) {
    HashMap<String, String> pgItem = new HashMap<String, String>();
    pgItem.put("desc", cPGItems.getString(0));
    pgItem.put("itemNo", cPGItems.getString(1));
    pgItem.put("menuCode", cPGItems.getString(2));
    pgItem.put("type", cPGItems.getString(3));
    pgItem.put("stylesheet", cPGItems.getString(4));
    pgItem.put("url", cPGItems.getString(5));
    pgItem.put("parentItemNo", cPGItems.getString(6));
    pgItems.add(pgItem);
    cPGItems.moveToNext();
  }
}
  if (!cPGItems.isClosed()) {cPGItems.close();}
  
  return pgItems;
  }
  
  /**
   * Returns every action for the profile and location ref. The list is empty when none match, and
   * the order is whatever the database returns.
   */
  public ArrayList<HashMap<String, String>> getPositionActionByLocRef(String profileId, String locRef) {
    // Establish position actions
    String[] columns = new String[] {"profileid", "locref", "image", "url", "description", "poscode"};
    String[] wArgs = new String[] {profileId, locRef};
    String wClause = "profileid=? AND locref=?";
    
    ArrayList<HashMap<String, String>> actions = new ArrayList<HashMap<String,String>>();
    
    net.sqlcipher.Cursor cursor = database.query("positionAction", columns, wClause, wArgs, null, null, null);
    
    if(cursor.moveToFirst()) {
      do {
        HashMap<String, String> map = new HashMap<String, String>();
        
        map.put("profileid", cursor.getString(0));
        map.put("locref", cursor.getString(1));
        map.put("image", cursor.getString(2));
        map.put("url", cursor.getString(3));
        map.put("description", cursor.getString(4));
        map.put("poscode", cursor.getString(5));
        
        actions.add(map);
      } while(cursor.moveToNext());
    }
    
    if(!cursor.isClosed()) cursor.close();
    
    return actions;
  }
  
  /**
   * This is the same mapping as getPositionActionByLocRef, but it matches on poscode.
   */
  public ArrayList<HashMap<String, String>> getPositionActionByPoscode(String profileId, String posCode) {
    String[] columns = new String[] {"profileid", "locref", "image", "url", "description", "poscode"};
    String[] wArgs = new String[] {profileId, posCode};
    String wClause = "profileid=? AND poscode=?";
    
    ArrayList<HashMap<String, String>> actions = new ArrayList<HashMap<String,String>>();
    
    net.sqlcipher.Cursor cursor = database.query("positionAction", columns, wClause, wArgs, null, null, null); 
    
    if(cursor.moveToFirst()) {
      do {
        HashMap<String, String> map = new HashMap<String, String>();
        
        map.put("profileid", cursor.getString(0));
        map.put("locref", cursor.getString(1));
        map.put("image", cursor.getString(2));
        map.put("url", cursor.getString(3));
        map.put("description", cursor.getString(4));
        map.put("poscode", cursor.getString(5));
        
        actions.add(map);
      } while(cursor.moveToNext());
    }
    
    if(!cursor.isClosed()) cursor.close();
    
    return actions;
  }
  
}
