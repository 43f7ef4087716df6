package com.pelnobex.campusm.util;

import android.content.ContentValues;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.FlowString;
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

public class DataHelper {

	// Variable to hold the database instance
	private SQLiteDatabase database;
	private SQLiteStatement deleteStatement,mapInsert,positionInsert,rssCacheReplace,startupDataInsert,
							lastDownloadInsert,menuItemInsert,catLudReplace,insightRecordInsert,positionActionInsert,settingInsert,
							positionActionLocationInsert, languageInsert, moduleSettingInsert,searchSuggestionInsert,
							latestResourceInsert,profileAddressInsert;
	private SQLiteStatement statement1, statement26, pgItemInsert, pgContentInsert, pgContentJsInsert,
							pgCssInsert, pgJsInsert, pgDevInsert;

	public long insertInsightRecord(String id,String enU,String iType,
			String age,String year, String ethnic, String religion,
			String gender, String disability, String pNum){
		// The whole bind-and-execute sequence is held under the lock, because the prepared
		// statement is shared and bindings from two threads would mix.
		synchronized(this){
			// gens record to hold key information about users like age gender and disabilities
			if(id == null || enU == null || iType == null || age == null){
				return -1;
			}
			insightRecordInsert.bindString(1, id);
			insightRecordInsert.bindString(2, enU);
			insightRecordInsert.bindString(3, iType);
			insightRecordInsert.bindString(4, age);
			if(year != null) insightRecordInsert.bindString(5, year);
			if(ethnic != null) insightRecordInsert.bindString(6, ethnic);
			if(religion != null) insightRecordInsert.bindString(7, religion);
			if(gender != null) insightRecordInsert.bindString(8, gender);
			if(disability != null) insightRecordInsert.bindString(9, disability);
			if(pNum != null) insightRecordInsert.bindString(10,pNum);
			
			return insightRecordInsert.executeInsert();
		}
	}
	
	public void insertLanguage(String defaultLang, String code, String name) {
		languageInsert.bindString(1, defaultLang);
		languageInsert.bindString(2, code);
		languageInsert.bindString(3, name);
		languageInsert.executeInsert();
	}

	public void insertLastDownload(String dateTime, String id,
			String type, String status) {
		lastDownloadInsert.bindString(1, dateTime);
		lastDownloadInsert.bindString(2,id);
		lastDownloadInsert.bindString(3,type);
		lastDownloadInsert.bindString(4, status);
		lastDownloadInsert.executeInsert();
	}

	public void insertLatestResources(String profileid, ArrayList<Object> res){
		database.beginTransaction();
		for(int i=0;i<res.size();i++){
			// Each element must be a HashMap of strings, or the cast throws ClassCastException.
			HashMap<String, String> resLu = (HashMap<String, String>) res.get(i);
			String[] fields = {"profileid","desc","lastUpdated","id","type","url"};
			// Parameter b+1 follows the order of the fields array. profileid always comes from the
			// argument, and other missing keys are bound as SQL NULL.
			for(int b=0;b<fields.length;b++){
				if(fields[b].equals("profileid"))
					latestResourceInsert.bindString(b+1, profileid);
				else{
					if(resLu.get(fields[b]) == null)
						latestResourceInsert.bindNull(b+1);
					else
						latestResourceInsert.bindString(b+1, resLu.get(fields[b]));

				}
			}
			latestResourceInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	
	public void insertLocLud(String code, String desc, 
			String dateFormat, String imageUrl, String lud) {
		catLudReplace.bindString(1, lud);
		catLudReplace.bindString(2, code);
		catLudReplace.bindString(3, desc);
		catLudReplace.bindString(4, dateFormat);
		catLudReplace.bindString(5, imageUrl);
		catLudReplace.executeInsert();
	}

	public void insertMap(HashMap<String, String> map, String profileid) {
		
		mapInsert.bindString(1, profileid);
		mapInsert.bindString(2, map.get("code"));
		mapInsert.bindString(3, map.get("desc"));
		mapInsert.bindString(4, map.get("img"));
		mapInsert.bindString(5, map.get("tlLat"));
		mapInsert.bindString(6, map.get("tlLong"));
		mapInsert.bindString(7, map.get("brLat"));
		mapInsert.bindString(8, map.get("brLong"));
		mapInsert.bindString(9, map.get("upd"));
		// order must be a numeric string, and a missing value throws NumberFormatException.
		mapInsert.bindLong(10, Long.parseLong(map.get("order")));
		
		// hideCampusMap is stored as 1 whenever its text contains "Y" anywhere, for example "Y" or
		// "YES", and as 0 otherwise or when it is absent.
		Long hideCampusMapVal = (long) 0;
		if(map.get("hideCampusMap") != null && map.get("hideCampusMap").contains("Y")){
			hideCampusMapVal = (long) 1;
		}
		mapInsert.bindLong(11, hideCampusMapVal);
		
		mapInsert.executeInsert();
		return;
	}
	
	public void insertMenuItems(String profileid, ArrayList<Object> items){
		database.beginTransaction();
		for(int i=0;i<items.size();i++){
			HashMap<String, String> item = (HashMap<String, String>) items.get(i);
			// The order of this array sets the parameter positions, so it must match the column
			// order of the prepared menu item statement.
			String[] fields = {"profileid","aekCode","desc","gridImg","img","locationCode","mapCode","code","menuRefCode","order","serviceAccessId","textColor",
					"menuType","startColor","midColor","endColor","direction","web2Data","tileStyle","excludeFromRecents","flowComponent",
					"excludeFromSearch","disablePersonalisationHideTile","personTileHiddenByDefault","productInstanceID"};
			for(int b=0;b<fields.length;b++){
				if(fields[b].equals("order")){
					// order must be present and numeric. A null or non-numeric value throws
					// NumberFormatException before the row is written.
					menuItemInsert.bindLong(b+1, Long.parseLong(item.get(fields[b])));
				}else{
					if(fields[b].equals("profileid"))
						menuItemInsert.bindString(b+1, profileid);
					else{
						if(item.get(fields[b]) == null)
							menuItemInsert.bindNull(b+1);
						else
							menuItemInsert.bindString(b+1, item.get(fields[b]));
					}
				}
			}
			
			menuItemInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public long insertModuleSetting(String key, String value) {
		moduleSettingInsert.bindString(1, key);
		moduleSettingInsert.bindString(2,value);
		// Returns the new row id, or -1 if the insert fails.
		return moduleSettingInsert.executeInsert();
	}
	
	public void insertPGCSS(String userid, String pageId, String css) {
		pgCssInsert.bindString(1,userid);
		pgCssInsert.bindString(2,pageId);
		pgCssInsert.bindString(3,css);
		pgCssInsert.executeInsert();
	}
	
	public void insertPGContent(String userid, String pageId, String content) {
		pgContentInsert.bindString(1,userid);
		pgContentInsert.bindString(2,pageId);
		pgContentInsert.bindString(3,content);	
		pgContentInsert.executeInsert();
	}

	public void insertPGDev(String userid, String os, String device, String version) {
		// Only version and device are defaulted to empty. userid and os must be non-null.
		if(version == null){ version = ""; }
		if(device == null){ device = ""; }
		pgDevInsert.bindString(1,userid);
		pgDevInsert.bindString(2,os);
		pgDevInsert.bindString(3,device);
		pgDevInsert.bindString(4,version);
		pgDevInsert.executeInsert();
	}
	
	public void insertPGItem(String userid, String displayName, String id, String order,
			String nodeType, String linkType, String parentID, String linkURI, int sticky,
			String state, String type) {
		
		// Nulls are turned into empty strings because bindString does not accept null. userid is
		// not defaulted here.
		if(displayName == null) { displayName = ""; }
		if(id == null) { id=""; }
		if(order == null){ order = ""; }
		if(nodeType == null){ nodeType = ""; }
		if(linkType == null){ linkType=""; }
		if(parentID == null){ parentID = ""; }
		if(linkURI == null) { linkURI=""; }
		if(state == null){ state = ""; }
		if(type == null){ type = ""; }
		
		pgItemInsert.bindString(1,userid);
		pgItemInsert.bindString(2,displayName);
		pgItemInsert.bindString(3,id);
		pgItemInsert.bindString(4,order);
		pgItemInsert.bindString(5,nodeType);
		pgItemInsert.bindString(6,linkType);
		pgItemInsert.bindString(7,parentID);
		pgItemInsert.bindString(8,linkURI);
		// sticky is passed as a double, so a value of 1 binds as 1.0.
		pgItemInsert.bindDouble(9,sticky);
		pgItemInsert.bindString(10,state);
		pgItemInsert.bindString(11,type);
		pgItemInsert.executeInsert();
	}
	

	public void insertPGJS(String userid, String url, String script) {
		// A missing script is stored as an empty string.
		if(script == null){ script = ""; }
		pgJsInsert.bindString(1,userid);
		pgJsInsert.bindString(2,url);
		pgJsInsert.bindString(3,script);
		pgJsInsert.executeInsert();
	}
	
	public void insertPGJSContent(String userid, String pageId, String jsCache) {
		pgContentJsInsert.bindString(1,userid);
		pgContentJsInsert.bindString(2,pageId);
		pgContentJsInsert.bindString(3,jsCache);	
		pgContentJsInsert.executeInsert();
	}
	
	
	
	/**
	 * Both tables are emptied before the transaction opens, so the position actions are replaced
	 * as a whole rather than merged, and the deletes are not rolled back if an insert below fails.
	 */
	public void insertPositionAction(String profileid, ArrayList<HashMap<String,Object>> posActionObj){
		database.delete("positionAction", null, null);
		database.delete("positionActionLocation",null,null);
		database.beginTransaction();
		for(int i=0;i<posActionObj.size();i++){
			HashMap<String, Object> posAction = posActionObj.get(i);
			String[] fields = {"profileid","locRef","image","url","description","displayDes","displayImg","positionCode"};
			String locRef = (String)posAction.get("locRef");
			for(int b=0;b<fields.length;b++){
				if(fields[b].equals("profileid"))
					positionActionInsert.bindString(b+1, profileid);
				else
					positionActionInsert.bindString(b+1, posAction.get(fields[b]) == null ? "" : (String)posAction.get(fields[b]));
			}
			// Each action also writes one location row keyed by its locRef. With no nested
			// position map, the locRef itself is used as the description and the image is left
			// empty.
			HashMap<String, String> posInfo = (HashMap<String, String>) posAction.get("position");
			if(posInfo != null){
				positionActionLocationInsert.bindString(1, locRef);
				positionActionLocationInsert.bindString(2,  posInfo.get("desc") == null ? "" : posInfo.get("desc"));
				positionActionLocationInsert.bindString(3, posInfo.get("img")  == null ? "" : posInfo.get("img"));
				positionActionLocationInsert.executeInsert();
			}else{
				positionActionLocationInsert.bindString(1, locRef);
				positionActionLocationInsert.bindString(2, locRef);
				positionActionLocationInsert.bindString(3, "");
				positionActionLocationInsert.executeInsert();
			}
			
			positionActionInsert.executeInsert();
			
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
		
	
	public void insertPositions(ArrayList<Object> list, String profileid) {
		database.beginTransaction();
		for(int i=0;i<list.size();i++){
			HashMap<String, String> position = (HashMap<String, String>) list.get(i);
			String[] fields = {"posCode","desc","note","img","imgIcon","mapCode",
					"locCatDesc","locCode","locRef","latitude",
					"longitude","order","houseName","houseNo","flat",
					"streetName","town","district","county","postCode","beaconUdid",
					"beaconMajor","beaconMinor","beaconAttendance","beaconWebservice",
					"beaconWebserviceFrequency","beaconTouchpoint","beaconTouchpointFrequency",
					"showOnMap"};
			for(int b=0;b<fields.length;b++){
				// Missing keys are filled with empty strings in the caller's map, so every
				// bindString below gets a non-null value and the equals("Y") checks cannot throw.
				// The map passed in is changed as a side effect.
				if(position.get(fields[b]) == null) position.put(fields[b],"");
			}
			
			positionInsert.bindString(1,profileid);
			positionInsert.bindString(2, position.get("posCode"));
			positionInsert.bindString(3, position.get("desc"));
			positionInsert.bindString(4, position.get("note"));
			positionInsert.bindString(5, position.get("img"));
			positionInsert.bindString(6, position.get("imgIcon"));
			positionInsert.bindString(7, position.get("mapCode"));
			positionInsert.bindString(8, position.get("locCatDesc"));
			positionInsert.bindString(9, position.get("locCode"));
			positionInsert.bindString(10, position.get("locRef"));
			positionInsert.bindString(11, position.get("latitude"));
			positionInsert.bindString(12, position.get("longitude"));
			// An empty or non-numeric order throws NumberFormatException, and the transaction
			// stays open.
			positionInsert.bindLong(13, Long.parseLong(position.get("order")));
			positionInsert.bindString(14, position.get("houseName"));
			positionInsert.bindString(15, position.get("houseNo"));
			positionInsert.bindString(16, position.get("flat"));
			positionInsert.bindString(17, position.get("streetName"));
			positionInsert.bindString(18, position.get("town"));
			positionInsert.bindString(19, position.get("district"));
			positionInsert.bindString(20, position.get("county"));
			positionInsert.bindString(21, position.get("postCode"));
			positionInsert.bindString(22, position.get("beaconUdid"));
			positionInsert.bindString(23, position.get("beaconMajor"));
			positionInsert.bindString(24, position.get("beaconMinor"));
			long attendance = position.get("beaconAttendance").equals("Y") ? 1 : 0;
			positionInsert.bindLong(25,attendance);	
			positionInsert.bindLong(26, position.get("beaconWebservice").equals("Y") ? 1 : 0);
			positionInsert.bindString(27, position.get("beaconWebserviceFrequency"));
			positionInsert.bindLong(28, position.get("beaconTouchpoint").equals("Y") ? 1 : 0);
			positionInsert.bindString(29, position.get("beaconTouchpointFrequency"));
			// showOnMap defaults to 1. Only the exact string "false" stores 0, and because the key
			// was filled above, a missing value also gives 1.
			if (  position.containsKey("showOnMap") ) {
				if ("false".equals(position.get("showOnMap")))
					positionInsert.bindLong(30, 0);
				else
					positionInsert.bindLong(30, 1);
			} else
				positionInsert.bindLong(30, 1);
			
			// Get the beacon IDs
			if  ( position.containsKey("beaconIds")) {
				// The same list element is read again with Object values, because beaconIds may be
				// a single map holding one beaconId or a list of id strings.
				HashMap<String, Object> posObj = (HashMap<String, Object>) list.get(i);
				ArrayList<String> beaconIds = new ArrayList<String>();
				if ( posObj.get("beaconIds") instanceof HashMap<?, ?> )
					beaconIds.add((String)((HashMap<String, Object>) posObj.get("beaconIds")).get("beaconId"));
				else
					beaconIds = (ArrayList<String>) posObj.get("beaconIds");
			
				for ( int beaconIdCounter=0; beaconIdCounter<beaconIds.size(); beaconIdCounter++ ) {
					String beaconId = beaconIds.get(beaconIdCounter);
					// Beacon rows are written before the position row itself, inside the same
					// transaction.
					insertBeaconID(position.get("beaconUdid"),position.get("beaconMajor"),position.get("beaconMinor"),beaconId,profileid);
				}
			}
			
			positionInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertProfileAddress(ProfileAddress profileAddress) {
		profileAddressInsert.bindString(1, profileAddress.getProfileid());
		profileAddressInsert.bindString(2, profileAddress.getPropertyid());
		// A missing server email is stored as empty. The other string fields must be non-null.
		profileAddressInsert.bindString(3, profileAddress.getUser_server_email() == null ? "" : profileAddress.getUser_server_email());
		profileAddressInsert.bindString(4, profileAddress.getAddress());
		profileAddressInsert.bindString(5, profileAddress.getPostcode());
		// The flag is stored as 1 or 0.
		profileAddressInsert.bindLong(6, profileAddress.isNotRealAddress() ? 1 : 0);
		profileAddressInsert.bindString(7, profileAddress.getPropertyCategory());
		long r = profileAddressInsert.executeInsert();
		Dbg.i("DATAHELPER", "row inserted into "+r+"with profileID "+profileAddress.getProfileid());
	}
	
	public long insertQueueItem(QueueItem item) {
		long ret;
		// A negative id marks an item that has not been stored yet and is inserted. Any other id
		// goes to an update by _id, and the count of changed rows is returned instead of a row id.
		if (item.getId() <0) {
			ret = database.insert("uploadQueue", null, item.toContentValues());
		}
		else {
			ret = database.update("uploadAttendance", item.toContentValues(), "_id = ?", new String[]{"" + item.getId()});
		}
		return ret;
	}

	public void insertReportCategories(ArrayList<ReportItCategory> categories) {
		// A null list is ignored. All categories, entries, options and details are written in one
		// transaction.
		if (categories != null) {
			database.beginTransaction();
			for (ReportItCategory cat : categories) {
				ContentValues catCv = cat.toContentValues();
				long catInsert = database.insert("reportItCategory", null, catCv);
				// Child rows take the row id returned by the parent insert, cast to int. If the
				// parent insert fails, that id is -1 and the children are stored against -1.
				for (ReportItEntry entry : cat.getEntries()) {
					entry.setCategoryId((int)catInsert);
					long entryInsert = database.insert("reportItEntry", null, entry.toContentValues());
					for (ReportItOption option : entry.getOptions()){
						option.setEntryId((int)entryInsert);
						database.insert("reportItOption",null,option.toContentValues());
					}
					for (ReportItPersonalDetail detail : entry.getPersonalDetails()) {
						detail.setEntryId((int)entryInsert);
						database.insert("reportItPersonalDetail",null,detail.toContentValues());
					}
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
	public void insertRssItem(String profileid,String title,Integer order,String url,
			String type,String mapCode,String locString,String locType,String imgUrl){
		
		rssCacheReplace.bindString(1, profileid);
		rssCacheReplace.bindString(2, title);
		// order is unboxed here, so a null Integer throws NullPointerException.
		rssCacheReplace.bindDouble(3, order);
		rssCacheReplace.bindString(4, url);
		rssCacheReplace.bindString(5, type);
		rssCacheReplace.bindString(6, mapCode);
		rssCacheReplace.bindString(7, locString);
		rssCacheReplace.bindString(8, locType);
		rssCacheReplace.bindString(9, imgUrl);
		rssCacheReplace.executeInsert();
	}
	
	public void insertSearchHistory(String searchTerm, String profileId,String menuCode){
		// Null and empty search terms are ignored.
		if(searchTerm == null) return;
		if(searchTerm.equals("")) return;
		// An empty menu code is stored as null, so it matches the same entries as no menu code at
		// all.
		if(menuCode != null && menuCode.equals("")) menuCode = null;

		// Any earlier copy of the term is removed first, so the term appears once for this profile
		// and menu, and only the newest entry is kept.
		removeSearchTermIfExists(searchTerm,profileId,menuCode);

		ContentValues cv = new ContentValues();
		cv.put("searchTerm", searchTerm);
		cv.put("menuCode", menuCode);
		cv.put("profileId", profileId);
		database.insert("searchSuggestions", null, cv);
	}

	public void insertSetting(String code, long language, String value1,
			String fontSize) {
		settingInsert.bindString(1, code);
		settingInsert.bindLong(2,language);
		settingInsert.bindString(3, value1);
		settingInsert.bindString(4, fontSize);
		settingInsert.executeInsert();
	}

	public void insertStartupData(HashMap<String, String> data){
		if(data == null) return;
		
		
		String[] fields = {"profileid","menuLastUpdated","hpNewsLastUpdated","advertsLastUpdated","webUILastUpdated","webHost","aboutMenu","mapsLastUpdated","latestMapsLastUpdated",
				"locationsLastUpdated","latestLocationsLastUpdated","pocketGuideLastUpdated","latestPocketGuideLastUpdated","webUIToolBarLastUpdated","rssLastUpdated",
				"currentResourcesLastUpdated","resourcesLastUpdated","v3BGroundImage","v3BGroundImageLastUpdated","v3GridImage","v3GridImageLastUpdated","v3ListImage",
				"v3ListImageLastUpdated","v3HeaderImage","v3HeaderImageLastUpdated","v3HeaderLogoImage","v3HeaderLogoImageLastUpdated","servicesLastUpdated","notificationLastUpdated",
				"coloursLastUpdated","hpiImage","hpiLastUpdated","spiImage","spiLastUpdated","hmpiImage","hmpiLastUpdated","receiveAlerts","receiveAlertsMessage","headerBackgroundStartColor",
				"headerBackgroundMidColor","headerBackgroundEndColor","headerBackgroundDirection","headerBannerSepColor","feedIndicatorColor",
				"tileSepColor","alertCountTextColor","menuButtonStartColor","menuButtonMidColor","menuButtonEndColor","menuButtonDirection","backImage",
				"recentsImage","headerLogoImage","headerTextColor","menuButtonTextColor","subHeaderStartColor","subHeaderMidColor","subHeaderEndColor","subHeaderDirection","subHeaderTextColor",
				"searchImage","adRotate","adRandom","adRssDuration","positionActionLastUpdated","web2DataLastUpdated","web2ProfileDataLastUpdated","web2Data","tileStyle","profileWeb2Data","profileTileStyle",
				"searchSuggestionsLastUpdated","homepageCodeLastUpdated","favouritesLastUpdated","lastFavouritesUpdateDate","doNotRunNonAppQR","doNotRunNonAppQRMsg","distanceSetting","isPushTTCheckin"
				,"attendanceAutoDefault","attendanceAutoVisible","attendanceAutoFlush","attendanceHistoryVisible","moduleSettingsLastUpdated","personalisationEnabled","personConfigJson"
				,"personalisationLastUpdated","rolesLoadFailed","defaultMapCode","showBlendedViewInCalendar","iosColor","iBeaconTouchpointsEnabled"};
		
		// Parameter i+1 follows the order of the fields array, so that array must match the column
		// order of the prepared startup statement. Absent keys are bound as SQL NULL.
		for(int i=0;i<fields.length;i++){
			if(data.get(fields[i]) == null)
				startupDataInsert.bindNull(i+1);
			else
				startupDataInsert.bindString(i+1, data.get(fields[i]));
			
		}
		startupDataInsert.executeInsert();
	}
	
	public boolean insertStartupFlows(ArrayList<StartupFlow> flows){
		ArrayList<FlowString> fStrings = new ArrayList<FlowString>();
		ArrayList<FlowService> fServices = new ArrayList<FlowService>();
		database.beginTransaction();
		for(StartupFlow flow : flows){
			database.insert("startupFlows", null, flow.toContentValues());
			fStrings.addAll(flow.getFlowStrings());
			fServices.addAll(flow.getFlowServices());
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// Flow strings and services are written after the flow transaction has been committed, so
		// a failure there leaves the flows stored without them. The method returns true in every
		// case where it does not throw.
		insertFlowStrings(fStrings);
		insertFlowServices(fServices);
		return true;
	}
	
	public synchronized void insertTutorial(String tutRef, boolean seen,
			int language, String ludTime) {
		deleteStatement.bindString(1, tutRef);
		// The boolean is stored as 1 or 0.
		deleteStatement.bindLong(2, seen ? 1 : 0);
		deleteStatement.bindLong(3, language);
		deleteStatement.bindString(4, ludTime);
		deleteStatement.executeInsert();
	}
	
	public void insertValidValue(String profileid, String menuCode, String descValue, String value) {
		statement26.bindString(1, profileid);
		statement26.bindString(2, menuCode);
		statement26.bindString(3, descValue);
		statement26.bindString(4, value);
		statement26.executeInsert();
	}
	
	public void insertWSSearchSuggestions(String profileid, String menuCode,ArrayList<String> suggestions){
		// Every suggestion is written in one transaction against the same profile and menu code.
		database.beginTransaction();
		for(String s : suggestions){
			searchSuggestionInsert.bindString(1, profileid);
			searchSuggestionInsert.bindString(2, menuCode);
			searchSuggestionInsert.bindString(3, s);
			searchSuggestionInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public long insertWebCache (String reference, String jsonData,
			String lud, String profileid) {
		statement1.bindString(1, reference);
		statement1.bindString(2, jsonData);
		statement1.bindString(3, lud);
		statement1.bindString(4, profileid);
		// Returns the new row id, or -1 if the insert fails.
		return(statement1.executeInsert());
	}
	
	
}
