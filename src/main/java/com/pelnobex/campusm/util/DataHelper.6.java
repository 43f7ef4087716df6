package com.pelnobex.campusm.util;
import android.database.Cursor;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.recent.PositionActionLocation;
import com.pelnobex.councilm.object.ProfileAddress;
import com.pelnobex.councilm.object.ReportItCategory;
import com.pelnobex.councilm.object.ReportItEntry;
import com.pelnobex.councilm.object.ReportItOption;
import com.pelnobex.councilm.object.ReportItPersonalDetail;
import com.pelnobex.councilm.object.StartupFlow;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Reads rows from the encrypted database into plain objects and maps. Each method closes the
 * cursor it opens before returning.
 */
public class DataHelper{
	private SQLiteDatabase database;
	private SQLiteStatement deleteStatement, pgDevInsert;

	/**
	 * If several rows share the locRef, each one overwrites the last, so the final row wins.
	 * Returns null when nothing matches.
	 */
	public PositionActionLocation getPositionActionLocationByLocRef(String locRef){
		PositionActionLocation retVal = null;
		Cursor cur = this.database.query("positionActionLocation", new String[]{"locref", "desc", "img"}, "locref=?", new String[]{locRef}, null, null, null);
		if(cur.moveToFirst()){
			do{
				retVal = new PositionActionLocation();
				retVal.setLocRef(cur.getString(0));
				retVal.setDesc(cur.getString(1));
				retVal.setImg(cur.getString(2));
			}while(cur.moveToNext());
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	/**
	 * Only rows with showOnMap equal to "1" are returned, in itemorder order. A non-null posCode
	 * further narrows the result to that position.
	 */
	public ArrayList<Object> getPositionOnlyShowOnMap(String mapCode, String locCode, String profileId, String posCode){
		ArrayList<Object> retVal = new ArrayList<Object>();
		String where = null;
		String[] whereArgs = null;
		if(posCode != null){
			where = "mapCode = ? and locCode = ? and profileid = ? and showOnMap = ? and posCode=?";
			whereArgs = new String[]{mapCode, locCode, profileId, "1", posCode};
		}else{
			where = "mapCode = ? and locCode = ? and profileid = ? and showOnMap = ?";
			whereArgs = new String[]{mapCode, locCode, profileId, "1"};
		}
		// The projection order fixes the indexes used below. Column i goes to the key named in the
		// same pair, so reordering this list scrambles the keys.
		net.sqlcipher.Cursor cur = this.database.query("positions", new String[]{"posCode", "desc", "note", "img", "mapCode", "locCatDesc", "locCode", "locRef", "latitude", "longitude", "itemorder", "houseName", "houseNo", "flat", "streetName", "town", "district", "county", "postCode", "imgIcon"}, where, whereArgs, null, null, "itemorder");
		if(cur.moveToFirst()){
			do{
				// each helper call stores the first column under its key and returns the second column's value
				HashMap<String, String> dataObj = new HashMap<String, String>();
				dataObj.put("desc", helpers.BundleHelper.getStringAndPut(cur, 0, dataObj, "posCode", 1));
				dataObj.put("img", helpers.BundleHelper.getStringAndPut(cur, 2, dataObj, "note", 3));
				dataObj.put("locCatDesc", helpers.BundleHelper.getStringAndPut(cur, 4, dataObj, "mapCode", 5));
				dataObj.put("locRef", helpers.BundleHelper.getStringAndPut(cur, 6, dataObj, "locCode", 7));
				dataObj.put("longitude", helpers.BundleHelper.getStringAndPut(cur, 8, dataObj, "latitude", 9));
				dataObj.put("houseName", helpers.BundleHelper.getStringAndPut(cur, 10, dataObj, "itemorder", 11));
				dataObj.put("flat", helpers.BundleHelper.getStringAndPut(cur, 12, dataObj, "houseNo", 13));
				dataObj.put("town", helpers.BundleHelper.getStringAndPut(cur, 14, dataObj, "streetName", 15));
				dataObj.put("county", helpers.BundleHelper.getStringAndPut(cur, 16, dataObj, "district", 17));
				dataObj.put("imgIcon", helpers.BundleHelper.getStringAndPut(cur, 18, dataObj, "postCode", 19));
				retVal.add(dataObj);
			}while(cur.moveToNext());
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	/**
	 * The profileId argument is used for the object rather than column 0. When several rows match,
	 * the last one wins, and null is returned when none match.
	 */
	public ProfileAddress getProfileAddress(String profileId){
		ProfileAddress pa = null;
		Cursor c = this.database.query("profileAddress", new String[]{"profileId", "propertyId", "email", "address", "postCode", "noAddress", "propertycategory"}, "profileId=?", new String[]{profileId}, null, null, null, null);
		if(c.moveToFirst()){
			while (!c.isAfterLast()) {
				// Any non-zero stored value means noAddress is true. For example, 0 gives false
				// and both 1 and 2 give true.
				boolean noAddress = c.getLong(5) != 0;
				pa = new ProfileAddress(profileId, c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), noAddress, c.getString(6));
				c.moveToNext();
			}
		}
		if(!c.isClosed()) c.close();
		return pa;
	}




	/**
	 * Items come back oldest first by _addedDate, so the queue is processed in the order items
	 * were added.
	 */
	public ArrayList<QueueItem> getQueueItems(){
		ArrayList<QueueItem> retVal = new ArrayList<QueueItem>();
		Cursor cur = this.database.query("uploadQueue", null, null, null, null, null, "_addedDate ASC");
		if(cur.getCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				// QueueItem reads from the cursor's current row, so the cursor must not be moved
				// before this constructor returns.
				retVal.add(new QueueItem(cur));
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	public ArrayList<Object> getRecursivePocketGuideSearchByItemNo(
			String profileId, String menuCode, String keywords) {
		ArrayList<Object> retVal = new ArrayList<Object>();
		// Keywords are sanitised at every level. The deeper calls receive text that has already
		// been sanitised and pass it through again.
		String kwords = sanitiseKeywords(keywords);
		ArrayList<Object> newRetVal = new ArrayList<Object>();
		ArrayList<Object> filteredData = getPGItemsFromItemNo(profileId, menuCode, kwords);
		for(Object pp : filteredData){
			HashMap<String, String> tdata = (HashMap<String, String>)pp;
			// Child rows come from a lookup by parent item number. The top-level matches
			// themselves are not put in the result, only their children.
			ArrayList<Object> temp = getRecursivePocketGuideSearchByParentItemNo(tdata.get("itemNo"), menuCode, kwords);
			for(Object pp3 : temp){
				newRetVal.add(pp3);
			}
		}
		for(Object pg : newRetVal){
			retVal.add(pg);
		}
		return retVal;
	}




	public ArrayList<Object> getRecursivePocketGuideSearchByMenuItem(
			String profileId, String menuCode, String keywords) {
		ArrayList<Object> retVal = new ArrayList<Object>();
		String kwords = sanitiseKeywords(keywords);
		// newRetVal is not cleared between matches, so earlier results are appended again after
		// each later match. For matches A and B with children a and b, the result is A, a, B, a,
		// b.
		ArrayList<Object> newRetVal = new ArrayList<Object>();
		ArrayList<Object> filteredData = getPGItemsFromMenuCode(profileId, menuCode, kwords);
		for(Object pp : filteredData){
			HashMap<String, String> tdata = (HashMap<String, String>)pp;

			// The matched item's itemNo is passed into the profileId slot of
			// getRecursivePocketGuideSearchByItemNo.
			ArrayList<Object> temp = getRecursivePocketGuideSearchByItemNo(tdata.get("itemNo"), menuCode, kwords);
			for(Object pp2 : temp){
				newRetVal.add(pp2);
			}
			// Each matched menu item is placed ahead of the collected child results.
			retVal.add(pp);
			for(Object pg : newRetVal){
				retVal.add(pg);
			}

		}
		return retVal;
	}




	public ArrayList<Object> getRecursivePocketGuideSearchByParentItemNo(
			String itemNo, String menuCode, String keywords) {
		ArrayList<Object> retVal = new ArrayList<Object>();
		String kwords = sanitiseKeywords(keywords);
		ArrayList<Object> filteredData = getPGItemsFromParentItemNo(itemNo, menuCode, kwords);
		for(Object pg : filteredData){
			retVal.add(pg);
		}
		return retVal;
	}




	/**
	 * Returns every redirect_domain stored for the view. The list is empty when none exist.
	 */
	public ArrayList<String> getRedirectDomain(String viewid){
		ArrayList<String> retVal = new ArrayList<String>();
		String[] columns = new String[]{"viewid", "redirect_domain"};
		String where = "viewid = ?";
		String[] whereArgs = new String[]{viewid};
		Cursor cur = this.database.query("auth_redirect_domain", columns, where, whereArgs, null, null, null);
		if(cur.getCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				retVal.add(cur.getString(1));
				cur.moveToNext();
			}
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	public ArrayList<ReportItCategory> getReportCategories(int id, String profileId){
		ArrayList<ReportItCategory> retVal = new ArrayList<ReportItCategory>();
		String where = "profileId = ?";
		String[] whereArgs = new String[]{profileId};
		// A negative id selects every category for the profile. A zero or positive id narrows the
		// query to that single _id.
		if(id >= 0){
			whereArgs = new String[]{profileId, helpers.BundleHelper.intToString("", id)};
			where = "profileId = ? AND _id = ?";
		}
		Cursor cur = this.database.query("reportItCategory", null, where, whereArgs, null, null, "sortOrder ASC");
		if(cur.getColumnCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				ReportItCategory cat = new ReportItCategory(cur);
				// Loading is eager. Each category triggers a query for its entries, and each entry
				// triggers two more, for its options and its personal details.
				cat.setEntries(getReportEntries(cat.getDbId()));
				retVal.add(cat);
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	public ArrayList<ReportItEntry> getReportEntries(int catId){
		ArrayList<ReportItEntry> retVal = new ArrayList<ReportItEntry>();
		String where = "_categoryId = ?";
		String[] whereArgs = new String[]{helpers.BundleHelper.intToString("", catId)};
		Cursor cur = this.database.query("reportItEntry", null, where, whereArgs, null, null, "sortOrder ASC");
		if(cur.getColumnCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				ReportItEntry entry = new ReportItEntry(cur);
				// Options and personal details are keyed by the entry's database id, not by its
				// position in the list.
				entry.setOptions(getReportOptions(entry.getDbId()));
				entry.setPersonalDetails(getReportPersonalDetails(entry.getDbId()));
				retVal.add(entry);
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	/**
	 * Returns only the first matching row, or null if there is none. Unlike getReportEntries,
	 * options and personal details are not loaded here.
	 */
	public ReportItEntry getReportItEntry(int id){
		ReportItEntry retVal = null;
		String where = "_id = ?";
		String[] whereArgs = new String[]{helpers.BundleHelper.intToString("", id)};
		Cursor cur = this.database.query("reportItEntry", null, where, whereArgs, null, null, null);
		if(cur.getCount() > 0){
			cur.moveToFirst();
			retVal = new ReportItEntry(cur);
		}
		cur.close();
		return retVal;
	}




	public ArrayList<ReportItOption> getReportOptions(int entryId){
		ArrayList<ReportItOption> retVal = new ArrayList<ReportItOption>();
		String where = "_entryId = ?";
		String[] whereArgs = new String[]{helpers.BundleHelper.intToString("", entryId)};
		Cursor cur = this.database.query("reportItOption", null, where, whereArgs, null, null, "sortOrder ASC");
		if(cur.getColumnCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				retVal.add(new ReportItOption(cur));
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	public ArrayList<ReportItPersonalDetail> getReportPersonalDetails(int entryId){
		ArrayList<ReportItPersonalDetail> retVal = new ArrayList<ReportItPersonalDetail>();
		String where = "_entryId = ?";
		String[] whereArgs = new String[]{helpers.BundleHelper.intToString("", entryId)};
		Cursor cur = this.database.query("reportItPersonalDetail", null, where, whereArgs, null, null, "sortOrder ASC");
		if(cur.getColumnCount() >= 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				retVal.add(new ReportItPersonalDetail(cur));
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	public ArrayList<String> getSearchHistory(String menuCode, String profileId, int limit) {
		ArrayList<String> retVal = new ArrayList<String>();
		String query = "profileId = ?";
		final String[] COLUMNS = {"searchTerm", "menuCode", "profileId"};
		String[] clauses = new String[]{profileId};

		// An empty or null menuCode returns history across all menus for the profile.
		if(menuCode != null && !menuCode.equals("")){
			query = "profileId = ? AND menuCode = ?";
			clauses = new String[]{profileId, menuCode};
		}
		// With distinct set to true, repeated rows with the same term, menu and profile collapse
		// into one. Ordering by _id DESC returns the newest entries first, and the limit is sent
		// as a string.
		Cursor cur = this.database.query(true, "searchSuggestions", COLUMNS,
				query, clauses, null, null, "_id DESC", helpers.BundleHelper.intToString("", limit));
		if(cur.getCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				retVal.add(cur.getString(0));
				cur.moveToNext();
			}
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	public ArrayList<String> getSearchSuggestions(String sq, String profileId, String menuCode, int limit){
		ArrayList<String> retVal = new ArrayList<String>();
		String rawq = "SELECT text FROM wsSearchSuggestions WHERE text LIKE ? ";
		// The sanitised term is wrapped in wildcards so it matches anywhere in the text. An empty
		// term matches every row.
		String likeArg = "%" + sanitiseKeywords(sq) + "%";
		String[] selectionArgs = new String[]{likeArg};
		// An empty menuCode is treated like null and does not filter.
		if(menuCode != null && !menuCode.equals("")){
			rawq = rawq + " AND menuCode = ?";
			selectionArgs = new String[]{likeArg, menuCode};
		}
		// limit is an int, so only a number is spliced into the SQL text. In SQLite a negative
		// LIMIT returns all rows.
		rawq = rawq + " ORDER BY text ASC LIMIT " + limit;
		Cursor c = this.database.rawQuery(rawq, selectionArgs);
		if(c.getCount() > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				retVal.add(c.getString(0));
				c.moveToNext();
			}
		}
		c.close();
		return retVal;
	}




	public HashMap<String, String> getStartupData(String profileid) {
		HashMap<String, String> retVal = new HashMap<String, String>();
		// This is seeded before the query, so callers get the id back even when no startupData row
		// exists.
		retVal.put("profileid", profileid);
		net.sqlcipher.Cursor cur = this.database.query("startupData", new String[]{"profileid", "menuLastUpdated", "hpNewsLastUpdated", "advertsLastUpdated", "webUILastUpdated",
				"webHost", "aboutMenu", "mapsLastUpdated", "latestMapsLastUpdated", "locationsLastUpdated", "latestLocationsLastUpdated", "pocketGuideLastUpdated",
				"latestPocketGuideLastUpdated", "webUIToolBarLastUpdated", "rssLastUpdated", "currentResourcesLastUpdated", "resourcesLastUpdated",
				"v3BGroundImage", "v3BGroundImageLastUpdated", "v3GridImage", "v3GridImageLastUpdated", "v3ListImage", "v3ListImageLastUpdated", "v3HeaderImage", "v3HeaderImageLastUpdated", "v3HeaderLogoImage", "v3HeaderLogoImageLastUpdated",
				"servicesLastUpdated", "notificationLastUpdated", "coloursLastUpdated", "hpiImage", "hpiLastUpdated", "spiImage", "spiLastUpdated", "hmpiImage", "hmpiLastUpdated", "receiveAlerts", "receiveAlertsMessage",
				"headerBackgroundStartColor", "headerBackgroundMidColor", "headerBackgroundEndColor", "headerBackgroundDirection", "headerBannerSepColor", "feedIndicatorColor", "tileSepColor", "alertCountTextColor", "menuButtonStartColor", "menuButtonMidColor", "menuButtonEndColor",
				"menuButtonDirection", "backImage", "recentsImage", "headerLogoImage", "headerTextColor", "menuButtonTextColor", "subHeaderStartColor", "subHeaderMidColor", "subHeaderEndColor", "subHeaderDirection", "subHeaderTextColor",
				"searchImage", "adRotate", "adRandom", "adRssDuration", "positionActionLastUpdated", "web2DataLastUpdated", "web2ProfileDataLastUpdated", "web2Data", "tileStyle", "profileWeb2Data", "profileTileStyle",
				"searchSuggestionsLastUpdated", "homepageCodeLastUpdated", "favouritesLastUpdated", "lastFavouritesUpdateDate", "doNotRunNonAppQR", "doNotRunNonAppQRMsg", "distanceSetting",
				"isPushTTCheckin", "attendanceAutoDefault", "attendanceAutoVisible", "attendanceAutoFlush","attendanceHistoryVisible","moduleSettingsLastUpdated", "personalisationEnabled", "personConfigJson",
				"personalisationLastUpdated", "rolesLoadFailed", "defaultMapCode", "showBlendedViewInCalendar", "iosColor", "iBeaconTouchpointsEnabled" }, "profileid = ?",
				new String[]{profileid}, null, null, null);

		// Only the first matching row is read. If no row exists, the returned map holds just the
		// "profileid" passed in.
		if(cur.moveToFirst()){
			// each helper call stores one value under its key and returns the next column's value
			retVal.put("menuLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 0, retVal, "profileid", 1));
			retVal.put("advertsLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 2, retVal, "hpNewsLastUpdated", 3));
			retVal.put("webHost", helpers.BundleHelper.getStringAndPut(cur, 4, retVal, "webUILastUpdated", 5));
			retVal.put("mapsLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 6, retVal, "aboutMenu", 7));
			retVal.put("locationsLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 8, retVal, "latestMapsLastUpdated", 9));
			retVal.put("pocketGuideLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 10, retVal, "latestLocationsLastUpdated", 11));
			retVal.put("webUIToolBarLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 12, retVal, "latestPocketGuideLastUpdated", 13));
			retVal.put("currentResourcesLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 14, retVal, "rssLastUpdated", 15));
			retVal.put("v3BGroundImage", helpers.BundleHelper.getStringAndPut(cur, 16, retVal, "resourcesLastUpdated", 17));
			retVal.put("v3GridImage", helpers.BundleHelper.getStringAndPut(cur, 18, retVal, "v3BGroundImageLastUpdated", 19));
			retVal.put("v3ListImage", helpers.BundleHelper.getStringAndPut(cur, 20, retVal, "v3GridImageLastUpdated", 21));
			retVal.put("v3HeaderImage", helpers.BundleHelper.getStringAndPut(cur, 22, retVal, "v3ListImageLastUpdated", 23));
			retVal.put("v3HeaderLogoImage", helpers.BundleHelper.getStringAndPut(cur, 24, retVal, "v3HeaderImageLastUpdated", 25));
			retVal.put("servicesLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 26, retVal, "v3HeaderLogoImageLastUpdated", 27));
			retVal.put("coloursLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 28, retVal, "notificationLastUpdated", 29));
			retVal.put("hpiLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 30, retVal, "hpiImage", 31));
			retVal.put("spiLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 32, retVal, "spiImage", 33));
			retVal.put("hmpiLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 34, retVal, "hmpiImage", 35));
			retVal.put("receiveAlertsMessage", helpers.BundleHelper.getStringAndPut(cur, 36, retVal, "receiveAlerts", 37));
			retVal.put("headerBackgroundMidColor", helpers.BundleHelper.getStringAndPut(cur, 38, retVal, "headerBackgroundStartColor", 39));
			retVal.put("headerBackgroundDirection", helpers.BundleHelper.getStringAndPut(cur, 40, retVal, "headerBackgroundEndColor", 41));
			retVal.put("feedIndicatorColor", helpers.BundleHelper.getStringAndPut(cur, 42, retVal, "headerBannerSepColor", 43));
			retVal.put("alertCountTextColor", helpers.BundleHelper.getStringAndPut(cur, 44, retVal, "tileSepColor", 45));
			retVal.put("menuButtonMidColor", helpers.BundleHelper.getStringAndPut(cur, 46, retVal, "menuButtonStartColor", 47));
			retVal.put("menuButtonDirection", helpers.BundleHelper.getStringAndPut(cur, 48, retVal, "menuButtonEndColor", 49));
			retVal.put("recentsImage", helpers.BundleHelper.getStringAndPut(cur, 50, retVal, "backImage", 51));
			retVal.put("headerTextColor", helpers.BundleHelper.getStringAndPut(cur, 52, retVal, "headerLogoImage", 53));
			retVal.put("subHeaderStartColor", helpers.BundleHelper.getStringAndPut(cur, 54, retVal, "menuButtonTextColor", 55));
			retVal.put("subHeaderEndColor", helpers.BundleHelper.getStringAndPut(cur, 56, retVal, "subHeaderMidColor", 57));
			retVal.put("subHeaderTextColor", helpers.BundleHelper.getStringAndPut(cur, 58, retVal, "subHeaderDirection", 59));
			retVal.put("adRotate", helpers.BundleHelper.getStringAndPut(cur, 60, retVal, "searchImage", 61));
			retVal.put("adRssDuration", helpers.BundleHelper.getStringAndPut(cur, 62, retVal, "adRandom", 63));
			retVal.put("web2DataLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 64, retVal, "positionActionLastUpdated", 65));
			retVal.put("web2Data", helpers.BundleHelper.getStringAndPut(cur, 66, retVal, "web2ProfileDataLastUpdated", 67));
			retVal.put("profileWeb2Data", helpers.BundleHelper.getStringAndPut(cur, 68, retVal, "tileStyle", 69));
			retVal.put("searchSuggestionsLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 70, retVal, "profileTileStyle", 71));
			retVal.put("favouritesLastUpdated", helpers.BundleHelper.getStringAndPut(cur, 72, retVal, "homepageCodeLastUpdated", 73));
			retVal.put("doNotRunNonAppQR", helpers.BundleHelper.getStringAndPut(cur, 74, retVal, "lastFavouritesUpdateDate", 75));
			// The nested calls run from the innermost outward. Columns 76 and 77 are read first,
			// then "distanceSetting", "isPushTTCheckin" and so on, out to
			// "iBeaconTouchpointsEnabled". Each key read here by name must appear in the
			// projection above, or the lookup has no column to read.
			retVal.put("iBeaconTouchpointsEnabled",
					CodeHelpers.putAndGetString(retVal, "iosColor",
					CodeHelpers.putAndGetString(retVal, "defaultMapCode",
					CodeHelpers.putAndGetString(retVal, "rolesLoadFailed",
					CodeHelpers.putAndGetString(retVal, "personalisationLastUpdated",
					CodeHelpers.putAndGetString(retVal, "personConfigJson",
					CodeHelpers.putAndGetString(retVal, "personalisationEnabled",
					CodeHelpers.putAndGetString(retVal, "moduleSettingsLastUpdated",
					CodeHelpers.putAndGetString(retVal, "attendanceHistoryVisible",
					CodeHelpers.putAndGetString(retVal, "attendanceAutoFlush",
					CodeHelpers.putAndGetString(retVal, "attendanceAutoVisible",
					CodeHelpers.putAndGetString(retVal, "attendanceAutoDefault",
					CodeHelpers.putAndGetString(retVal, "isPushTTCheckin",
					CodeHelpers.putAndGetString(retVal, "distanceSetting", helpers.BundleHelper.getStringAndPut(cur, 76, retVal, "doNotRunNonAppQRMsg", 77), cur,
					"isPushTTCheckin"), cur, "attendanceAutoDefault"), cur, "attendanceAutoVisible"), cur,
					"attendanceAutoFlush"), cur, "attendanceHistoryVisible"), cur, "moduleSettingsLastUpdated"),
					cur, "personalisationEnabled"), cur, "personConfigJson"), cur,
					"personalisationLastUpdated"), cur, "rolesLoadFailed"), cur, "defaultMapCode"), cur,
					"iosColor"), cur, "iBeaconTouchpointsEnabled"));
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	/**
	 * Passing null as the second argument gives the default flow selection for the profile.
	 */
	public ArrayList<StartupFlow> getStartupFlows(String profileId){
		return getStartupFlows(profileId, null);
	}




}
