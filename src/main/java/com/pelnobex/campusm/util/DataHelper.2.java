package com.pelnobex.campusm.util;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.timetable.data.TTDataRange;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <code><pre>
 * RESPONSIBILITIES:
 *  - performs all the actions related to querying the database and to insert data to the database.
 * </pre></code>
 *
 */
public class DataHelper {
	/**
	 * Static and replaced by every constructor call. dbHelper below is created only once and
	 * shared by all instances.
	 */
	private static Context appContext;
	private static CampusDataDbHelper dbHelper;
	private SQLiteDatabase database;

	// service data statements
	private SQLiteStatement pgContentInsert, pgJsInsert,pgContentJsInsert, pgCssInsert, pgDevInsert;
	/**
	 * All statements are compiled against the single database opened in the constructor. Their
	 * placeholder counts must match the column lists they are built from.
	 */
	private SQLiteStatement startupDataInsert, categoryInsert,catLudReplace, positionInsert,moduleSettingInsert,
	menuItemInsert, hpNewsInsertStatement, advertsItemInsert, feedsItemInsert,
	currentResourceInsert, latestResourceInsert, webCacheReplace, tutorialReplace, validValuesReplace, languageInsert,calendarReplace,
	pgItemInsert, mapInsert, aekToastCodeInsert,settingInsert, insightRecordInsert,
	positionActionInsert, positionActionLocationInsert, searchSuggestionInsert,lastDownloadInsert,authRedirectDomainInsert;
	private SQLiteStatement pgSearchContentUpdate;
	private SQLiteStatement rssCacheReplace,profileAddressInsert,beaconIdInsert
	,attendanceCheckinRefReplace,attendanceCheckinInsert;

	public DataHelper(Context context) {
		appContext= context;

		if(dbHelper == null)
		{
			dbHelper =new CampusDataDbHelper(appContext);
		}

		try
		{
			// Runs on every construction. When no database file exists yet, encrypt returns at
			// once and the helper creates an encrypted database with the same password.
			encrypt(context, "cmdata.db",DataHelper.getEncryptionPassword());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Must use the same password passed to encrypt, or the converted file cannot be opened.
		database = dbHelper.getWritableDatabase(DataHelper.getEncryptionPassword());

		webCacheReplace = database.compileStatement("replace into webCache(url, " + "content, lastupdated, viewid) " + "values (?,?,?,?)");
		
		authRedirectDomainInsert = database.compileStatement("INSERT OR REPLACE INTO auth_redirect_domain (" +
				"viewid, " +
				"url, " +
				"redirect_domain) " +
				"VALUES (?,?,?)");

		aekToastCodeInsert = database.compileStatement("replace into codes(code) " + "values (?)");

		mapInsert = database.compileStatement("insert into maps(profileid, code, desc, img, tlLat, tlLong, brLat, brLong, upd, itemorder,hidecampusmap) " + "values (?,?,?,?,?,?,?,?,?,?,?)");

		categoryInsert = database.compileStatement("insert into categories(profileid, code, desc, img, mapCode, itemorder, realTimeData, realTimeServiceName) " + "values (?,?,?,?,?,?,?,?)");
		
		catLudReplace=database.compileStatement("replace into catlud(profileid, keyindex, mapCode, locCode, lastupdated) values (?,?,?,?,?)");

		//POSITIONS

		positionInsert = database.compileStatement("insert into positions(profileid, posCode, desc, note, img, imgIcon, mapCode, locCatDesc, locCode, " +
				"locRef, latitude, longitude, itemorder, houseName, houseNo, flat, " +
				"streetName, town, district, county, postCode, beaconUdid, beaconMajor, beaconMinor, " +
				"beaconAttendance, beaconWebservice, beaconWebserviceFrequency, beaconTouchpoint, beaconTouchpointFrequency, showOnMap) " +
				"values (?,?,?,?,?,?,?,?,?," +//9
				"?,?,?,?,?,?,?,?,?," +//18
				"?,?,?,?,?,?,?,?,?," + "?,?,?)");//30

		pgItemInsert = database.compileStatement("insert into pgitems(profileid, desc, itemNo, menuCode, type, stylesheet, url, parentItemNo, itemorder, searchMenuCode, excludeFromSearch) values (?,?,?,?,?,?,?,?,?,?,?)");

		pgContentInsert = database.compileStatement("insert into pgcontent(profileid, itemNo, content) " + "values (?,?,?)");

		pgSearchContentUpdate = database.compileStatement("UPDATE pgsearchcontent set content = (?) where id = ?");

		pgContentJsInsert = database.compileStatement("insert into pgcontentjs(profileid, itemNo, jsurl) " + "values (?,?,?)");

		pgCssInsert = database.compileStatement("insert into pgcss(profileid, cssurl, csscontent) values (?,?,?)");

		pgDevInsert = database.compileStatement("insert into pgdev(profileid, deviceName, header, footer) values (?,?,?,?)");

		pgJsInsert = database.compileStatement("insert into pgjs(profileid, jsurl, jscontent) values (?,?,?)");

		rssCacheReplace = database.compileStatement("replace into rsscache(feedcode, "
				+ "feedurl, itemorder, title, thumbnail, pubDate, category, itemurl, lud) " + "values (?,?,?,?,?,?,?,?,?)");

		//startupData STATEMENT INIT
		startupDataInsert = database.compileStatement("replace into startupData(profileid, " +
				"menuLastUpdated, hpNewsLastUpdated, advertsLastUpdated, " +//3
				"webUILastUpdated, webHost, aboutMenu, mapsLastUpdated, " +//7
				"latestMapsLastUpdated,locationsLastUpdated, latestLocationsLastUpdated, pocketGuideLastUpdated, " +//11
				"latestPocketGuideLastUpdated, webUIToolBarLastUpdated, rssLastUpdated, " +//14
				"currentResourcesLastUpdated, resourcesLastUpdated,v3BGroundImage, " +//17
				"v3BGroundImageLastUpdated,v3GridImage, v3GridImageLastUpdated, " +//20
				"v3ListImage, v3ListImageLastUpdated, v3HeaderImage, " +//23
				"v3HeaderImageLastUpdated, v3HeaderLogoImage, v3HeaderLogoImageLastUpdated," +//26
				"servicesLastUpdated, notificationLastUpdated, coloursLastUpdated, " +//29
				"hpiImage, hpiLastUpdated, " +//31
				"spiImage, spiLastUpdated, " +//33
				"hmpiImage, hmpiLastUpdated, " +//35
				"receiveAlerts, receiveAlertsMessage, " +//37
				"headerBackgroundStartColor, headerBackgroundMidColor, headerBackgroundEndColor, headerBackgroundDirection, headerBannerSepColor, feedIndicatorColor, tileSepColor, " +//44
				"alertCountTextColor, menuButtonStartColor, menuButtonMidColor, menuButtonEndColor, menuButtonDirection, " +//49
				"backImage, recentsImage, headerLogoImage, headerTextColor, menuButtonTextColor, " +//54
				"subHeaderStartColor, subHeaderMidColor, subHeaderEndColor, subHeaderDirection, subHeaderTextColor, searchImage, " +//60
				"adRotate, adRandom, adRssDuration, positionActionLastUpdated," +//64
				"web2DataLastUpdated, web2ProfileDataLastUpdated, web2Data, tileStyle, profileWeb2Data, profileTileStyle, searchSuggestionsLastUpdated," +//71
				"homepageCodeLastUpdated,favouritesLastUpdated,lastFavouritesUpdateDate,doNotRunNonAppQR,doNotRunNonAppQRMsg,distanceSetting,isPushTTCheckin,attendanceAutoDefault," +//79
				"attendanceAutoVisible,attendanceAutoFlush,attendanceHistoryVisible,moduleSettingsLastUpdated,personalisationEnabled,personConfigJson,personalisationLastUpdated," +//86
				"rolesLoadFailed,defaultMapCode,showBlendedViewInCalendar,iosColor,iBeaconTouchpointsEnabled)"+//91
				"values (?,?,?,?,?,?,?,?,?," +//9
				"?,?,?,?,?,?,?,?,?," +//18
				"?,?,?,?,?,?,?,?,?," +//27
				"?,?,?,?,?,?,?,?,?," +//36
				"?,?,?,?,?,?,?,?,?," +//45
				"?,?,?,?,?,?,?,?,?," +//54
				"?,?,?,?,?,?,?,?,?," +//63
				"?,?,?,?,?,?,?,?,?," +//72
				"?,?,?,?,?,?,?,?,?," +//81
				"?,?,?,?,?,?,?,?,?," + "?,?)");//92

		// 25 columns and 25 placeholders. Replace semantics overwrite a row when its key already
		// exists.
		menuItemInsert = database.compileStatement("replace into menuitems(profileid, aekCode, desc, gridImg, img, locationCode, mapCode, code, " +//8
				"menuRefCode, itemorder, serviceAccessId, textColor, menuType, startColor, midColor, endColor, direction, web2Data, tileStyle,excludeFromRecents,flowComponent,excludeFromSearch,disablePersonalisationHideTile," +//23
				"personTileHiddenByDefault, productInstanceID) " +//25
				"values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)");//25

		hpNewsInsertStatement = database.compileStatement("insert into hpnewsitems(profileid, dateTimeUpdated, message, newsId, itemorder, rssLink) " + "values (?,?,?,?,?,?)");

		advertsItemInsert = database.compileStatement("insert into advertsitems(profileid, advertCode, description, advertURL, imageURL, pocketGuide, displayDuration, menuRefCode, menuCode, pgCode, itemorder) values (?,?,?,?,?,?,?,?,?,?,?)");

		feedsItemInsert = database.compileStatement("insert into feedsitems(profileid, code, desc, url, img, itemorder) values (?,?,?,?,?,?)");

		currentResourceInsert = database.compileStatement("insert into currentresources(profileid, desc, lastUpdated, resid, type, url) values (?,?,?,?,?,?)");

		latestResourceInsert = database.compileStatement("insert into latestresources(profileid, desc, lastUpdated, resid, type, url) values (?,?,?,?,?,?)");

		insightRecordInsert = database.compileStatement("insert into insightrecords(profileid, hittype, hitdesc, datetime, st, mt, mc, p1, p2, p3) values (?,?,?,?,?,?,?,?,?,?)");

		languageInsert = database.compileStatement("insert into language(languageid,uid,text) values (?,?,?)");

		tutorialReplace = database.compileStatement("replace into tutorialtable(htmlcontent,isemptyhtml,sortoder,tutorialrootcode) " + "values (?,?,?,?)");

		validValuesReplace = database.compileStatement("replace into validvalues(content,valuecode,valueid,valuetype) values (?,?,?,?)");

		calendarReplace=database.compileStatement("replace into calendar(orderID,desc,calType, profileId) values (?,?,?,?)");

		database.compileStatement("replace into calendaritems(itemorder,calDate,desc1,duration,durationUnit,end," +
				"legendCol,locAdd1,locAddPostCode,locCode,locWorkTel," +//11
				"start,teacherEmail,teacherName,eventRef,desc2,desc3,locAdd2,attendanceExclude," +//19
				" startOffset, locUrl,locAdd3,locAdd4) " +//23
				"values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)");//23

		database.compileStatement("replace into calendaritemslud(refdate, lud) values (?,?)");

		positionActionInsert = database.compileStatement("replace into positionAction(profileid, locref, image,url,description,displayDes,displayImg,poscode) values (?,?,?,?,?,?,?,?)");

		positionActionLocationInsert = database.compileStatement("replace into positionActionLocation(locref, desc,img) values (?,?,?)");

		searchSuggestionInsert = database.compileStatement("insert into wsSearchSuggestions(profileid, menucode, text) values (?,?,?)");

		lastDownloadInsert = database.compileStatement("replace into predownload(profileid,lastupdate,downloaddate,desc) values (?,?,?,?)");

		profileAddressInsert = database.compileStatement("replace into profileAddress(profileId,propertyId,email,address,postCode,noAddress,propertycategory) values (?,?,?,?,?,?,?)");
		
		beaconIdInsert = database.compileStatement("replace into beaconID(beaconUdid,beaconMajor,beaconMinor,_beaconID,profileId) values (?,?,?,?,?)");
		attendanceCheckinRefReplace = database.compileStatement("replace into attendanceCheckinRef (_profileID,_lastUpdate) values (?,?)");
		attendanceCheckinInsert = database.compileStatement("replace into attendanceCheckin (_refID,checkInId,customerLocationReference,dateRecorded,deviceTime,eventDescription,eventEndDate,eventReference,eventStartDate,isCheckOut,orgCode,personId,positionDescription,positionId,typeOfCheckIn,typeOfCheckInDescription) "
				+ " values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)");
		moduleSettingInsert = database.compileStatement("REPLACE INTO ModuleSetting (profileId,_key) VALUES (?,?)");
		settingInsert = database.compileStatement("REPLACE INTO Setting (profileId,_fkid,_key,_value) VALUES (?,?,?,?)");
	}

	/**
	 * The pattern comes from the app defaults under "calendarTimeFormat". Locale.UK fixes the
	 * month and day names and digits whatever the device locale is.
	 */
	private static String replaceWithFormattedTime(String key, Date startDate, String textPattern, cmApp app) {
		String timeFormat = (String) app.defaults.get("calendarTimeFormat");
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.UK);
		String replacement = sdf.format(startDate);
		return textPattern.replace(key, replacement);

	}
	
	public static void encrypt(Context oldContext, String existingDBName, String encryptKey) {
		try {
			File database = oldContext.getDatabasePath(existingDBName);
			if (!database.exists()) {
				// Database does not exist so nothing to encrypt
				return;
			}
			File newFile = File.createTempFile("sqlcipherutils", "tmp", oldContext.getCacheDir());
			// The empty key opens the existing file as an unencrypted database. If the file cannot
			// be read that way, the exception is logged by the catch below and the file is left
			// untouched.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

			// sqlcipher_export copies every table of the plain database into the attached file.
			// That file is keyed with encryptKey.
			db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), encryptKey));

			db.rawExecSQL("SELECT sqlcipher_export('encrypted')");

			db.rawExecSQL("DETACH DATABASE encrypted;");

			// The schema version is read before closing. It is then written onto the encrypted
			// copy, so the helper's upgrade logic sees the same version it saw before.
			int version = db.getVersion();

			db.close();

			db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), encryptKey, null, SQLiteDatabase.OPEN_READWRITE);

			db.setVersion(version);

			db.close();

			// The plain file is deleted before the rename, so the encrypted copy can take over its
			// path. If either step fails, the results are not checked.
			database.delete();

			newFile.renameTo(database);

		} catch (Exception e) {
			CodeHelpers.logError( e , new StringBuilder(), "DataHelper : encrypt : ");
		}
	}

	public static String getATMString(String key, AttendanceQueueItem atmQE, cmApp app) {
		String result = getDatabaseString(key);

		// Each placeholder is filled only when the text contains it. With a null queue item the
		// template is returned unfilled.
		if (result != null && atmQE != null) {
			if (result.contains("{className}")) {
				result = result.replace("{className}", atmQE.getEventDescription());
			}
			if (result.contains("{startTime}")) {
				Date startDate = new Date(atmQE.getEventStart());
				result = replaceWithFormattedTime("{startTime}", startDate, result, app);
			}
			if (result.contains("{endTime}")) {
				Date endDate = new Date(atmQE.getEventEnd());
				result = replaceWithFormattedTime("{endTime}", endDate, result, app);
			}
			if (result.contains("{place}")) {
				DataHelper dh = app.dh;
				// The {place} text is the "desc" entry of the location found for the item's
				// profile and location reference.
				Map<String, ?> locationDetails = dh.getLocationFromLocRef(atmQE.getProfileId(), atmQE.getLocationRef());
				result = result.replace("{place}", (String) locationDetails.get("desc"));
			}
		}

		return result;
	}

	/**
	 * gets relevant language string from the in memory HashMap. If the HashMap doesn't exist for
	 * any reason it just returns the code
	 *
	 * @param code
	 *            the language key
	 * @return String languageString
	 */
	public static String getDatabaseString(String code) {

		HashMap<String, String> myStrList = cmApp.languagePack;
		if (myStrList != null) {
			// Locks on the shared map so a lookup does not run while another thread holding the
			// same lock changes it.
			synchronized (myStrList) {
				
				// Language keys are stored with newlines written as the two characters backslash
				// and n. A code "Hello\nWorld" is therefore looked up as "Hello\\nWorld", and the
				// found text has the sequence turned back into real newlines.
				String escapedCode = code.replaceAll("\\n", "\\\\n");
				
				String result = cmApp.languagePack.get(escapedCode);
				if (result != null) {

					result = result.replaceAll("\\\\n", "\n");

					return result;
				}
			}
		}
		// With no language pack or no matching entry, the code itself is returned as the display
		// text.
		return code;

	}

	public static String getEncryptionPassword() {
		// Relies on appContext having been set by the constructor. The key is the master org code
		// followed by the package name, so changing either makes existing data unreadable.
		return cmApp.getMasterOrgCode(appContext)+appContext.getPackageName();
	}

	/**
	 * Transforms a string representation of the XML returned from a HTTP call into a HashMap.
	 *
	 * @param xmlString
	 * @return returns a HashMap representation of the passed String.
	 */
	public static HashMap<String, Object> hashMapFromString(String xmlString) {
		// read document back as a map
		SAXReader xmlReader = null;
		// Stays null when parsing fails, so callers get null rather than an empty map.
		HashMap<String,Object> readBackMap = null;
		try {
			xmlReader = new SAXReader();
			// Merging adjacent text gives each element one text node, so values split by entities
			// or CDATA come back whole.
			xmlReader.setMergeAdjacentText(true);
			// Resolve every external entity to empty input so no outside resource is read
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document returnAsDoc = xmlReader.read( new StringReader(xmlString) );
			readBackMap = new HashMap< String, Object >();
			NetworkHelper.dom4jExploreSerialisedXML(returnAsDoc.getRootElement(), readBackMap,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readBackMap;
	}

 	public static boolean isAnonEmail(String email) {
		if (email != null) {
			// Only the anonymous domain marker is checked, anywhere in the string. Null counts as
			// not anonymous.
			if (!email.contains("@anonymous_campusm.com")) {
				return false;
			} else {
				return true;
			}
        } else {

            return false;
        }
    }

 	/**
 	 *
 	 * @param cursor
 	 * @return
 	 *
 	 * <p>Checks if passed cursor is null or its closed</p>
 	 */
 	public static boolean isNullOrClosed(Cursor cursor){
		return cursor == null || cursor.isClosed();
	}
	/**
	 * Remove any special characters from the searched string<br>
	 * Characters removed are:<br>
	 * string.replaceAll("[^a-zA-Z ]","");<br>
	 * @param string Non sanitised keywords
	 * @return String sanitised keywords
	 */
	public static String sanitiseKeywords(String string) {
		if(string!=null)
			{
				// Keeps only ASCII letters and spaces, so "Café-2 go" becomes "Caf go". Null
				// becomes an empty string.
				string = string.replaceAll("[^a-zA-Z ]","");
			}
		else
		{
			string="";
		}

		return string;
	}

	/**
	 * Transforms a map to a string representation of its xml
	 *
	 * @param map HashMap to transform
	 * @return String representation of the xml
	 */
	public static String stringFromHashMap(Map<String,?> map) {
		Document serialisedMap;
		// An empty string is returned when serialisation fails.
		String xmlString = "";
		try {
			serialisedMap = DocumentHelper.createDocument();
			Element root = serialisedMap.addElement("DOCROOT");
			NetworkHelper.serialiseD4HashMap( map , root );

			xmlString = serialisedMap.asXML();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlString;
	}

	/**
	 * Checks to see whether an Anywhere QR code receipe already exists in the database
	 *
	 * @param strCode
	 *            the AEK code from QR code to check for existence
	 * @return boolean <b>true</b> if the code received exists in our database, <b>false</b> no rows found
	 */
	public boolean aekToastCodeExists(String strCode) {
		Cursor cursor = database.query("codes", new String[] { "code" }, "code = ?", new String[] { strCode }, null, null, null);

		boolean exist = false;
		// moveToFirst is true only when at least one row matched.
		if (cursor.moveToFirst())
		{
			exist = true;
		}
		if(!cursor.isClosed())
		{
			cursor.close();
		}
		return exist;
	}

	/**
	 * delete all the previous Report It data
	 */
	public void clearAllReportItCategories(){

		// Clears every Report It table, including personal details, with no profile filter.
		database.delete("reportItCategory", null, null);
		database.delete("reportItEntry", null, null);
		database.delete("reportItOption", null, null);
		database.delete("reportItPersonalDetail", null, null);

	}

	/**
	 * creates the Pocket guide search content (pgsearchcontent) table with the
	 * data from pgcontent table
	 *
	 *
	 * @param strProfileId
	 *            the profile whose content is copied
	 */
	public void createPGSearchContent(String strProfileId) {

		// Does nothing for a null or empty profile id.
		if (strProfileId != null && strProfileId.length() != 0) {

			//insert all records from pgcontent table to pgsearchcontent table
			database.execSQL("insert into pgsearchcontent (profileid, itemNo, content) select profileid, itemNo, content from pgcontent where profileid = ?", new Object[] { strProfileId });

			//now select all rows from  pgsearchcontent table
			database.beginTransaction();
			Cursor cursor = database.query("pgsearchcontent", new String[] { "id", "content" }, "profileid = ?", new String[] { strProfileId }, null, null, "id");

			try {
				if (cursor.moveToFirst()) {
					int counter = 0;
					String strHTMLStripped = "";
					//strip the html tags from the content column of all rows in pgsearchcontent table
					SQLiteStatement statement;
					do {
						int id = cursor.getInt(0);
						String html = cursor.getString(1);
						// Html.fromHtml drops the markup, so only the visible text is stored for
						// searching.
						Spanned formatted = Html.fromHtml(html);
						strHTMLStripped = formatted.toString();
						// Removes the app link scheme from the stripped text, so it does not show
						// up as searchable words.
						strHTMLStripped = strHTMLStripped.replaceAll("campusm://", "");
						statement = pgSearchContentUpdate;
						statement.bindString(1, strHTMLStripped);
						statement.bindLong(2, id);
						statement.execute();
						// Commits and reopens the transaction every 25 rows, so a long rewrite
						// does not hold one huge transaction. Because the check comes before the
						// increment, the first commit happens right after the first row, and the
						// later ones after rows 26, 51, 76 and so on.
						if (counter % 25 == 0) {
							database.setTransactionSuccessful();
							database.endTransaction();
							database.beginTransaction();
						}
						counter++;
					} while (cursor.moveToNext());

				}
			} catch (Exception e) { }
			if(!DataHelper.isNullOrClosed(cursor)) cursor.close();
			// This final commit covers the rows after the last 25-row boundary. It also closes the
			// transaction begun above when the cursor has no rows or the loop threw.
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * delete all the previous Anywhere and QR data
	 */
	public void deleteAllAEK() {
		database.delete("webCache", null, null);
		database.delete("codes", null, null);
		database.delete("auth_redirect_domain", null, null);
	}

	/**
	 * delete all the stored insight records
	 */
	public void deleteAllInsight() {
		database.delete("insightrecords", null, null);
	}

	/**
	 * delete all the stored language Pack data
	 */
	public void deleteAllLanguagePack() {
		database.delete("language", null, null);
	}

	/**
	 * Deletes all stored startup data together with the profile's maps, locations,
	 * calendar items and pocket guide content
	 */
	public void deleteAllStartupData() {
		// All the deletes share one transaction, so they are committed together.
		database.beginTransaction();

		database.delete("startupData", null, null);
		database.delete("menuitems", null, null);
		database.delete("hpnewsitems", null, null);
		database.delete("advertsitems", null, null);
		database.delete("feedsitems", null, null);
		database.delete("currentresources", null, null);
		database.delete("latestresources", null, null);
		database.delete("wsSearchSuggestions", null, null);
		database.delete("predownload", null, null);
		// all profile relative data should be removed
		database.delete("maps", null, null);
		database.delete("categories", null, null);
		database.delete("catlud", null, null);
		database.delete("positions", null, null);
		database.delete("calendaritems", null, null);
		database.delete("calendaritemslud", null, null);
		database.delete("pgitems", null, null);
		database.delete("pgcontent", null, null);
		database.delete("pgsearchcontent", null, null);
		database.delete("pgcontentjs", null, null);
		database.delete("pgjs", null, null);
		database.delete("pgcss", null, null);
		database.delete("pgdev", null, null);
		database.delete("positionAction",null,null);
		database.delete("predownload", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public void deleteAttendanceData(){
		// Deletes pending uploads and beacon history for every profile.
		database.delete("uploadAttendance", null, null);
		database.delete("uploadQueue", null, null);
		database.delete("beaconLastSeen", null, null);
		database.delete("_attendanceNotificationRecord",null, null);
		database.delete("attendanceAutoCheckIn", null, null);
	}
	
	/**
	 * Failures are logged and ignored, so callers cannot tell whether the rows were removed.
	 */
	public void deleteAttendanceV2CalendarEvents(){
		try{
			database.delete("attendancev2_calendarevents_table", null, null);
		}catch (Exception e) {CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2CalendarEvents : ");  }
	}
	
	public void deleteAttendanceV2CalendarEventsPerredDate(TTDataRange TTDataRange){
		try{
			// Only events lying wholly inside the range are removed: start at or after its start
			// and end at or before its end, both in milliseconds. The calendar name is bound from
			// the range's calendar type.
			database.delete("attendancev2_calendarevents_table", "calendarName = ? AND start>="+TTDataRange.getRangeStart().getTimeInMillis()+" AND end <= "+TTDataRange.getRangeEnd().getTimeInMillis() , new String[]{TTDataRange.getCalType()});
		}catch (Exception e) {CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2CalendarEventsPerredDate : ");  }
	}
	
	public void deleteAttendanceV2Data(){
		try{
			database.delete("global_config_data_table", null, null);
			database.delete("checkin_status_attendancev2_table", null, null);
			database.delete("attendancev2_calendarevents_table", null, null);
			database.delete("attendancev2_students_list_table", null, null);
			database.delete("attendancev2_eventtype_table", null, null);
		}catch (Exception e) { CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2Data : "); }
	}
	
	public void deleteAttendanceV2StudentsData(){
		try{
			database.delete("attendancev2_students_list_table", null, null);
		}catch (Exception e) { CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2StudentsData : "); }
	}
	
}
