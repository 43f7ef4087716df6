package com.pelnobex.campusm.util;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.recent.PositionActionLocation;
import com.pelnobex.campusm.util.timetable.data.TTDataRange;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.FlowString;
import com.pelnobex.councilm.object.LocationBeacon;
import com.pelnobex.councilm.object.ProfileAddress;
import com.pelnobex.councilm.object.ReportItCategory;
import com.pelnobex.councilm.object.ReportItEntry;
import com.pelnobex.councilm.object.ReportItOption;
import com.pelnobex.councilm.object.ReportItPersonalDetail;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Local database access: reads timetable, menu, web cache and news data
// and writes many kinds of rows back in.
/**
 * <code><pre>
 * RESPONSIBILITIES:
 *  - performs all the actions related to querying the database and to insert data to the database.
 * </pre></code>
 *
 * Holds the table names, column names and status strings for the app's SQLCipher database, plus
 * per-instance fields for a database handle and compiled statements. The public constants are
 * compile-time strings, so other classes may inline their values; changing a value can leave those
 * classes using the old text until they are recompiled.
 *
 * Reads rows from the encrypted database into plain objects and maps. Each method closes the
 * cursor it opens before returning.
 */
public class DataHelper  {

    /**
     * Placeholder tokens that can appear in language strings. The getATMString overloads search
     * for the same literal text written inline, so changing a value here alone does not change
     * which token gets replaced.
     */
    public static final String END_TIME_KEY = "{endTime}";
    public static final String START_TIME_KEY = "{startTime}";
    public static final String LOCATION_KEY = "{location}";
    public static final String CLASS_NAME_KEY = "{className}";
    public static final String TEACHER_NAME = "{teacherName}";
    public static final String PLACE_KEY = "{place}";

    /**
     * Static, so it is shared by every DataHelper instance, unlike the database field below, which
     * each instance holds separately.
     * Static and replaced by every constructor call. dbHelper below is created only once and
     * shared by all instances.
     */
    private static Context appContext;

    /**
     * Created on the first construction only and kept for the life of the process; every later
     * instance asks this same helper for its writable handle.
     */
    private static CampusDataDbHelper dbHelper;

    /**
     * Per-instance handle opened with the encryption password at the end of construction. Every
     * query, delete, transaction and compiled statement of the instance runs on it, so the
     * statements compiled below are only usable while this handle stays open.
     */
    private SQLiteDatabase database;

    // Compiled SQL statements
    private SQLiteStatement firstStatement;
    private SQLiteStatement secondStatement;
    private SQLiteStatement thirdStatement;
    private SQLiteStatement fourthStatement;
    private SQLiteStatement fifthStatement;
    private SQLiteStatement sixthStatement;
    private SQLiteStatement seventhStatement;
    private SQLiteStatement eighthStatement;
    private SQLiteStatement ninthStatement;
    private SQLiteStatement tenthStatement;
    private SQLiteStatement eleventhStatement;
    private SQLiteStatement twelfthStatement;
    private SQLiteStatement thirteenthStatement;
    private SQLiteStatement fourteenthStatement;
    private SQLiteStatement fifteenthStatement;
    private SQLiteStatement sixteenthStatement;
    private SQLiteStatement seventeenthStatement;
    private SQLiteStatement eighteenthStatement;
    private SQLiteStatement nineteenthStatement;
    private SQLiteStatement twentiethStatement;
    private SQLiteStatement twentyFirstStatement;
    private SQLiteStatement twentySecondStatement;
    private SQLiteStatement twentyThirdStatement;
    private SQLiteStatement twentyFourthStatement;
    private SQLiteStatement twentyFifthStatement;
    private SQLiteStatement twentySixthStatement;
    private SQLiteStatement twentySeventhStatement;
    private SQLiteStatement twentyEighthStatement;
    private SQLiteStatement twentyNinthStatement;
    private SQLiteStatement thirtiethStatement;
    private SQLiteStatement thirtyFirstStatement;
    private SQLiteStatement thirtySecondStatement;
    private SQLiteStatement thirtyThirdStatement;
    private SQLiteStatement thirtyFourthStatement;
    private SQLiteStatement thirtyFifthStatement;
    private SQLiteStatement thirtySixthStatement;
    private SQLiteStatement thirtySeventhStatement;

    /**
     * The table and column constants below hold the same text that the queries in this class write
     * out as literals, so changing a constant alone does not change which table or column those
     * queries touch.
     */
    public static final String CALENDARITEMSTABLE_NAME = "calendaritems";

    public static final String TABLE_FLOWSERVICES = "flowServices";
    public static final String TABLE_FLOWSTRINGS = "flowStrings";
    public static final String TABLE_FLOWSCHOOL = "flowSchool";

    public static final String TABLE_ALERTS = "userAlerts";
    public static final String TABLE_TILE_COMPONENTS = "tilecomponents";
    public static final String TABLE_SUGGESTIONS = "searchSuggestions";
    public static final String TABLE_STARTUPFLOWS = "startupFlows";
    public static final String COLUMN_ORIGINAL_DATE = "_origdate";

    public static final String TABLE_SETTING = "Setting";
    public static final String COLUMN_SETTING_KEY = "_key";
    /**
     * The same _value name is held by COLUMN_VALUE; getModuleSetting reads it by this name from
     * the joined Setting row, where it is the only column so named.
     */
    public static final String COLUMN_SETTING_VALUE = "_value";

    public static final String UNVALIDATED = "unvalidated";
    public static final String VALIDATED = "validated";
    public static final String COLUMN_USEONSTARTUP = "useOnStartUp";
    public static final String COLUMN_TILE_COMPONENT_ID = "tileId";
    public static final String COLUMN_TILE_COMPONENT_NAME = "tileName";
    public static final String COLUMN_TILE_COMPONENT_SCRIPT = "tileScript";
    public static final String COLUMN_BEACON_WEBSERVICE_FREQUENCY = "beaconWebserviceFrequency";
    public static final String COLUMN_BEACON_WEBSERVICE = "beaconWebservice";
    public static final String COLUMN_BEACON_TOUCHPOINT_FREQUENCY = "beaconTouchpointFrequency";
    public static final String COLUMN_BEACON_TOUCHPOINT = "beaconTouchpoint";
    public static final String COLUMN_BEACON_MINOR = "beaconMinor";
    public static final String COLUMN_BEACON_MAJOR = "beaconMajor";
    public static final String COLUMN_BEACON_UUID = "beaconUdid";
    public static final String COLUMN_BEACON_LAST_SEEN = "_lastSeen";
    public static final String TABLE_BEACON_LAST_SEEN = "beaconLastSeen";
    public static final String COLUMN_BEANCON_ID = "_beaconID";
    public static final String TABLE_BEANCON_ID_TABLE = "beaconID";
    public static final String COLUMN_HTTPUSERNAME = "httpUsername";
    public static final String COLUMN_USER_SERVER_EMAIL = "email";
    public static final String COLUMN_HTTPPASSWORD = "httpPassword";
    public static final String COLUMN_UPLOAD_TYPE = "_uploadType";
    public static final String COLUMN_UPLOAD_ADDED_DATE = "_addedDate";
    public static final String COLUMN_UPLOAD_QUEUE_ID = "_queueId";
    public static final String TABLE_UPLOAD_QUEUE = "uploadQueue";

    public static final String COLUMN_FEEDBACK_ALERTS = "feedbackAlerts";
    public static final String COLUMN_IOS_COLOR = "iosColor";
    public static final String COLUMN_SERVICE_URL = "serviceUrl";
	public static final String COLUMN_SERVICEID = "serviceId";
	public static final String COLUMN_STRINGID = "stringId";
	public static final String TABLE_MODULESETTING = "ModuleSetting";
	/**
	 * Both ModuleSetting and Setting rows have a _key column, which is why getModuleSetting
	 * qualifies the two key tests with the aliases a and b in its join.
	 */
	public static final String COLUMN_MODULE_SETTING_KEY = "_key";
	public static final String COLUMN_FK_SETTING = "_fkid";

    /**
     * _id is the row id used by the upload queue, attendance queue, report category, flow school
     * and search history methods for their updates, deletes and newest-first ordering.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_UPBEACON_LOCID = "_locationId";
    public static final String COLUMN_UPBEACON_BATTERY_LEVEL = "_batteryLevel";
    public static final String COLUMN_UPBEACON_PERSON_ID = "_personId";
    public static final String COLUMN_UPBEACON_ORGCODE = "_orgCode";
    public static final String COLUMN_UPBEACON_PROFILE_ID = "_profileId";
    public static final String COLUMN_UPBEACON_LATITUDE = "_locationLatitude";
    public static final String COLUMN_UPBEACON_LONGITUDE = "_locationLongitude";
    public static final String COLUMN_UPBEACON_UPLOADED = "_uploadedStatus";
    public static final String COLUMN_UPBEACON_PRECISION = "_locationPrecision";
    public static final String COLUMN_UPBEACON_BEACONID = "_beaconID";
    public static final String COLUMN_UPBEACON_DEVICE_ID = "_deviceId";

	// Table Beacon Variables
	public static final String TABLE_UPLOAD_ATTENDANCE = "uploadAttendance";
	/**
	 * _code identifies an alert: getAlerts, removeAlerts and updateAlerts all select alert rows by
	 * this column.
	 */
	public static final String COLUMN_CODE = "_code";
	public static final String COLUMN_UPBEACON_CHECKEDIN = "_isCheckedIn";
	public static final String COLUMN_UPBEACON_CHECKMETHOD = "_checkMethod";
	public static final String COLUMN_UPBEACON_CHECKDATE = "_checkDate";
	public static final String COLUMN_UPBEACON_WAS_QUEUED = "_wasQueued";
	public static final String COLUMN_UPBEACON_CHECKTYPE = "_checkType";
	public static final String COLUMN_UPBEACON_EVENT_ID = "_eventId";
	public static final String COLUMN_UPBEACON_LOCREF = "_locationRef";
	public static final String COLUMN_UPBEACON_CALENDAR_TITLE = "_eventTitle";
	public static final String COLUMN_UPBEACON_CALENDAR_ID = "_calendarId";
	public static final String COLUMN_UPBEACON_CALENDAR_START = "_calStart";
	public static final String COLUMN_UPBEACON_CALENDAR_END = "_calEnd";
	public static final String COLUMN_UPBEACON_ENDTIME = "_endTime";
	public static final String COLUMN_UPBEACON_CALENDAR_DESCRIPTION = "_calDescription";
	public static final String COLUMN_UPBEACON_EVENT_START = "_eventStart";
	public static final String COLUMN_UPBEACON_EVENT_END = "_eventEnd";
	public static final String COLUMN_UPBEACON_EVENT_DESCRIPTION = "_eventDescription";

	public static final String COLUMN_LOCATION_EVENTREF = "_eventRef";

    public static final String COLUMN_CATEGORYID = "_categoryId";
    /**
     * profileId also names the profile column of profileAddress, attendanceAutoCheckIn,
     * ModuleSetting and Setting; SQLite compares column names without regard to case, so queries
     * written with profileid reach the same columns.
     */
    public static final String COLUMN_PROFILE_ID = "profileId";
    public static final String COLUMN_ISON = "isOn";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_TERM = "searchTerm";
    public static final String COLUMN_VALUE = "_value";
    public static final String COLUMN_MESSAGE = "_message";
    public static final String COLUMN_MANDATORY = "_mandatory";
    public static final String COLUMN_LINK = "_link";
    public static final String COLUMN_TYPE = "_type";
    public static final String COLUMN_ENTRYID = "_entryId";
    public static final String COLUMN_ENTRY = "_entry";
    public static final String COLUMN_IDENTIFIER = "_identifier";
    public static final String COLUMN_ADDRESS_TABLE_ADDRESS = "address";
    public static final String COLUMN_ADDRESS_TABLE_PROFILE_ID = "profileId";
    public static final String COLUMN_REQUIREEMAIL = "requireEmail";
    public static final String COLUMN_REQUIREPOSTCODE = "requirePostcode";
    public static final String COLUMN_REQUIREADDRESS = "requireAddress";
    public static final String COLUMN_NO_ADDRESS = "noAddress";
    public static final String COLUMN_PROPERTYCATEGORY = "propertycategory";
    public static final String COLUMN_PROPERTY_ID = "propertyId";
    public static final String COLUMN_MENUDESCRIPTION = "menuDescription";
    public static final String COLUMN_SORTORDER = "sortOrder";

    public static final String COLUMN_ADDRESS = "_address";
    public static final String COLUMN_POSTCODE = "postCode";
    public static final String COLUMN_NOTE = "_note";
    public static final String COLUMN_MENU_CODE="menuCode";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DIRECTION = "_direction";
    public static final String COLUMN_READ = "_read";
    public static final String COLUMN_NOTIFY_TIME = "_notifyTime";
    public static final String COLUMN_NATIVECOMPONENT = "nativeComponent";
    public static final String COLUMN_CAPTUREFIELD = "captureField";
    public static final String COLUMN_CAPTUREVALUE = "captureValue";
    public static final String COLUMN_KEYVALUES = "keyValue";

    public static final String TABLE_PROFILE_ADDRESS = "profileAddress";
    public static final String TABLE_REPORTIT_CATEGORY = "reportItCategory";
    public static final String TABLE_REPORTIT_ENTRY = "reportItEntry";
    public static final String TABLE_REPORTIT_OPTION = "reportItOption";
    public static final String TABLE_REPORTIT_PERSONALDETAIL = "reportItPersonalDetail";

    public static final String COLUMN_FLOWID = "flowId";
    public static final String COLUMN_FLOWKEY = "flowKey";
    public static final String COLUMN_FLOWDESCRIPTION = "flowDescription";
    public static final String COLUMN_STEPDESCRIPTION = "stepDescription";
    public static final String COLUMN_STEPPROMPT = "stepPrompt";

    public static final String COLUMN_BEACON_ATTENDANCE = "beaconAttendance";

    /**
     * _refID ties each attendanceCheckin row to the row id of its attendanceCheckinRef row;
     * insertAttendanceRef sets it from the ref insert and getAttendanceCheckinItems filters on it.
     */
    public static final String FK_ATTENDANCE_CHECKIN =  "_refID";

    public static final String COLUMN_DEFAULT_MAP_ID = "defaultMapCode";
    public static final String COLUMN_DEFAULTISON = "defaultIsOn";
    public static final String COLUMN_PRODUCT_INSTANCEID = "productInstanceID";
    public static final String COLUMN_AUTO_PREFERENCE = "_autoPreference";
    public static final String COLUMN_IBEACON_TOUCHPOINTS_ENABLED = "iBeaconTouchpointsEnabled";
    public static final String COLUMN_AUTOFLUSH = "attendanceAutoFlush";
    public static final String COLUMN_AUTOVISIBLE = "attendanceAutoVisible";
    public static final String COLUMN_CHECKIN_HIS_VISIBLE = "attendanceHistoryVisible";
    public static final String COLUMN_STARTUP_TIMETABLE_PUSH_ACTIVE = "isPushTTCheckin";
    public static final String COLUMN_AUTODEFAULT = "attendanceAutoDefault";
    public static final String COLUMN_ROLES_LOAD_FAILED = "rolesLoadFailed";
    public static final String COLUMN_POSITION_SHOW_ON_MAP = "showOnMap";

    public static final String TABLE_ATTENDANCE_AUTO_CHECKIN = "attendanceAutoCheckIn";

    public static final String TABLE_ATTENDANCE_NOTIFICATION = "_attendanceNotificationRecord";

    public static final String PENDING = "pending";
    public static final String SYNCING = "syncing";
    public static final String SYNCED = "synced";
    public static final String WAITING = "waiting";
    public static final String NONE = "none";
    public static final String PENDNG_ABSENCE = "pendingAbsence";
    public static final String COLUMN_ACTION =  "_action";

    public static final String ATTENDANCEV2_GLOBAL_CONFIG_DATA_TABLE_NAME = "global_config_data_table";
    public static final String ATTENDANCEV2_EVENTTYPE_TABLE = "attendancev2_eventtype_table";
    public static final String ATTENDANCEV2_CALENDAREVENTS_TABLE = "attendancev2_calendarevents_table";
    public static final String ATTENDANCEV2_STUDENTS_TABLE = "attendancev2_students_list_table";
    public static final String ATTENDANCEV2_CHECKIN_STATUS_TABLE_NAME = "checkin_status_attendancev2_table";

    public static final String COLUMN_SHOW_BLENDED_VIEW_IN_CALENDAR = "showBlendedViewInCalendar";
    public static final String COLUMN_PERSONALISATION_ENABLED = "personalisationEnabled";
    public static final String COLUMN_PERSONALISATION_MITEM_HIDE_TILE = "disablePersonalisationHideTile";
    public static final String COLUMN_PERSONALISATION_MITEM_HIDE_DEFAULT = "personTileHiddenByDefault";
    public static final String COLUMN_PERSONALISATION_LAST_UPDATED = "personalisationLastUpdated";
    public static final String COLUMN_MODUEL_SETTING_LAST_UPDATE = "moduleSettingsLastUpdated";

    public static final String COLUMN_ATTENDANCE_EVENT_REFERENCE = "eventReference";

    // Person config columns
    public static final String COLUMN_PERSON_CONFIG_JSON = "personConfigJson";

    public static final String COLUMN_ATTENDANCE_POSITION_ID = "positionId";
    public static final String COLUMN_ATTENDANCE_POSITION_DESCRIPTION = "positionDescription";
    public static final String COLUMN_ATTENDANCE_EVENT_START_DATE = "eventStartDate";
    public static final String COLUMN_ATTENDANCE_EVENT_END_DATE = "eventEndDate";

    public static final String COLUMN_ATTENDANCE_PERSON_ID = "personId";
    public static final String COLUMN_ATTENDANCE_CHECKIN_ID = "checkInId";
    public static final String COLUMN_ATTENDANCE_ORG_CODE = "orgCode";
    public static final String COLUMN_ATTENDANCE_TYPE_OF_CHECKIN = "typeOfCheckIn";
    public static final String COLUMN_ATTENDANCE_TYPE_OF_CHECK_IN_DESCRIPTION = "typeOfCheckInDescription";
    public static final String COLUMN_ATTENDANCE_CUSTOMER_LOCATION_REF = "customerLocationReference";
    public static final String COLUMN_ATTENDANCE_DEVICE_TIME = "deviceTime";
    public static final String COLUMN_ATTENDANCE_IS_CHECK_OUT = "isCheckOut";
    public static final String COLUMN_ATTENDANCE_EVENT_DESCRIPTION = "eventDescription";
    public static final String COLUMN_ATTENDANCE_DATERECORDED = "dateRecorded";
    /**
     * _lastUpdate and _profileID are the data columns of attendanceCheckinRef; the compiled
     * replace in the constructor binds _profileID first and _lastUpdate second.
     */
    public static final String COLUMN_ATTENDANCE_CHECKIN_RFE_LAST_UPDATE = "_lastUpdate";
    public static final String COLUMN_ATTENDANCE_CHECKIN_RFE_PROFILEID = "_profileID";

	// service data statements
	private SQLiteStatement pgContentInsert, pgJsInsert,pgContentJsInsert, pgCssInsert, pgDevInsert;
	/**
	 * deleteStatement holds the tutorialtable replace used by insertTutorial, statement1 the
	 * webCache replace used by insertWebCache, and statement26 the validvalues replace used by
	 * insertValidValue.
	 */
	private SQLiteStatement startupDataInsert, categoryInsert,catLudReplace, positionInsert,moduleSettingInsert,
	menuItemInsert, hpNewsInsertStatement, advertsItemInsert, feedsItemInsert,
	currentResourceInsert, latestResourceInsert, statement1, deleteStatement, statement26, languageInsert,calendarReplace,
	pgItemInsert, mapInsert, aekToastCodeInsert,settingInsert, insightRecordInsert,
	positionActionInsert, positionActionLocationInsert, searchSuggestionInsert,lastDownloadInsert,authRedirectDomainInsert;
	private SQLiteStatement pgSearchContentUpdate;
	/**
	 * These five are SQL replaces, so a new row that clashes with a uniqueness constraint removes
	 * the older row instead of failing.
	 */
	private SQLiteStatement rssCacheReplace,profileAddressInsert,beaconIdInsert
	,attendanceCheckinRefReplace,attendanceCheckinInsert;
	private SQLiteStatement insertStatement;
	private SQLiteStatement secondaryInsertStatement;

	/**
	 * Construction does four things in order: it stores the context statically, creates the shared
	 * open-helper if none exists yet, converts a plain cmdata.db into an encrypted one, then opens
	 * the handle and compiles every reusable statement on it. Statements belong to this instance's
	 * handle, so each instance compiles its own set.
	 */
	public DataHelper(Context context) {
		// Static assignment, so each construction changes the context that getEncryptionPassword,
		// the attendance padding lookups, reorderFeeds and removeStartupFlows use for every
		// instance.
		appContext= context;

		// The null check means only the first context ever passed reaches the helper; later
		// contexts are stored in appContext but not given to it.
		if(dbHelper == null)
		{
			dbHelper =new CampusDataDbHelper(appContext);
		}

		try
		{
			// Runs before the handle is opened so that a plain database left on disk is exported
			// into encrypted form first. When the file does not exist encrypt returns at once, and
			// its own failures are logged inside it rather than thrown here.
			encrypt(context, "cmdata.db",DataHelper.getEncryptionPassword());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Must use the same password string that encrypt used as the key of the exported copy,
		// otherwise the converted file could not be read.
		database = dbHelper.getWritableDatabase(DataHelper.getEncryptionPassword());

		// Parameter order is url, content, lastupdated, viewid; insertWebCache binds its four
		// arguments to these positions in turn.
		statement1 = database.compileStatement("replace into webCache(url, " + "content, lastupdated, viewid) " + "values (?,?,?,?)");
		
		// Binds viewid, url and redirect_domain in that order; getRedirectDomain reads
		// redirect_domain back by viewid, and removeViewId and deleteAllAEK clear the table.
		authRedirectDomainInsert = database.compileStatement("INSERT OR REPLACE INTO auth_redirect_domain (" +
				"viewid, " +
				"url, " +
				"redirect_domain) " +
				"VALUES (?,?,?)");

		// aekToastCodeExists checks this table for a code and deleteAllAEK empties it.
		aekToastCodeInsert = database.compileStatement("replace into codes(code) " + "values (?)");

		// Eleven placeholders, filled by insertMap in column order with itemorder as a number and
		// hidecampusmap as 0 or 1.
		mapInsert = database.compileStatement("insert into maps(profileid, code, desc, img, tlLat, tlLong, brLat, brLong, upd, itemorder,hidecampusmap) " + "values (?,?,?,?,?,?,?,?,?,?,?)");

		// Eight placeholders for insertCategory; itemorder is bound as a number and the rest as
		// strings.
		categoryInsert = database.compileStatement("insert into categories(profileid, code, desc, img, mapCode, itemorder, realTimeData, realTimeServiceName) " + "values (?,?,?,?,?,?,?,?)");
		
		// Parameter order is profileid, keyindex, mapCode, locCode, lastupdated; insertLocLud
		// fills these positions from its arguments in the order they are declared.
		catLudReplace=database.compileStatement("replace into catlud(profileid, keyindex, mapCode, locCode, lastupdated) values (?,?,?,?,?)");

		//POSITIONS

		positionInsert = database.compileStatement("insert into positions(profileid, posCode, desc, note, img, imgIcon, mapCode, locCatDesc, locCode, " +
				"locRef, latitude, longitude, itemorder, houseName, houseNo, flat, " +
				"streetName, town, district, county, postCode, beaconUdid, beaconMajor, beaconMinor, " +
				"beaconAttendance, beaconWebservice, beaconWebserviceFrequency, beaconTouchpoint, beaconTouchpointFrequency, showOnMap) " +
				"values (?,?,?,?,?,?,?,?,?," +//9
				"?,?,?,?,?,?,?,?,?," +//18
				"?,?,?,?,?,?,?,?,?," + "?,?,?)");//30

		// Eleven placeholders filled positionally by insertPGItem; that method lists which
		// argument lands in which column.
		pgItemInsert = database.compileStatement("insert into pgitems(profileid, desc, itemNo, menuCode, type, stylesheet, url, parentItemNo, itemorder, searchMenuCode, excludeFromSearch) values (?,?,?,?,?,?,?,?,?,?,?)");

		pgContentInsert = database.compileStatement("insert into pgcontent(profileid, itemNo, content) " + "values (?,?,?)");

		// Used only while rebuilding search text: overwrites one pgsearchcontent row, found by its
		// id, with HTML-stripped text.
		pgSearchContentUpdate = database.compileStatement("UPDATE pgsearchcontent set content = (?) where id = ?");

		pgContentJsInsert = database.compileStatement("insert into pgcontentjs(profileid, itemNo, jsurl) " + "values (?,?,?)");

		pgCssInsert = database.compileStatement("insert into pgcss(profileid, cssurl, csscontent) values (?,?,?)");

		pgDevInsert = database.compileStatement("insert into pgdev(profileid, deviceName, header, footer) values (?,?,?,?)");

		pgJsInsert = database.compileStatement("insert into pgjs(profileid, jsurl, jscontent) values (?,?,?)");

		// Ten placeholders, bound positionally by insertRssItem starting with feedcode.
		rssCacheReplace = database.compileStatement("replace into rsscache(feedcode, "
				+ "feedurl, itemorder, title, thumbnail, pubDate, category, itemurl, lud, description) " + "values (?,?,?,?,?,?,?,?,?,?)");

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

		// Twenty-five placeholders in the order insertMenuItems lists its fields, with that
		// method's order key going to itemorder; getMenuItem, getMenuItemFromRefCode and
		// getMenuItems read the same columns back.
		menuItemInsert = database.compileStatement("replace into menuitems(profileid, aekCode, desc, gridImg, img, locationCode, mapCode, code, " +//8
				"menuRefCode, itemorder, serviceAccessId, textColor, menuType, startColor, midColor, endColor, direction, web2Data, tileStyle,excludeFromRecents,flowComponent,excludeFromSearch,disablePersonalisationHideTile," +//23
				"personTileHiddenByDefault, productInstanceID) " +//25
				"values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)");//25

		// inserthpNewsItems binds its sortOrder key to the itemorder column, and gethpNewsItems
		// returns itemorder under sortOrder again.
		hpNewsInsertStatement = database.compileStatement("insert into hpnewsitems(profileid, dateTimeUpdated, message, newsId, itemorder, rssLink) " + "values (?,?,?,?,?,?)");

		advertsItemInsert = database.compileStatement("insert into advertsitems(profileid, advertCode, description, advertURL, imageURL, pocketGuide, displayDuration, menuRefCode, menuCode, pgCode, itemorder) values (?,?,?,?,?,?,?,?,?,?,?)");

		// insertFeedsItems fills itemorder from the item's order value or, when that is missing or
		// empty, from its position in the list.
		feedsItemInsert = database.compileStatement("insert into feedsitems(profileid, code, desc, url, img, itemorder) values (?,?,?,?,?,?)");

		// The resid column receives each resource map's id key in insertCurrentResources, and
		// getCurrentResources returns it under id.
		currentResourceInsert = database.compileStatement("insert into currentresources(profileid, desc, lastUpdated, resid, type, url) values (?,?,?,?,?,?)");

		// Same layout as currentresources, filled by insertLatestResources and read by
		// getLatestResources.
		latestResourceInsert = database.compileStatement("insert into latestresources(profileid, desc, lastUpdated, resid, type, url) values (?,?,?,?,?,?)");

		// Ten placeholders; insertInsightRecord clears the bindings before each use so the six
		// optional ones stay NULL when not supplied.
		insightRecordInsert = database.compileStatement("insert into insightrecords(profileid, hittype, hitdesc, datetime, st, mt, mc, p1, p2, p3) values (?,?,?,?,?,?,?,?,?,?)");

		// Shared by insertLanguage and insertFullLanguagePack; it is a plain insert, not a
		// replace.
		languageInsert = database.compileStatement("insert into language(languageid,uid,text) values (?,?,?)");

		// Stored in deleteStatement; insertTutorial binds its four arguments to htmlcontent,
		// isemptyhtml, sortoder and tutorialrootcode in that order.
		deleteStatement = database.compileStatement("replace into tutorialtable(htmlcontent,isemptyhtml,sortoder,tutorialrootcode) " + "values (?,?,?,?)");

		// Stored in statement26; insertValidValue binds its four arguments to content, valuecode,
		// valueid and valuetype in that order.
		statement26 = database.compileStatement("replace into validvalues(content,valuecode,valueid,valuetype) values (?,?,?,?)");

		// insertCalendarValue binds its four arguments to orderID, desc, calType and profileId in
		// that order; getCalendarRootData reads them back ordered by orderID.
		calendarReplace=database.compileStatement("replace into calendar(orderID,desc,calType, profileId) values (?,?,?,?)");

		database.compileStatement("replace into calendaritems(itemorder,calDate,desc1,duration,durationUnit,end," +
				"legendCol,locAdd1,locAddPostCode,locCode,locWorkTel," +//11
				"start,teacherEmail,teacherName,eventRef,desc2,desc3,locAdd2,attendanceExclude," +//19
				" startOffset, locUrl,locAdd3,locAdd4) " +//23
				"values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)");//23

		database.compileStatement("replace into calendaritemslud(refdate, lud) values (?,?)");

		// Eight placeholders; insertPositionAction binds its locRef key to locref and its
		// positionCode key to poscode.
		positionActionInsert = database.compileStatement("replace into positionAction(profileid, locref, image,url,description,displayDes,displayImg,poscode) values (?,?,?,?,?,?,?,?)");

		// insertPositionAction writes one row here for every action it stores, keyed on the
		// action's location reference.
		positionActionLocationInsert = database.compileStatement("replace into positionActionLocation(locref, desc,img) values (?,?,?)");

		// Plain insert, so repeated suggestions are kept; deleteWSSearchSuggestions clears a
		// profile's rows.
		searchSuggestionInsert = database.compileStatement("insert into wsSearchSuggestions(profileid, menucode, text) values (?,?,?)");

		// insertLastDownload binds its dateTime, id, type and status arguments to profileid,
		// lastupdate, downloaddate and desc in that order.
		lastDownloadInsert = database.compileStatement("replace into predownload(profileid,lastupdate,downloaddate,desc) values (?,?,?,?)");

		// insertProfileAddress fills all seven positions, turning a null email into an empty
		// string and the no-address flag into 0 or 1.
		profileAddressInsert = database.compileStatement("replace into profileAddress(profileId,propertyId,email,address,postCode,noAddress,propertycategory) values (?,?,?,?,?,?,?)");
		
		// insertBeaconID fills these five positions from its arguments in declared order;
		// insertPositions passes UUID, major, minor, beacon id and profile id, which lines the
		// values up with the listed columns.
		beaconIdInsert = database.compileStatement("replace into beaconID(beaconUdid,beaconMajor,beaconMinor,_beaconID,profileId) values (?,?,?,?,?)");
		// Its executeInsert result is the row id that insertAttendanceRef copies into every child
		// check-in as its ref id.
		attendanceCheckinRefReplace = database.compileStatement("replace into attendanceCheckinRef (_profileID,_lastUpdate) values (?,?)");
		// Sixteen placeholders bound in column order by insertAttendanceCheckinItems.
		attendanceCheckinInsert = database.compileStatement("replace into attendanceCheckin (_refID,checkInId,customerLocationReference,dateRecorded,deviceTime,eventDescription,eventEndDate,eventReference,eventStartDate,isCheckOut,orgCode,personId,positionDescription,positionId,typeOfCheckIn,typeOfCheckInDescription) "
				+ " values (?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)");
		// insertModuleSetting binds its key and value arguments to profileId and _key in that
		// order.
		moduleSettingInsert = database.compileStatement("REPLACE INTO ModuleSetting (profileId,_key) VALUES (?,?)");
		// insertSetting binds code, language, value1 and fontSize to profileId, _fkid, _key and
		// _value in that order; _fkid is the ModuleSetting row id that getModuleSetting joins on.
		settingInsert = database.compileStatement("REPLACE INTO Setting (profileId,_fkid,_key,_value) VALUES (?,?,?,?)");
	}

	/**
	 * Formats the date with the pattern stored under calendarTimeFormat in the app defaults, using
	 * UK locale rules and the default time zone, and replaces every occurrence of the key. With
	 * pattern HH:mm and a start at 9:05, "{startTime} start" becomes "09:05 start". A missing
	 * pattern makes the SimpleDateFormat constructor throw.
	 */
	private static String replaceWithFormattedTime(String key, Date startDate, String textPattern, cmApp app) {
		String timeFormat = (String) app.defaults.get("calendarTimeFormat");
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.UK);
		String replacement = sdf.format(startDate);
		return textPattern.replace(key, replacement);

	}
	
	/**
	 * Converts a plain SQLite file into an encrypted one in place: exports every table into a new
	 * encrypted file in the cache directory, copies the schema version across, deletes the
	 * original and renames the copy onto its path. Every exception in the body is caught and
	 * logged, so callers never receive the declared IOException from it.
	 */
	public static void encrypt(Context oldContext, String existingDBName, String encryptKey) throws IOException {
		try {
			File database = oldContext.getDatabasePath(existingDBName);
			// Nothing to convert; the constructor then lets the open-helper open or create the
			// file with the password.
			if (!database.exists()) {
				// Database does not exist so nothing to encrypt
				return;
			}
			// The encrypted copy is built as a separate temporary file, so the original is
			// untouched until every export step has run.
			File newFile = File.createTempFile("sqlcipherutils", "tmp", oldContext.getCacheDir());
			// An empty key opens the file as an unencrypted database; on a file that is already
			// encrypted the statements below fail and the catch leaves the file as it is.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

			// Attaches the temporary file under the alias encrypted with the given key, so the
			// export below writes through that key.
			db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), encryptKey));

			// sqlcipher_export copies the schema and rows of the main database into the attached
			// encrypted one.
			db.rawExecSQL("SELECT sqlcipher_export('encrypted')");

			db.rawExecSQL("DETACH DATABASE encrypted;");

			// Read before closing and written to the copy below, so the open-helper sees the same
			// schema version on the converted file as on the original.
			int version = db.getVersion();

			db.close();

			db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), encryptKey, null, SQLiteDatabase.OPEN_READWRITE);

			db.setVersion(version);

			db.close();

			// The plain file is deleted only after the copy is closed and versioned, so a failure
			// in any earlier step leaves the original in place.
			database.delete();

			// The encrypted copy takes over the original path, which is the one the open-helper
			// opens.
			newFile.renameTo(database);

		} catch (Exception e) {
			CodeHelpers.logError( e , new StringBuilder(), "DataHelper : encrypt : ");
		}
	}

	/**
	 * Looks up the text for key and fills its placeholders from an attendance queue item: class
	 * name from the event description, start and end from its epoch-millisecond times in the
	 * calendar time format, and place from the desc column of the position whose locRef matches.
	 * "Checked in to {className}" with description Maths becomes "Checked in to Maths". With a
	 * null item the looked-up text is returned with its placeholders untouched.
	 */
	public static String getATMString(String key, AttendanceQueueItem atmQE, cmApp app) {
		String result = getDatabaseString(key);

		if (result != null && atmQE != null) {
			// String.replace throws on a null replacement, so a queue item without an event
			// description cannot fill this placeholder.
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
				// The method is static, so it reaches the database through the application's
				// DataHelper instance rather than through this.
				DataHelper dh = app.dh;
				Map<String, ?> locationDetails = dh.getLocationFromLocRef(atmQE.getProfileId(), atmQE.getLocationRef());
				// getLocationFromLocRef returns an empty map when no position matches, which makes
				// place null here and the placeholder become an empty string.
				Object place = locationDetails.get("desc");
				result = result.replace("{place}", place != null ? (String) place : "");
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

		// Returns the translation for code from the in-memory language pack, or code itself when
		// the pack is missing or has no entry, so a key also works as its own default text. The
		// lookup holds the map's lock, so writers that also synchronise on that map cannot change
		// it mid-read.
		HashMap<String, String> myStrList = cmApp.languagePack;
		if (myStrList != null) {
			synchronized (myStrList) {
				
				// Real line breaks in the code are turned into the two characters backslash and n
				// before the lookup, because that is how the pack's keys hold them; a code with a
				// line break between Hello and there is looked up with backslash-n in its place.
				String escapedCode = code.replaceAll("\\n", "\\\\n");
				
				// Reads the static field again rather than the local copy; both refer to the same
				// map unless the field is replaced during the call.
				String result = cmApp.languagePack.get(escapedCode);
				if (result != null) {

					// Turns each stored backslash-n pair back into a real line break before
					// returning, so a pack value with backslash-n between Line and Two comes back
					// as two lines.
					result = result.replaceAll("\\\\n", "\n");

					return result;
				}
			}
		}
		// Also reached when the pack exists but lacks the key.
		return code;

	}

	/**
	 * Builds the database password from the master org code and the package name of the last
	 * context passed to a constructor, so it needs a DataHelper to have been created first and
	 * must yield the same text on every launch for the existing file to open.
	 */
	public static String getEncryptionPassword() {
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
		// Stays null unless parsing succeeds, which is what callers receive on malformed XML.
		HashMap<String,Object> readBackMap = null;
		try {
			xmlReader = new SAXReader();
			// Merges neighbouring text nodes, such as text split around an entity or CDATA
			// section, into one node before the map is built.
			xmlReader.setMergeAdjacentText(true);
			// Resolve every external entity to empty input so no outside resource is read
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document returnAsDoc = xmlReader.read( new StringReader(xmlString) );
			// Created only after the document parsed; if the explore step then fails part-way, the
			// catch returns this map filled as far as it got rather than null.
			readBackMap = new HashMap< String, Object >();
			NetworkHelper.dom4jExploreSerialisedXML(returnAsDoc.getRootElement(), readBackMap,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readBackMap;
	}

 	/**
 	 * True only when the address contains the anonymous-account domain anywhere in it; null and
 	 * every other address give false.
 	 */
 	public static boolean isAnonEmail(String email) {
		if (email != null) {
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
		// Keeps only ASCII letters and spaces and turns null into an empty string, so the result
		// is never null. "C++ 101 notes!" becomes "C  notes", and accented letters are removed
		// too. Callers put the result inside LIKE patterns, so an input with no letters gives %%,
		// which matches every non-NULL value.
		if(string!=null)
			{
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

		if (strProfileId != null && strProfileId.length() != 0) {

			//insert all records from pgcontent table to pgsearchcontent table
			database.execSQL("insert into pgsearchcontent (profileid, itemNo, content) select profileid, itemNo, content from pgcontent where profileid = ?", new Object[] { strProfileId });

			//now select all rows from  pgsearchcontent table
			database.beginTransaction();
			// The copy above runs before beginTransaction, so it is committed on its own even if
			// the stripping pass fails; this query runs inside the new transaction and sees the
			// copied rows.
			Cursor cursor = database.query("pgsearchcontent", new String[] { "id", "content" }, "profileid = ?", new String[] { strProfileId }, null, null, "id");

			try {
				// Any exception in the loop is swallowed; the rows already updated in the current
				// batch are still committed by the final setTransactionSuccessful below.
				if (cursor.moveToFirst()) {
					int counter = 0;
					String strHTMLStripped = "";
					//strip the html tags from the content column of all rows in pgsearchcontent table
					SQLiteStatement statement;
					do {
						int id = cursor.getInt(0);
						String html = cursor.getString(1);
						// Html.fromHtml drops the tags and decodes entities, leaving plain text
						// for the content LIKE tests in getPocketGuideItems.
						Spanned formatted = Html.fromHtml(html);
						strHTMLStripped = formatted.toString();
						// Removes every occurrence of the fixed link-scheme prefix from the
						// stripped text.
						strHTMLStripped = strHTMLStripped.replaceAll("campusm://", "");
						statement = pgSearchContentUpdate;
						statement.bindString(1, strHTMLStripped);
						statement.bindLong(2, id);
						statement.execute();
						// Commits and reopens the transaction in batches: counter is 0 on the
						// first row, so commits happen after rows 1, 26, 51 and so on, and the
						// last partial batch is committed after the loop.
						if (counter % 25 == 0) {
							database.setTransactionSuccessful();
							database.endTransaction();
							database.beginTransaction();
						}
						counter++;
					} while (cursor.moveToNext());

				}
			} catch (Exception e) { }
			// The final commit below also ends the transaction that the batching left open.
			if(!DataHelper.isNullOrClosed(cursor)) cursor.close();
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
	
	/**
	 * Clears the attendance upload queue, the general upload queue, beacon sightings, notification
	 * records and auto check-in preferences, each as its own statement; attendanceCheckin and
	 * attendanceCheckinRef rows are kept.
	 */
	public void deleteAttendanceData(){
		database.delete("uploadAttendance", null, null);
		database.delete("uploadQueue", null, null);
		database.delete("beaconLastSeen", null, null);
		database.delete("_attendanceNotificationRecord",null, null);
		database.delete("attendanceAutoCheckIn", null, null);
	}
	
	/**
	 * Failures are logged rather than thrown, as in the other V2 delete helpers below.
	 */
	public void deleteAttendanceV2CalendarEvents(){
		try{
			database.delete("attendancev2_calendarevents_table", null, null);
		}catch (Exception e) {CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2CalendarEvents : ");  }
	}
	
	/**
	 * Deletes rows of the range's calendar type lying wholly inside the range: start at or after
	 * its start and end at or before its end. With a range of 1000 to 5000 ms an event from 2000
	 * to 4000 goes, but one from 500 to 3000 stays. The bounds are written into the SQL as
	 * millisecond numbers; only the calendar name is a bound argument.
	 */
	public void deleteAttendanceV2CalendarEventsPerredDate(TTDataRange TTDataRange){
		try{
			database.delete("attendancev2_calendarevents_table", "calendarName = ? AND start>="+TTDataRange.getRangeStart().getTimeInMillis()+" AND end <= "+TTDataRange.getRangeEnd().getTimeInMillis() , new String[]{TTDataRange.getCalType()});
		}catch (Exception e) {CodeHelpers.logError( e , new StringBuilder(), "DataHelper : deleteAttendanceV2CalendarEventsPerredDate : ");  }
	}
	
	/**
	 * Clears all five V2 attendance tables; a failure on one table is logged and skips the deletes
	 * after it.
	 */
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
	

    /**
     * Deletes, for each named calendar, the items lying wholly between calMin and calMax, all in
     * one transaction. Success is only marked after the loop, so if any delete throws nothing is
     * committed. An empty collection commits an empty transaction.
     */
    public void deleteCalItems(Collection<String> calNames, Calendar calMin, Calendar calMax){
        database.beginTransaction();
        try{
            for(String calName : calNames){
                // The bounds are concatenated into the clause as millisecond values; only the
                // calendar name is bound.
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

    /**
     * Clears calendar definitions, items and the item update-time table for all profiles.
     */
    public void deleteCalendarData(){
        database.delete("calendar", null, null);
        database.delete("calendaritems", null, null);
        database.delete("calendaritemslud", null, null);
    }

    /**
     * Keeps the calendar definitions used by getCalendarRootData and clears only the items and
     * their update-time rows.
     */
    public void deleteCalendarItemData(){
        database.delete("calendaritems", null, null);
        database.delete("calendaritemslud", null, null);
    }

    /**
     * Removes one insight record by its row id.
     */
    public void deleteInsightWithId(long id){
        database.delete("insightrecords", "id = ?", new String[] { String.valueOf(id) });
    }


    /**
     * predownload rows are the ones insertLastDownload writes and getLastUpdateTable reads.
     */
    public void deleteLastUpdateTable(String profileID){
        database.delete("predownload", "profileid = ?", new String[] { profileID });
    }

    /**
     * Removes one profile's maps, categories, category update times and positions; beaconID,
     * positionAction and positionActionLocation rows are left.
     */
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
     * Removes positions matching profile, map code and location code; profileCategory is matched
     * against mapCode and profileLocation against locCode.
     */
    public void deleteMapCatLoc(String profileID,String profileCategory, String profileLocation){

            // Positions
            database.delete("positions", "profileid = ? AND mapCode = ? AND locCode = ?", new String[] { profileID,profileCategory,profileLocation});

    }

    /**
     * Removes one named setting from the matching module in two steps: collects the ids of
     * ModuleSetting rows for the profile and module key, then deletes Setting rows whose _fkid is
     * one of those ids and whose _key is passSetting. The ModuleSetting rows themselves stay.
     */
    public void deleteModuleSetting(String profileId, String moduleList,String passSetting){
        ArrayList<Integer> stringList = new ArrayList<Integer>();
        // DELETE FOR SETTING IN MODULE ENTITY
        String entitymodule ="ModuleSetting";
        String entitymodulesetting ="Setting";
        String whereClause = "profileId =? AND "+ "_key" +"=?";
        // String.valueOf of a null profile id gives the four-letter text null, not a SQL NULL.
        String[] whereArgs = new String[] {String.valueOf(profileId),moduleList};
        Cursor cursor = database.query(entitymodule, new String[] {"id", "profileId", "_key"}, whereClause, whereArgs, null, null, null,null);
        if (cursor.moveToFirst()){
          do {
              stringList.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        // The deletes run after the whole cursor has been read, so removing Setting rows cannot
        // disturb the rows being iterated.
        Iterator<Integer> iterator = stringList.iterator();
        while(iterator.hasNext()){
          String id = String.valueOf(iterator.next());
          String whereClause2 = "_fkid=? AND " + "_key" +"=?";
          String[] whereArgs2 = new String[]{id, passSetting};
          database.delete(entitymodulesetting, whereClause2, whereArgs2);
        }
    }

    /**
     * Removes one profile's rows from all seven pg tables, including the search copies built by
     * createPGSearchContent.
     */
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

    /**
     * Clears stored product details; a missing table or other failure is logged, not thrown.
     */
    public void deleteProductsData(){
        try{
            database.delete("iaap_product_details", null, null);
        }catch (Exception e){
            Dbg.e("DataHelper : deleteProductsData : ",""+e.getMessage());
        }
    }

    /**
     * Deletes the profile's ModuleSetting and Setting rows through their own profileId columns, so
     * Setting rows go even if their _fkid points at no module.
     */
    public void deleteProfileModuleSetting(String profileId){
      String whereClauseOne = "profileId=?";
      String whereClauseTwo = "profileId=?";
      String[] whereArgs = new String[]{profileId};
      database.delete("ModuleSetting",whereClauseOne, whereArgs);
      database.delete("Setting",whereClauseTwo, whereArgs);
    }

    /**
     * Clears all tile component rows, logging any failure.
     */
    public void deleteTileComponentsData(){
        try{
            database.delete("tilecomponents", null, null);
        }catch (Exception e){
            Dbg.e("DataHelper : deleteTileComponentsData : ",""+e.getMessage());
        }
    }

    /**
     * Synchronized on the instance, like insertTutorial, so a delete and an insert on the same
     * DataHelper cannot run at the same time.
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
     * True when getCat finds a category with categoryID in the list it builds from profileID and
     * mapID.
     */
    public boolean doesCategoryExist(String profileID, String categoryID, String mapID) {
        Object cat = this.getCat(profileID, categoryID, mapID);
        return cat != null;
    }

    /**
     * Returns every calendar item now open for attendance, as column-name to text maps. An item
     * qualifies when it starts no later than now plus the start padding, ends no earlier than now
     * minus the end padding, and its attendanceExclude is the text false or NULL. Paddings come
     * from the app defaults in seconds; with a start padding of 600 an item starting ten minutes
     * from now already counts.
     */
    public ArrayList<HashMap<String, String>> getActiveTimetableItems() {
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        long now = System.currentTimeMillis();
        long startPadding = 0;
        long endPadding = 0;
        cmApp app = (cmApp)appContext.getApplicationContext();
        // Both paddings are read only when the start padding key exists; a missing or non-numeric
        // end padding throws after the start padding is set, leaving startPadding in effect and
        // endPadding at 0.
        if(app.defaults.containsKey("attendanceStartPadding")) {
            try {
                // Seconds are multiplied by 1000 to compare with the millisecond start and end
                // columns.
                startPadding = Long.parseLong(app.defaults.getProperty(
                        "attendanceStartPadding")) * 1000;
                endPadding = Long.parseLong(app.defaults.getProperty("attendanceEndPadding")) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The order of these three values must follow the three placeholders in the selection
        // below.
        String[] args = new String[] { // Now + padding => now - padding
                String.valueOf(now + startPadding),
                String.valueOf(now - endPadding),
                "false", // !attendanceExclude
        };

        // attendanceExclude is compared with the text false, so only that text or a NULL keeps an
        // item in.
        Cursor c = database.query("calendaritems", null,  "start <= ? AND end >= ? AND (attendanceExclude = ? OR attendanceExclude IS NULL)", args, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()) {

                HashMap<String, String> item = new HashMap<String, String>();
                for (String col : c.getColumnNames()) {
                    // Every column comes back through getString, so numeric columns appear as
                    // their text form.
                    item.put(col, c.getString(c.getColumnIndex(col)));
                }

                results.add(item);

                c.moveToNext();
            }
        }

        c.close();

        return results;
    }

    /**
     * Returns a profile's adverts by itemorder as text maps; description is returned under altText
     * and itemorder under order, the keys insertAdvertsItems reads, so a list read here can be
     * written back unchanged.
     */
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

    /**
     * A null code returns null rather than every alert, which getAlerts would give; with several
     * rows for one code the result is whichever the unordered query yields first.
     */
    public Alert getAlert(String code) {

        if (code != null) {
            ArrayList<Alert> found = this.getAlerts(code);
            return found.isEmpty() ? null : found.get(0);
        }

        return null;

    }

    /**
     * Matches the alert text stored in _message and returns the newest by _date, or null when none
     * matches or title is null.
     */
    public Alert getAlertByTitle(String title) {
        if (title != null) {
            String whereClause = "_message = ?";
            String[] whereArgs = new String[] { title };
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

    /**
     * Counts all alerts, or only those whose _read column is 0 when onlyUnread is set; the count
     * is the cursor's size.
     */
    public int getAlertCount(boolean onlyUnread) {

        String selection = null;
        String[] selectionArgs = null;
        if(onlyUnread) {
            selection = "_read = ?";
            selectionArgs = new String[]{"0"};
        }
        Cursor c = database.query("userAlerts", null, selection, selectionArgs, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * A null code selects every stored alert; no ordering is applied.
     */
    public ArrayList<Alert> getAlerts(String code) {

        ArrayList<Alert> items = new ArrayList();

        String whereClause = null;
        String[] whereArgs = null;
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

    /**
     * All categories of a profile across its maps, ordered by itemorder, which is returned under
     * the key order.
     */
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

    /**
     * Positions of a profile with a usable beacon: a non-empty UUID and non-null major and minor.
     * Each map holds posCode plus the beacon values renamed to uuid, major and minor.
     */
    public ArrayList<HashMap<String, String>> getAllPositionsWithBeacons(String profileid) {

        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        String whereClause = "beaconUdid NOT NULL AND beaconUdid != '' AND beaconMajor NOT NULL AND beaconMinor NOT NULL AND profileid = ?";
        String[] whereArgs = new String[] { profileid };

        Cursor c = database.query("positions", null, whereClause, whereArgs, null, null, "itemorder");

        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("posCode", c.getString(c.getColumnIndex("posCode")));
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

    /**
     * Dumps every web-service suggestion as one line per row, profileid,menucode,text and a
     * newline, sorted by profile then menu code. For a row 42, news, exams the line is
     * 42,news,exams. Values are not escaped, so a comma inside text looks like a separator, and a
     * NULL column prints as the word null.
     */
    public String getAllWSSuggestions() {
        Cursor c = database.query("wsSearchSuggestions", new String[] {
                "profileid",
                "menucode",
                "text"
        }, null, null, null, null, "profileid, menucode");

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

    /**
     * Synchronized with setAutoCheckInPreference on the same instance, so that method's check and
     * write do not interleave with this read. Returns null when the profile has no preference row.
     */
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

    /**
     * Returns the first check-in stored under the given ref row id with the given event reference,
     * or null.
     */
    public AttendanceCheckin getAttendanceCheckinItems(long id, String eventRef) {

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

    /**
     * First queued attendance row for the profile and event, or null.
     */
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

    /**
     * All attendance queue rows, or only those whose _uploadedStatus is 0 when pendingOnly is set,
     * ordered by event start.
     */
    public ArrayList<AttendanceQueueItem> getAttendanceQueueItems(boolean pendingOnly) {

        ArrayList<AttendanceQueueItem> items = new ArrayList();

        String selection = null;
        String[] selectionArgs = null;
        if(pendingOnly) {
            selection = "_uploadedStatus = ?";
            selectionArgs = new String[]{"0"};
        }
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

    /**
     * Loads the profile's ref row and, when found, attaches all check-ins stored under its row id
     * by calling getAttendanceCheckinItems(long). Returns null when the profile has no ref.
     */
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
            ArrayList<AttendanceCheckin> items = getAttendanceCheckinItems(id);
            ref.setCheckins(items);
        }
        return ref;
    }

    /**
     * Returns attendance rows not yet uploaded that have at least one uploadQueue entry whose
     * _queueId points at them; an attendance row referenced by two queue entries appears twice,
     * since the join yields one row per match.
     */
    public ArrayList<AttendanceQueueItem> getAttendanceUploadQueue() {
        ArrayList<AttendanceQueueItem> items = new ArrayList();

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
        // profileid here reaches the beaconID table's profileId column because SQLite column names
        // are not case-sensitive.
        String selection = "beaconUdid = ?" +
                " AND beaconMajor = ?" +
                " AND beaconMinor = ?" +
                " AND profileid = ?";
        // UUID, major and minor are upper-cased with UK rules before matching, so stored values
        // must be upper case to be found; digits are unchanged by this.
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

    /**
     * Same matching rules as getBeaconID but against positions, returning each match as a
     * LocationBeacon built from the cursor row.
     */
    public ArrayList<LocationBeacon> getBeacons(String profileId, String beaconUDID, String beaconMajor, String beaconMinor) {

        ArrayList<LocationBeacon> items = new ArrayList();

        String selection = "beaconUdid = ?" +
                " AND beaconMajor = ?" +
                " AND beaconMinor = ?" +
                " AND profileid = ?";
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

    /**
     * Looks up one calendar item by row id; null when absent.
     */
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

    /**
     * Returns the first calendar item with this event reference, or null; the query is unordered.
     */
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

    /**
     * Returns all calendar items by itemorder, skipping any whose getCalDate gives null.
     */
    public Collection<CalendarItem> getCalendarItems(){
        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        Cursor c = database.query("calendaritems", null, null, null, null, null, "itemorder");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                CalendarItem calItem = new CalendarItem(c);
                Date cal = calItem.getCalDate();
                // Items whose date cannot be resolved are left out of the result.
                if(cal != null) {
                    items.add(calItem);
                }
                c.moveToNext();
            }
        }

        if(!c.isClosed()) c.close();

        return items;

    }

    /**
     * Returns items of the named calendars whose start lies between startDate and endDate
     * inclusive, ordered by start and then itemorder. End times are not checked, so an item
     * starting inside the window is included however late it ends. A null or empty name array
     * returns an empty list without querying.
     */
    public ArrayList<CalendarItem> getCalendarItemsForDate(long startDate, long endDate, String[] calNames){

        ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
        if(calNames == null || calNames.length == 0){
            return items;
        }

        ArrayList<String> whereArgs = new ArrayList<String>();
        whereArgs.add(String.valueOf(startDate));
        whereArgs.add(String.valueOf(endDate));

        int cnt = 0;
        String where = "";
        // Builds one placeholder per name joined by OR; for names A and B the clause becomes start
        // >= ? AND start <= ? AND (calendarName = ? OR calendarName = ?) with arguments start,
        // end, A, B.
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

    /**
     * Returns the profile's calendar definitions by orderID; the profileId column is selected but
     * not copied into the page objects.
     */
    public ArrayList<CalendarRootPageData> getCalendarRootData(String profileID){

        ArrayList<CalendarRootPageData> pages = new ArrayList<CalendarRootPageData>();

        Cursor c = database.query("calendar", new String[] { "orderID", "desc", "calType", "profileId" }, "profileId = ?", new String[] { profileID }, null, null, "orderID");

        if (c.moveToFirst()) {
            do {
                CalendarRootPageData calData = new CalendarRootPageData();
                calData.setOrder(c.getString(0));
                calData.setDesc(c.getString(1));
                calData.setCalType(c.getString(2));
                pages.add(calData);
            } while (c.moveToNext());
        }

        if(!c.isClosed()) c.close();

        return pages;

    }

    /**
     * Scans the list from getCats, called with profileID and mapID in that order, and returns the
     * first map whose code equals the given code, else null.
     */
    @Nullable
    public Object getCat(String profileID, String code, String mapID) {
        ArrayList<Object> cats = this.getCats(profileID, mapID);
        for (Object o : cats) {
            HashMap<String, String> c = (HashMap<String, String>) o;
            if (c.containsKey("code")) {
                if (c.get("code").equals(code)) {
                    return o;
                }
            }
        }

        return null;
    }


  /**
   * Returns the realTimeData value of the first matching category, or N when none matches; a
   * matching row whose value is NULL returns null.
   */
  public String getCatRT(String mapCode, String profileid, String catCode)
  {
    Cursor c = database.query(
        "categories", new String[] { "realTimeData" },
        "mapCode = ? AND code = ? AND profileid = ?",
        new String[] {mapCode, catCode, profileid}, null, null, null);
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
  
  /**
   * Same lookup as getCatRT for realTimeServiceName, but null when no row matches.
   */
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

  /**
   * Categories of one map for a profile by itemorder, in the same map shape as getAllCats.
   */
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

  /**
   * Returns the lastupdated text of the first catlud row for the map, location code and profile,
   * or null.
   */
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

  /**
   * Header and footer stored for a device name, or null when none is stored; an empty map is never
   * returned.
   */
  public HashMap<String, String> getContentForDevice(String deviceName, String profileid)
  {
    Cursor c = database.query("pgdev",
        new String[] { "header", "footer", },
        "deviceName = ? AND profileid = ?",
        new String[] { deviceName, profileid }, null, null, null);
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

  /**
   * This and the CSS and JS lookups below return the first matching row's text, or null when
   * nothing matches.
   */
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
  
  /**
   * Returns every stored school, each built from its cursor row; no filter or order is applied.
   */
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
  
  /**
   * Builds FlowService objects for one flow, ordered by serviceId. Columns are read by position 0
   * to 13, so this depends on the flowServices table keeping that column order.
   */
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
  
  /**
   * Builds FlowString objects for one flow, ordered by stringId, reading the first four columns by
   * position.
   */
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

  /**
   * Current resources of a profile in stored order, with the resid column returned under id.
   */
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
    
    String[] params = {profileId, "1", System.currentTimeMillis()+""};
    
    Cursor cursor = database.query("uploadAttendance", 
    		null, "_profileId =? AND _isCheckedIn = ? AND _endTime > ?", 
        params, null, null, null);
    
    if(cursor.getCount()>0){
    	cursor.moveToFirst();
    	checkedInQueueItem = new AttendanceQueueItem(cursor);
    }
    cursor.close();
    return checkedInQueueItem;
  }
  
  /**
   * Exposes this instance's handle; work done through it shares the connection and transactions
   * used by the methods here.
   */
  public SQLiteDatabase getDb()
  {
    return database;
  }

  /**
   * Cached items of one feed by itemorder; the lud column is returned under lastupdated.
   */
  public ArrayList<Object> getFeedCacheItems(String feedCode)
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
    Cursor c = database
        .query(
            "rsscache", new String[] { "feedcode", "feedurl", "title",
        "thumbnail", "pubDate", "category", "itemurl", "lud", "description" },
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
        tempRec.put("lastupdated", c.getString(7));
        tempRec.put("description", c.getString(8));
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
   * Feed definitions of a profile by itemorder, with itemorder under order, the key
   * insertFeedsItems reads back.
   */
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

  /**
   * All stored insight records sorted by profileid; the id column that deleteInsightWithId needs
   * is not included.
   */
  public ArrayList<Object> getInsightRecords()
  {
    ArrayList<Object> returnList = new ArrayList<Object>();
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

  /**
   * Looks up one pgitems row by itemNo and returns its fields as a map, or null for a null or
   * empty itemNo or when no row matches.
   */
  public HashMap<String, String> getItemByItemNo(String profileid, String itemNo)
  {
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
    String query = "SELECT desc, itemNo, menuCode, type, parentItemNo, searchMenuCode FROM pgitems WHERE itemNo = ?";

    Cursor c = database.rawQuery(query, new String[] { itemNo });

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
    tempRec.put("searchMenuCode", c.getString(5));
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
  
  /**
   * Every JS URL recorded for an item of a profile, in stored order; empty when none.
   */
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

  /**
   * Maps each uid to its text for one language id; if a uid occurs twice, the later row's text
   * wins.
   */
  public HashMap<String, String> getLanguageMapping(String languageId)
  {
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

  /**
   * Returns a language mapping only when the profile list holds exactly one entry whose profiles
   * value is a map with exactly one key; that single profile's languagePackId is then loaded.
   * Every other shape returns null, including a profiles value that is not a HashMap.
   */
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
      HashMap<String, Object> subTempRec = (HashMap<String, Object>) profiles.get(0);
      Object temp = subTempRec.get("profiles");
      if (temp instanceof HashMap)
      {
        HashMap<String, HashMap<String, String>> newProfiles = (HashMap<String, HashMap<String, String>>) temp;
        Set<String> keys = newProfiles.keySet();
        ArrayList<String> listKeys = new ArrayList<String>(keys);
        HashMap<String, String> tempProfileMap = null;
        if (listKeys.size() != 1)
        {
          return null;
        }
        else
        {
          tempProfileMap = newProfiles.get(listKeys.get(0));
          String languagePackIdRequired = tempProfileMap.get("languagePackId");
          return getLanguageMapping(languagePackIdRequired);
        }
      }
    }
    return null;
  }

  /**
   * Returns the stored last-seen time for a beacon, or -1 when none is recorded. Major and minor
   * are parsed to ints, the form submitLastSeenBeacon stores, so 0042 is looked up as 42. If major
   * fails to parse, minor is never parsed and both stay 0.
   */
  public long getLastTimeBeaconSeen(String beaconUdid, String beaconMajor, String beaconMinor)
  {
    int minor = 0;
    int major = 0;
    try
    {
      major = Integer.parseInt(beaconMajor);
      minor = Integer.parseInt(beaconMinor);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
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
      lastSeen = -1L;
    }
    cursor.close();
    return lastSeen;
  }

  /**
   * Returns a profile's predownload rows grouped on lastupdate, downloaddate and desc, so
   * identical rows come back once.
   */
  public ArrayList<HashMap<String, String>> getLastUpdateTable(String profileid)
  {
    ArrayList<HashMap<String, String>> returnRecs = new ArrayList<HashMap<String, String>>();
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
    return returnRecs;
  }

  /**
   * Latest resources of a profile in stored order, with resid returned under id.
   */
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

  /**
   * Finds a position by posCode within a profile and, when none matches, retries treating the same
   * value as a locRef. The fallback map has no imgIcon key. A null posCode returns null before any
   * query.
   */
  public HashMap<String, String> getLocFromPosCode(String posCode,
      String profileid)
  {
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
  
  /**
   * Returns every column of the first position with this locRef in the profile as a text map, or
   * an empty map when none matches; getATMString reads its desc.
   */
  public HashMap<String, Object> getLocationFromLocRef(String profileid, String locRef)
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    
    String table = "positions";
    String where = "profileid = ? AND locRef = ?";
    String[] whereArgs = {profileid, locRef};
    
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

  /**
   * Returns every position of the profile carrying the given beacon, with UUID, major and minor
   * upper-cased before matching. Each column is read as text, falling back to a long if that read
   * throws; a column that fails both is left out of its map.
   */
  public ArrayList<HashMap<String, Object>> getLocationWithBeacon(String profileId, String beaconUdid, String beaconMajor, String beaconMinor)
  {
    ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		
    String table = "positions";
		
    String where = "profileid = ? AND beaconUdid = ? AND beaconMajor = ? AND beaconMinor = ?";
   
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

  /**
   * Delegates to the five-argument getLocs with menuCode as the map code, no search text, and
   * includeMaps as its flag that limits results to positions whose showOnMap is 1.
   */
  public ArrayList<Object> getLocs(String profileid, String menuCode,
      String catCode, boolean includeMaps)
  {
    return getLocs(menuCode, catCode, profileid, null, includeMaps);
  }
	
  /**
   * Positions of one map and location code whose desc, note or locCatDesc contains filterText, by
   * itemorder. The text is not sanitised, so % and _ in it act as LIKE wildcards.
   */
  public ArrayList<Object> getLocsSearch(String mapCode, String locCode, String filterText, String profileID) {
    String[] LocationColumns = new String[] {"posCode","desc", "note", "img", "mapCode", "locCatDesc", "locCode", "locRef", "latitude", "longitude", "itemorder", "houseName", "houseNo", "flat", "streetName", "town", "district", "county", "postCode", "imgIcon"};
    ArrayList<Object> locations = new ArrayList<Object>();
    String whereClause = "profileid = ? and mapCode = ? and locCode = ? and (desc like ? or note like ? or locCatDesc like ?) ";
    String[] whereArgs = {profileID, mapCode, locCode,"%"+filterText+"%","%"+filterText+"%","%"+filterText+"%"};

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
   * Positions of one map and location code whose showOnMap is 1, by itemorder.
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
   * Counts a profile's maps from the size of the id query.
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
  
  /**
   * Returns the code of the first menu item, by itemorder, that points at this map code in any
   * profile, or null.
   */
  public String getMenuCodeFromMapCode(String mapCode) {
    
    String[] menuItemColumns = new String[] {"code"};

    String menuWhereClause = "mapCode = ?";
    String[] menuWhereArgs = {mapCode};
    String menuCode = null; 

    Cursor c = database.query("menuitems", menuItemColumns, menuWhereClause, menuWhereArgs, null, null, "itemorder");
    if (c.moveToFirst()) {
      menuCode = c.getString(0);
    }
    c.close();
    return menuCode;
  }
  
  /**
   * Finds the menu code for a pg item by climbing its ancestors: the parent's menuCode, else its
   * searchMenuCode, else the same search on the parent's parent. If item 7 has parent 3 and item 3
   * has menuCode guide, the result is guide. It stops with null at an empty parent or a missing
   * row; parent links must not form a loop, since nothing records items already visited.
   */
  public String getMenuCodeFromParentId(String parentItemNo, String profileID) {
    
    String menuCode = null;
    HashMap<String, String> row = null;

    if(parentItemNo != null && !parentItemNo.equals("")) {
      row = getItemByItemNo(profileID, parentItemNo);
      if(row == null) {
        return null;
      }
      menuCode = row.get("menuCode");
      if(menuCode == null || menuCode.equals("")) {
        menuCode = row.get("searchMenuCode");
      }
      if(menuCode == null || menuCode.equals("")) {
        menuCode = getMenuCodeFromParentId(row.get("parentItemNo"), profileID);
      }
    }
    
    
    return menuCode;
  }


  /**
   * Returns the first menu item with this code, by itemorder, across all profiles; the map is
   * empty rather than null when none matches, and itemorder is returned under order.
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
      // The last three columns are read by name and the others by position in menuItemColumns;
      // both agree while that list keeps its order.
      menuItem.put("disablePersonalisationHideTile", c.getString(c.getColumnIndex("disablePersonalisationHideTile")));
      menuItem.put("personTileHiddenByDefault", c.getString(c.getColumnIndex("personTileHiddenByDefault")));
      menuItem.put("productInstanceID", c.getString(c.getColumnIndex("productInstanceID")));
    }

    c.close();
    return menuItem;
  }
  
  /**
   * Same as getMenuItem but keyed on menuRefCode.
   */
  public HashMap<String, String> getMenuItemFromRefCode(String menuRefCode) {
      String[] menuItemColumns = new String[] { "profileid", "aekCode", "desc", "gridImg", "img",
          "locationCode", "mapCode", "code", "menuRefCode", "itemorder", "serviceAccessId",
          "textColor", "menuType", "startColor", "midColor", "endColor", "direction", "web2Data",
          "tileStyle", "excludeFromRecents", "flowComponent", "excludeFromSearch",
          "disablePersonalisationHideTile", "personTileHiddenByDefault", "productInstanceID" };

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
   * All menu items of a profile by itemorder, in the same map shape as getMenuItem.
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
	 * Returns the row id of the ModuleSetting row for the profile and key, or -1 when none exists.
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
   * Joins ModuleSetting to its Setting rows through _fkid and returns the _value of the setting
   * named key in module moduleKey for the profile, or null. The aliases decide which _key each
   * test matches, and _value exists only on Setting, so it can be read by name from the joined
   * row.
   */
  public String getModuleSetting(String profileID, String moduleKey, String key) {
    String value = null;
    
    Cursor cursor = database.rawQuery("SELECT * FROM ModuleSetting a INNER JOIN Setting b ON a.id=b._fkid WHERE a.profileId=? AND a._key=? AND b._key=?", new String[] {profileID, moduleKey, key});
    if(cursor.moveToFirst()) {
      value = cursor.getString(cursor.getColumnIndex("_value"));
    }
    
    return value;
  }
	   
	/**
	 * Earliest calendar item starting at or after start that is not excluded from attendance, or
	 * null.
	 */
	public CalendarItem getNextCalendarItem(long start) {
		String whereClause = "start >= ? AND (attendanceExclude = ? OR attendanceExclude IS NULL)";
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
   * Items under a menu code in a profile by itemorder; a non-null searchTerm adds a desc LIKE
   * filter, with the term used as given rather than sanitised.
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
    // The three-argument version sanitises the term, which turns null into an empty string, so
    // this call still filters with desc LIKE %% and leaves out items whose desc is NULL.
    return getPGItemsFromParentItemNo(parentItemNo, profileID, null);
  }
  
  /**
   * All pg items of a profile by itemorder, with no other filter.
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
   * Searches a profile's pg items by title and by stripped content. The WHERE clause is a chain of
   * OR parts, each carrying its own profile and exclusion tests: a title match, a content match
   * and, with a search menu code, a content match on items whose menuCode equals it. Because AND
   * binds tighter than OR, each part must repeat the profile filter to stay within the profile.
   */
  public ArrayList<Object> getPocketGuideItems(String profileId, String filterText, String searchMenuCode) {
    // Sanitising first keeps the LIKE pattern to letters and spaces; a query with no letters
    // becomes %% and matches every non-NULL title or content.
    filterText = sanitiseKeywords(filterText);
    
    String likeText = "%" + filterText + "%";
    String searchMenu = "";
    String searchMenuAndWhere = "";
    ArrayList<String> args = new ArrayList<String>();
    
    // With a search menu code, the first two parts also require pg.searchMenuCode to equal it, and
    // a third part is added that tests pg.menuCode instead.
    if(searchMenuCode != null) {
      searchMenu += "AND pg.searchMenuCode = ? ";
      searchMenuAndWhere += "OR c.content LIKE(?) AND pg.profileid = ? AND pg.excludeFromSearch != 'Y' AND pg.menuCode = ? ";
    }
    
    // Arguments follow the placeholders of the final SQL: pattern and profile for the title part,
    // then the code if any, the same for the content part, then pattern, profile and code for the
    // third part. For code m the list is pattern, id, m, pattern, id, m, pattern, id, m.
    args.add(likeText);
    args.add(profileId);
    if(searchMenuCode != null) {
      args.add(searchMenuCode);
    }
    args.add(likeText);
    args.add(profileId);
    if(searchMenuCode != null) {
      args.add(searchMenuCode);
      args.add(likeText);
      args.add(profileId);
      args.add(searchMenuCode);
    }
    
    // The left join keeps items without search content so they can still match by title, and an
    // item with several content rows is returned once per row. excludeFromSearch != 'Y' is not
    // true for NULL, so rows with a NULL flag are left out; insertPGItem writes an empty string
    // there instead of NULL.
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
    
    
    // The result of moveToFirst is not needed: with no rows the cursor is already after the last
    // row, so the loop does not run.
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
   * Title-only search of a profile's pg items, optionally within one menu code, ordered by
   * menuCode then parentItemNo. filterText is not sanitised, so LIKE wildcards in it take effect.
   */
  public ArrayList<Object> getPocketGuideItems1(String profileId, String filterText, String searchMenuCode) {
    String[] searchWhereArgs;
    String searchWhereClauseMenuCode = "";
    
    if(searchMenuCode != null) {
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
   * All actions stored for a location reference in a profile.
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
   * Same as getPositionActionByLocRef but matched on the position code.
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
  

	/**
	 * Returns the details stored for a location reference; when several rows match, the loop keeps
	 * the last one. Null when none matches.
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
	 * Positions of a map and location code whose showOnMap is 1, optionally narrowed to one
	 * posCode, by itemorder. Each helper call below fills two keys, so all twenty selected columns
	 * end up in the map.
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
	 * Builds the profile's address from its row; if several rows match, the last one wins.
	 * noAddress is true for any nonzero value, and the profile id passed in is used rather than
	 * the stored column.
	 */
	public ProfileAddress getProfileAddress(String profileId){
		ProfileAddress pa = null;
		Cursor c = this.database.query("profileAddress", new String[]{"profileId", "propertyId", "email", "address", "postCode", "noAddress", "propertycategory"}, "profileId=?", new String[]{profileId}, null, null, null, null);
		if(c.moveToFirst()){
			while (!c.isAfterLast()) {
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
	 * All upload queue entries, oldest _addedDate first.
	 */
	public ArrayList<QueueItem> getQueueItems(){
		ArrayList<QueueItem> retVal = new ArrayList<QueueItem>();
		Cursor cur = this.database.query("uploadQueue", null, null, null, null, null, "_addedDate ASC");
		if(cur.getCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				retVal.add(new QueueItem(cur));
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	/**
	 * Looks up items through getPGItemsFromItemNo with the sanitised keywords, passing profileId
	 * and menuCode as its first two arguments, then collects the direct children of each hit
	 * through getRecursivePocketGuideSearchByParentItemNo. Only the children are returned, and
	 * each level is one query, so grandchildren are not fetched.
	 */
	public ArrayList<Object> getRecursivePocketGuideSearchByItemNo(
			String profileId, String menuCode, String keywords) {
		ArrayList<Object> retVal = new ArrayList<Object>();
		String kwords = sanitiseKeywords(keywords);
		ArrayList<Object> newRetVal = new ArrayList<Object>();
		ArrayList<Object> filteredData = getPGItemsFromItemNo(profileId, menuCode, kwords);
		for(Object pp : filteredData){
			HashMap<String, String> tdata = (HashMap<String, String>)pp;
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




	/**
	 * Finds items through getPGItemsFromMenuCode with profileId and menuCode as its first two
	 * arguments, then for each hit appends the hit followed by every child result gathered up to
	 * that point through getRecursivePocketGuideSearchByItemNo.
	 */
	public ArrayList<Object> getRecursivePocketGuideSearchByMenuItem(
			String profileId, String menuCode, String keywords) {
		ArrayList<Object> retVal = new ArrayList<Object>();
		String kwords = sanitiseKeywords(keywords);
		ArrayList<Object> newRetVal = new ArrayList<Object>();
		ArrayList<Object> filteredData = getPGItemsFromMenuCode(profileId, menuCode, kwords);
		for(Object pp : filteredData){
			HashMap<String, String> tdata = (HashMap<String, String>)pp;

			ArrayList<Object> temp = getRecursivePocketGuideSearchByItemNo(tdata.get("itemNo"), menuCode, kwords);
			for(Object pp2 : temp){
				newRetVal.add(pp2);
			}
			retVal.add(pp);
			for(Object pg : newRetVal){
				retVal.add(pg);
			}

		}
		return retVal;
	}




	/**
	 * Returns the items whose parentItemNo is itemNo, passing menuCode as the profile argument of
	 * getPGItemsFromParentItemNo and the sanitised keywords as its title filter.
	 */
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
	 * Redirect domains stored for a view id, in stored order; empty when none.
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




	/**
	 * Loads report categories of a profile by sortOrder, each with its entries, and each entry
	 * with its options and personal details, so one call runs one query per category and two per
	 * entry. An id of 0 or more restricts the result to that category's _id;
	 * getReportCategories(String) passes -1 for all.
	 */
	public ArrayList<ReportItCategory> getReportCategories(int id, String profileId){
		ArrayList<ReportItCategory> retVal = new ArrayList<ReportItCategory>();
		String where = "profileId = ?";
		String[] whereArgs = new String[]{profileId};
		if(id >= 0){
			whereArgs = new String[]{profileId, helpers.BundleHelper.intToString("", id)};
			where = "profileId = ? AND _id = ?";
		}
		Cursor cur = this.database.query("reportItCategory", null, where, whereArgs, null, null, "sortOrder ASC");
		// With no rows, moveToFirst leaves the cursor after the last row, so the loop ends at once
		// and an empty list is returned.
		if(cur.getColumnCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				ReportItCategory cat = new ReportItCategory(cur);
				cat.setEntries(getReportEntries(cat.getDbId()));
				retVal.add(cat);
				cur.moveToNext();
			}
		}
		cur.close();
		return retVal;
	}




	/**
	 * Entries of one category by sortOrder, each filled with its options and personal details.
	 */
	public ArrayList<ReportItEntry> getReportEntries(int catId){
		ArrayList<ReportItEntry> retVal = new ArrayList<ReportItEntry>();
		String where = "_categoryId = ?";
		String[] whereArgs = new String[]{helpers.BundleHelper.intToString("", catId)};
		Cursor cur = this.database.query("reportItEntry", null, where, whereArgs, null, null, "sortOrder ASC");
		if(cur.getColumnCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				ReportItEntry entry = new ReportItEntry(cur);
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
	 * One entry by _id without its options or personal details; null when absent.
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




	/**
	 * Options of one entry by sortOrder.
	 */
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




	/**
	 * Personal details of one entry by sortOrder.
	 */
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




	/**
	 * Returns up to limit past search terms for a profile, newest first by _id, optionally for one
	 * menu code. The distinct query covers term, menu code and profile together, so without a menu
	 * code the same term saved under two menus is returned twice.
	 */
	public ArrayList<String> getSearchHistory(String menuCode, String profileId, int limit) {
		ArrayList<String> retVal = new ArrayList<String>();
		String query = "profileId = ?";
		final String[] COLUMNS = {"searchTerm", "menuCode", "profileId"};
		String[] clauses = new String[]{profileId};

		if(menuCode != null && !menuCode.equals("")){
			query = "profileId = ? AND menuCode = ?";
			clauses = new String[]{profileId, menuCode};
		}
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




	/**
	 * Returns up to limit web-service suggestions whose text contains the sanitised query,
	 * optionally within a menu code, sorted alphabetically. limit is concatenated into the SQL;
	 * only the pattern and menu code are bound.
	 */
	public ArrayList<String> getSearchSuggestions(String sq, String profileId, String menuCode, int limit){
		ArrayList<String> retVal = new ArrayList<String>();
		String rawq = "SELECT text FROM wsSearchSuggestions WHERE text LIKE ? ";
		String likeArg = "%" + sanitiseKeywords(sq) + "%";
		String[] selectionArgs = new String[]{likeArg};
		if(menuCode != null && !menuCode.equals("")){
			// menuCode here reaches the table's menucode column, since SQLite column names are not
			// case-sensitive.
			rawq = rawq + " AND menuCode = ?";
			selectionArgs = new String[]{likeArg, menuCode};
		}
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




	/**
	 * Returns the profile's startup row as a map of column name to text. profileid is put first
	 * from the argument, so with no stored row the map holds only that key, and resetLUDForProfile
	 * then finds none of the update-time keys.
	 */
	public HashMap<String, String> getStartupData(String profileid) {
		HashMap<String, String> retVal = new HashMap<String, String>();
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
			// Java evaluates the nested arguments innermost first, so these calls run from
			// distanceSetting out to iBeaconTouchpointsEnabled, in the column order of the query.
			retVal.put("iBeaconTouchpointsEnabled",
					CodeHelpers.putAndGetString(retVal, "iosColor",
					CodeHelpers.putAndGetString(retVal, "showBlendedViewInCalendar",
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
					"showBlendedViewInCalendar"), cur, "iosColor"), cur, "iBeaconTouchpointsEnabled"));
		}
		if(!cur.isClosed()) cur.close();
		return retVal;
	}




	/**
	 * All startup flows of a profile regardless of native component.
	 */
	public ArrayList<StartupFlow> getStartupFlows(String profileId){
		return getStartupFlows(profileId, null);
	}





  /**
   * Startup flows of one profile, or of all profiles when pID is null, by sortOrder, each with its
   * strings and services loaded through two more queries. The first eight columns are read by
   * position, so the startupFlows column order must match.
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


	/**
	 * Returns calendar items that span the whole window: starting at or before fromTime and ending
	 * at or after toTime. For a 10:00 to 11:00 window an item from 9:00 to 12:00 is returned but
	 * one from 10:15 to 10:45 is not. Values come back as text under their column names.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, String>> getTimetableData(String profileID, long fromTime, long toTime) {
		String table = "calendaritems";
		ArrayList<HashMap<String, String>> timetableData = new ArrayList<HashMap<String, String>>();
		String whereClause = "start <= ? AND end >= ?";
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


	/**
	 * Returns calendar items held at a position carrying the given beacon, joining the item's
	 * locCode to the position's locRef and leaving out items whose attendanceExclude is the text
	 * true. With useTimeFilter only items open now within the attendance paddings are kept, as in
	 * getActiveTimetableItems. GROUP BY c.locCode returns one row per location code.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, String>> getTimetableDataForBeacon(String profileID, String beaconUdid, String beaconMajor, String beaconMinor, boolean useTimeFilter) {
		ArrayList<HashMap<String, String>> timetableData = new ArrayList<HashMap<String, String>>();
    long currTime = System.currentTimeMillis();
		long startPadding = 0;
		long endPadding = 0;
    cmApp app = ((cmApp)appContext.getApplicationContext());
    if (app.defaults.containsKey("attendanceStartPadding")) {
	    try {
        startPadding = Long.parseLong(app.defaults.getProperty("attendanceStartPadding")) * 1000;
        endPadding = Long.parseLong(app.defaults.getProperty("attendanceEndPadding")) * 1000;
		  } catch (Exception e) {
        e.printStackTrace();
		  }
    }
		String inClause = "";
		// Only the UUID is upper-cased here; major and minor are matched as given.
		String[] whereArgs = new String[] {profileID, "true", beaconUdid.toUpperCase(Locale.UK), beaconMajor, beaconMinor };
    if (useTimeFilter) {
      inClause = "AND c.start <= ? AND c.end >= ? ";
      // The two time values follow the five base arguments because the time condition is appended
      // after the beacon tests in the SQL.
      whereArgs = new String[] {profileID, "true", beaconUdid.toUpperCase(Locale.UK), beaconMajor, beaconMinor, String.valueOf(currTime + startPadding), String.valueOf(currTime - endPadding) };
    }
		String selectAllSql = "SELECT c.* FROM calendaritems AS c JOIN positions AS l ON c.locCode = l.locRef "
        + "WHERE l.profileid = ? AND (c.attendanceExclude != ? OR c.attendanceExclude IS NULL)"
        + "AND l.beaconUdid = ? AND l.beaconMajor = ? AND l.beaconMinor = ? " + inClause
        + "GROUP BY c.locCode ORDER BY c.start ASC";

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


	/**
	 * Every column of one calendar item as text, looked up by id; null when absent.
	 */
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

	/**
	 * Tutorial pages of one root code by sortoder, each with its HTML and the isemptyhtml flag as
	 * a Long. Returns null, not an empty list, when there are no rows.
	 */
	public ArrayList<HashMap<String, Object>> getTutorialHTMLMappings (String tutCode) {
		HashMap<String, Object> map = null;
		ArrayList<HashMap<String, Object>> al = null;

		String table = "tutorialtable";
		String[] columns = {"htmlcontent", "isemptyhtml", "sortoder", "tutorialrootcode" };
		String where = "tutorialrootcode" + " = ?";
		String[] whereargs = { tutCode };
		String orderby = "sortoder";
		Cursor c = database.query(table, columns, where, whereargs, null, null, orderby);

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

	/**
	 * Valid values of one type ordered by valueid; an empty list when none.
	 */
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

	/**
	 * Cached content for a URL with its update time and view id; an empty map when not cached. If
	 * several rows match, the last one read wins.
	 */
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

	/**
	 * News items of a profile by itemorder; itemorder is returned under sortOrder, the key
	 * inserthpNewsItems reads.
	 */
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
   * True when any of the event references already has a notification record; for two references
   * the clause is _eventRef = ? OR _eventRef = ?. After the check it purges records whose
   * _notifyTime is older than the cut-off, so a stale record still counts for this call.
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
    int delRows = database.delete("_attendanceNotificationRecord", "_notifyTime < ?", new String[]{String.valueOf(System.currentTimeMillis() - 2628000000L /*about one month*/)});
    Dbg.i("NOTIFY","Cleaned up " + delRows + " notify rows.");
    return ret;
  }
	
	/**
	 * True if the profile has any position whose beaconTouchpoint is 1; the loop only sets the
	 * flag, so one row is enough.
	 */
	public Boolean hasPositionActionBeacons(String pID) {
		Boolean res = false;
		String table = "positions";
		String where 			= "beaconTouchpoint = 1 AND profileid = ?";
		String[] whereargs = {pID};
		Cursor c = database.query(table, null, where, whereargs, null, null, null);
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
	
	/**
	 * True when a menu item of the profile has this menuRefCode; any error is logged and reported
	 * as false.
	 */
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

  /**
   * Stores a code through the codes replace and returns the row id.
   */
  public long insertAEKToastCode(String toCode) {
    aekToastCodeInsert.bindString(1, toCode);
    return aekToastCodeInsert.executeInsert();
	}

	/**
	 * Appends a profile's adverts in one transaction. The profile id comes from the argument,
	 * description prefers altText, order is parsed to a number and other missing keys become NULL.
	 * Any exception, such as an order that is not a number, is logged and the whole batch rolls
	 * back because success is only marked after the loop.
	 */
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

			for (int i = 0; i < advertsData.size(); i++) {
				currentItem = (HashMap<String, String>) advertsData.get(i);
				int fieldsLen = fields.length;
				// Positions follow the fields array, so each field's index plus one is its
				// placeholder in the advertsitems insert.
				for (int e = 0; e < fieldsLen; e++) {
					if ((fields[e]).equals("order")) {
						advertsItemInsert.bindLong(e + 1, Long.parseLong(currentItem.get(fields[e])));
					} else if (fields[e].equals("profileid")) {
						advertsItemInsert.bindString(e + 1, profileID);
					} else if (fields[e].equals("description")) {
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

  /**
   * Inserts alerts from their own ContentValues in one transaction; a null list does nothing.
   */
  public void insertAlerts(java.util.ArrayList<com.pelnobex.campusm.object.Alert> items) {
    if (items != null) {
      database.beginTransaction();
      for (com.pelnobex.campusm.object.Alert a : items) {
        database.insert("userAlerts", null, a.toContentValues());
      }
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }

  /**
   * Replaces check-in rows in one transaction. The four optional texts become empty strings when
   * null; the other strings are bound as given.
   */
  public void insertAttendanceCheckinItems(java.util.ArrayList<AttendanceCheckin> cis) {
    database.beginTransaction();

    for (AttendanceCheckin ci : cis) {
      attendanceCheckinInsert.bindLong(1, ci.getRefID());
      attendanceCheckinInsert.bindString(2, ci.getCheckInId());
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

  /**
   * Inserts a new row when the item has no id yet and returns the new row id; otherwise updates
   * the row with that _id and returns the number of rows changed, 0 or 1, rather than an id.
   */
  public long insertAttendanceQueueItem(com.pelnobex.campusm.object.queue.AttendanceQueueItem aqi) {
    if (aqi.getId() < 0) {
      return database.insert("uploadAttendance", null, aqi.toContentValues());
    } else {
      return database.update("uploadAttendance", aqi.toContentValues(), "_id = ?", new String[]{ "" + aqi.getId() });
    }
  }
  
  /**
   * Stores the ref row, then stamps its new row id into every check-in before writing them, so
   * getAttendanceRef can find them by that id. Check-ins stored under an earlier ref id are not
   * removed here; removeAttendanceCheckInRef deletes both.
   */
  public void insertAttendanceRef(AttendanceCheckinRef acr) {
    attendanceCheckinRefReplace.bindString(1, acr.getProfileID());
    attendanceCheckinRefReplace.bindLong(2, acr.getLastUpdate());
    long rowID = attendanceCheckinRefReplace.executeInsert();
    if (acr.getCheckins() != null && acr.getCheckins().size() > 0) {
      ArrayList<AttendanceCheckin> asArray = acr.getCheckins();
      for (AttendanceCheckin a : asArray) {
        a.setRefID(rowID);
      }

      insertAttendanceCheckinItems(asArray);
    }
  }

	/**
	 * Binds domain, title and logoUrl to viewid, url and redirect_domain in that order.
	 */
	public long insertAuthRedirctDomain(String domain, String title, String logoUrl) {
		authRedirectDomainInsert.bindString(1, domain);
		authRedirectDomainInsert.bindString(2, title);
		authRedirectDomainInsert.bindString(3, logoUrl);

		return authRedirectDomainInsert.executeInsert();
	}

	/**
	 * Binds its arguments to beaconUdid, beaconMajor, beaconMinor, _beaconID and profileId in
	 * declared order.
	 */
	public void insertBeaconID(String id, String udid, String major, String minor, String name) {
		beaconIdInsert.bindString(1, id);
		beaconIdInsert.bindString(2, udid);
		beaconIdInsert.bindString(3, major);
		beaconIdInsert.bindString(4, minor);
		beaconIdInsert.bindString(5, name);
    beaconIdInsert.executeInsert();
	}

  /**
   * Inserts items from toContentValuesWithoutRef in one transaction; any exception is logged and
   * rolls back the whole batch.
   */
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

	/**
	 * Fills every missing field of catmatData with an empty string, changing the caller's map,
	 * then inserts one category. A missing order therefore becomes empty and Long.parseLong
	 * throws.
	 */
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
    categoryInsert.bindString(8, catmatData.get("realTimeServiceName"));

		categoryInsert.executeInsert();

	}

	/**
	 * Appends a profile's current resources in one transaction; the profile id comes from the
	 * argument and missing keys become NULL.
	 */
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

	/**
	 * Appends a profile's feeds in one transaction; a missing or empty order takes the item's
	 * zero-based list index, so a third feed without an order gets 2.
	 */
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
   * Inserts each service in one transaction and always returns true.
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
   * Writes the whole in-memory full language pack in one transaction: each outer key is a language
   * id and each inner entry gives a uid and its text.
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

	/**
	 * Adds one insight record and returns its row id, or -1 when any of the four required values
	 * is null. The block locks the instance because clearBindings and the binds below share one
	 * statement.
	 */
	public long insertInsightRecord(String id,String enU,String iType,
			String age,String year, String ethnic, String religion,
			String gender, String disability, String pNum){
		synchronized(this){
			// gens record to hold key information about users like age gender and disabilities
			if(id == null || enU == null || iType == null || age == null){
				return -1;
			}
			// Bindings persist between executions, so without clearing, an optional value left out
			// now would keep the previous record's value instead of becoming NULL.
			insightRecordInsert.clearBindings();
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
	
	/**
	 * Binds defaultLang, code and name to languageid, uid and text.
	 */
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

	/**
	 * Appends latest resources of a profile in one transaction, storing missing keys as NULL.
	 */
	public void insertLatestResources(String profileid, ArrayList<Object> res){
		database.beginTransaction();
		for(int i=0;i<res.size();i++){
			HashMap<String, String> resLu = (HashMap<String, String>) res.get(i);
			String[] fields = {"profileid","desc","lastUpdated","id","type","url"};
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
	
	
	/**
	 * Binds lud, code, desc, dateFormat and imageUrl to profileid, keyindex, mapCode, locCode and
	 * lastupdated, the columns getCatsLUD filters on and returns.
	 */
	public void insertLocLud(String code, String desc, 
			String dateFormat, String imageUrl, String lud) {
		catLudReplace.bindString(1, lud);
		catLudReplace.bindString(2, code);
		catLudReplace.bindString(3, desc);
		catLudReplace.bindString(4, dateFormat);
		catLudReplace.bindString(5, imageUrl);
		catLudReplace.executeInsert();
	}

	/**
	 * Inserts one map; hideCampusMap counts as set when its text contains Y and is stored as 1,
	 * else 0, and getMaps returns it as the text 0 or 1. order must parse as a number.
	 */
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
		mapInsert.bindLong(10, Long.parseLong(map.get("order")));
		
		Long hideCampusMapVal = (long) 0;
		if(map.get("hideCampusMap") != null && map.get("hideCampusMap").contains("Y")){
			hideCampusMapVal = (long) 1;
		}
		mapInsert.bindLong(11, hideCampusMapVal);
		
		mapInsert.executeInsert();
		return;
	}
	
	/**
	 * Appends a profile's menu items in one transaction; order must parse as a number and missing
	 * other keys become NULL.
	 */
	public void insertMenuItems(String profileid, ArrayList<Object> items){
		database.beginTransaction();
		for(int i=0;i<items.size();i++){
			HashMap<String, String> item = (HashMap<String, String>) items.get(i);
			String[] fields = {"profileid","aekCode","desc","gridImg","img","locationCode","mapCode","code","menuRefCode","order","serviceAccessId","textColor",
					"menuType","startColor","midColor","endColor","direction","web2Data","tileStyle","excludeFromRecents","flowComponent",
					"excludeFromSearch","disablePersonalisationHideTile","personTileHiddenByDefault","productInstanceID"};
			for(int b=0;b<fields.length;b++){
				if(fields[b].equals("order")){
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
	
	/**
	 * Binds key and value to profileId and _key; Setting rows point back at the returned row id
	 * through _fkid.
	 */
	public long insertModuleSetting(String key, String value) {
		moduleSettingInsert.bindString(1, key);
		moduleSettingInsert.bindString(2,value);
		return moduleSettingInsert.executeInsert();
	}
	
	/**
	 * Binds userid, pageId and css to profileid, cssurl and csscontent.
	 */
	public void insertPGCSS(String userid, String pageId, String css) {
		pgCssInsert.bindString(1,userid);
		pgCssInsert.bindString(2,pageId);
		pgCssInsert.bindString(3,css);
		pgCssInsert.executeInsert();
	}
	
	/**
	 * Binds userid, pageId and content to profileid, itemNo and content.
	 */
	public void insertPGContent(String userid, String pageId, String content) {
		pgContentInsert.bindString(1,userid);
		pgContentInsert.bindString(2,pageId);
		pgContentInsert.bindString(3,content);	
		pgContentInsert.executeInsert();
	}

	/**
	 * Binds userid, os, device and version to profileid, deviceName, header and footer; a null
	 * device or version becomes an empty string.
	 */
	public void insertPGDev(String userid, String os, String device, String version) {
		if(version == null){ version = ""; }
		if(device == null){ device = ""; }
		pgDevInsert.bindString(1,userid);
		pgDevInsert.bindString(2,os);
		pgDevInsert.bindString(3,device);
		pgDevInsert.bindString(4,version);
		pgDevInsert.executeInsert();
	}
	
	/**
	 * Binds by position to the pgitems columns: userid to profileid, displayName to desc, id to
	 * itemNo, order to menuCode, nodeType to type, linkType to stylesheet, parentID to url,
	 * linkURI to parentItemNo, sticky to itemorder as a double, state to searchMenuCode and type
	 * to excludeFromSearch. Null strings become empty strings first.
	 */
	public void insertPGItem(String userid, String displayName, String id, String order,
			String nodeType, String linkType, String parentID, String linkURI, int sticky,
			String state, String type) {
		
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
		pgItemInsert.bindDouble(9,sticky);
		pgItemInsert.bindString(10,state);
		pgItemInsert.bindString(11,type);
		pgItemInsert.executeInsert();
	}
	

	/**
	 * Binds userid, url and script to profileid, jsurl and jscontent; a null script becomes empty.
	 */
	public void insertPGJS(String userid, String url, String script) {
		if(script == null){ script = ""; }
		pgJsInsert.bindString(1,userid);
		pgJsInsert.bindString(2,url);
		pgJsInsert.bindString(3,script);
		pgJsInsert.executeInsert();
	}
	
	/**
	 * Binds userid, pageId and jsCache to profileid, itemNo and jsurl.
	 */
	public void insertPGJSContent(String userid, String pageId, String jsCache) {
		pgContentJsInsert.bindString(1,userid);
		pgContentJsInsert.bindString(2,pageId);
		pgContentJsInsert.bindString(3,jsCache);	
		pgContentJsInsert.executeInsert();
	}
	
	
	
	/**
	 * Replaces all position actions and action locations, for every profile, with those given. The
	 * two deletes run before the transaction begins, so they stay committed even if the inserts
	 * fail. Each action also writes a location row from its nested position map, or from its
	 * locRef with no image when that map is absent.
	 */
	public void insertPositionAction(String profileid, ArrayList<HashMap<String,Object>> posActionObj){
		database.delete("positionAction", null, null);
		database.delete("positionActionLocation",null,null);
		database.beginTransaction();
		for(int i=0;i<posActionObj.size();i++){
			HashMap<String, Object> posAction = posActionObj.get(i);
			// Placeholder order; locRef lands in locref and positionCode in poscode, and missing
			// values become empty strings.
			String[] fields = {"profileid","locRef","image","url","description","displayDes","displayImg","positionCode"};
			String locRef = (String)posAction.get("locRef");
			for(int b=0;b<fields.length;b++){
				if(fields[b].equals("profileid"))
					positionActionInsert.bindString(b+1, profileid);
				else
					positionActionInsert.bindString(b+1, posAction.get(fields[b]) == null ? "" : (String)posAction.get(fields[b]));
			}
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
		
	
	/**
	 * Appends a profile's positions in one transaction. Missing fields become empty strings in the
	 * caller's maps, the beacon flags become 1 only for the text Y, showOnMap is 0 only for the
	 * text false, and any beacon ids are written to beaconID before the position row. order must
	 * parse as a number.
	 */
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
			// An absent showOnMap key stores 1, the same as any value other than false.
			if (  position.containsKey("showOnMap") ) {
				if ("false".equals(position.get("showOnMap")))
					positionInsert.bindLong(30, 0);
				else
					positionInsert.bindLong(30, 1);
			} else
				positionInsert.bindLong(30, 1);
			
			// Get the beacon IDs
			if  ( position.containsKey("beaconIds")) {
				// beaconIds may arrive as a single map holding beaconId or as a list of id
				// strings; both forms are turned into a list here.
				HashMap<String, Object> posObj = (HashMap<String, Object>) list.get(i);
				ArrayList<String> beaconIds = new ArrayList<String>();
				if ( posObj.get("beaconIds") instanceof HashMap<?, ?> )
					beaconIds.add((String)((HashMap<String, Object>) posObj.get("beaconIds")).get("beaconId"));
				else
					beaconIds = (ArrayList<String>) posObj.get("beaconIds");
			
				for ( int beaconIdCounter=0; beaconIdCounter<beaconIds.size(); beaconIdCounter++ ) {
					String beaconId = beaconIds.get(beaconIdCounter);
					// insertBeaconID uses the same handle, so these rows belong to the open
					// transaction.
					insertBeaconID(position.get("beaconUdid"),position.get("beaconMajor"),position.get("beaconMinor"),beaconId,profileid);
				}
			}
			
			positionInsert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Stores the address; a null email becomes empty and isNotRealAddress is stored as 1 or 0.
	 */
	public void insertProfileAddress(ProfileAddress profileAddress) {
		profileAddressInsert.bindString(1, profileAddress.getProfileid());
		profileAddressInsert.bindString(2, profileAddress.getPropertyid());
		profileAddressInsert.bindString(3, profileAddress.getUser_server_email() == null ? "" : profileAddress.getUser_server_email());
		profileAddressInsert.bindString(4, profileAddress.getAddress());
		profileAddressInsert.bindString(5, profileAddress.getPostcode());
		profileAddressInsert.bindLong(6, profileAddress.isNotRealAddress() ? 1 : 0);
		profileAddressInsert.bindString(7, profileAddress.getPropertyCategory());
		long r = profileAddressInsert.executeInsert();
		Dbg.i("DATAHELPER", "row inserted into "+r+"with profileID "+profileAddress.getProfileid());
	}
	
	/**
	 * Same insert-or-update rule as insertAttendanceQueueItem, for the general upload queue.
	 */
	public long insertQueueItem(QueueItem item) {
		long ret;
		if (item.getId() <0) {
			ret = database.insert("uploadQueue", null, item.toContentValues());
		}
		else {
			ret = database.update("uploadQueue", item.toContentValues(), "_id = ?", new String[]{"" + item.getId()});
		}
		return ret;
	}

	/**
	 * Writes categories with their entries, options and personal details in one transaction,
	 * passing each parent's new row id down as the child's foreign key. Row ids are narrowed to
	 * int, and a failed insert's -1 would be passed down as that key. A null list does nothing.
	 */
	public void insertReportCategories(ArrayList<ReportItCategory> categories) {
		if (categories != null) {
			database.beginTransaction();
			for (ReportItCategory cat : categories) {
				ContentValues catCv = cat.toContentValues();
				long catInsert = database.insert("reportItCategory", null, catCv);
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
	
	/**
	 * Binds by position to the rsscache columns: profileid to feedcode, title to feedurl, order to
	 * itemorder, url to title, type to thumbnail, mapCode to pubDate, locString to category,
	 * locType to itemurl, imgUrl to lud and description to description. A null order throws when
	 * unboxed.
	 */
	public void insertRssItem(String profileid,String title,Integer order,String url,
			String type,String mapCode,String locString,String locType,String imgUrl,String description){
		
		rssCacheReplace.bindString(1, profileid);
		rssCacheReplace.bindString(2, title);
		rssCacheReplace.bindDouble(3, order);
		rssCacheReplace.bindString(4, url);
		rssCacheReplace.bindString(5, type);
		rssCacheReplace.bindString(6, mapCode);
		rssCacheReplace.bindString(7, locString);
		rssCacheReplace.bindString(8, locType);
		rssCacheReplace.bindString(9, imgUrl);
		rssCacheReplace.bindString(10, description);
		rssCacheReplace.executeInsert();
	}
	
	/**
	 * Saves a search term so it becomes the newest in getSearchHistory: any existing copy is
	 * removed and a new row is added, which sorts first under _id DESC. Null or empty terms are
	 * ignored, and an empty menu code is stored as NULL so the IS NULL test in
	 * removeSearchTermIfExists finds it again.
	 */
	public void insertSearchHistory(String searchTerm, String profileId,String menuCode){
		if(searchTerm == null) return;
		if(searchTerm.equals("")) return;
		if(menuCode != null && menuCode.equals("")) menuCode = null;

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

	/**
	 * Binds each field by index to the startupData replace, storing missing keys as NULL, so the
	 * fields array must follow that statement's column order. A null map does nothing.
	 */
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
		
		for(int i=0;i<fields.length;i++){
			if(data.get(fields[i]) == null)
				startupDataInsert.bindNull(i+1);
			else
				startupDataInsert.bindString(i+1, data.get(fields[i]));
			
		}
		startupDataInsert.executeInsert();
	}
	
	/**
	 * Writes the flows in one transaction and then their strings and services in two further
	 * transactions, so a failure in a later step leaves the flows already committed. Always
	 * returns true.
	 */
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
		insertFlowStrings(fStrings);
		insertFlowServices(fServices);
		return true;
	}
	
	/**
	 * Synchronized with deleteTutorialDataByTutorialRootPGCode; seen is stored as 1 or 0.
	 */
	public synchronized void insertTutorial(String tutRef, boolean seen,
			int language, String ludTime) {
		deleteStatement.bindString(1, tutRef);
		deleteStatement.bindLong(2, seen ? 1 : 0);
		deleteStatement.bindLong(3, language);
		deleteStatement.bindString(4, ludTime);
		deleteStatement.executeInsert();
	}
	
	/**
	 * Binds profileid, menuCode, descValue and value to content, valuecode, valueid and valuetype,
	 * so getValidValueByType finds rows by the value argument.
	 */
	public void insertValidValue(String profileid, String menuCode, String descValue, String value) {
		statement26.bindString(1, profileid);
		statement26.bindString(2, menuCode);
		statement26.bindString(3, descValue);
		statement26.bindString(4, value);
		statement26.executeInsert();
	}
	
	/**
	 * Appends every suggestion for one profile and menu code in one transaction.
	 */
	public void insertWSSearchSuggestions(String profileid, String menuCode,ArrayList<String> suggestions){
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

	/**
	 * Binds reference, jsonData, lud and profileid to url, content, lastupdated and viewid, so
	 * removeViewId removes entries by the profileid given here.
	 */
	public long insertWebCache (String reference, String jsonData,
			String lud, String profileid) {
		statement1.bindString(1, reference);
		statement1.bindString(2, jsonData);
		statement1.bindString(3, lud);
		statement1.bindString(4, profileid);
		return(statement1.executeInsert());
	}
	
	

	//===============================================================================================<hpNewsItems>
	public void inserthpNewsItems(String profileid, ArrayList<Object> items) {
		database.beginTransaction();

		for(int i=0; i<items.size();i++) {

			HashMap<String, String> hpnews = (HashMap<String, String>) items.get(i);
			String[] values = new String[]{"profileid","dateTimeUpdated", "message", "newsId", "sortOrder", "rssLink"};
			for(int j=0; j< values.length; j++) {
				if(values[j].equals("sortOrder"))
					hpNewsInsertStatement.bindLong((j + 1), Long.parseLong(hpnews.get(values[j])));
				else if(values[j].equals("profileid"))
					hpNewsInsertStatement.bindString((j + 1), profileid);
				else {
					if(hpnews.get(values[j])==null)
						hpNewsInsertStatement.bindNull((j+1));
					else
						hpNewsInsertStatement.bindString((j+1), hpnews.get(values[j]));
				}
			}
			
			hpNewsInsertStatement.executeInsert();

		}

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
	 * Renumbers the application's in-memory feed list from 1 in its current order, changing those
	 * maps in place, then rewrites the profile's feed rows from it; three feeds get orders 1, 2
	 * and 3.
	 */
	public void reorderFeeds(String feedcode, int pos, String profileid) {
		ArrayList<Object> feeds =  ((cmApp)appContext.getApplicationContext()).feeds;
		ArrayList<Object> newfeeds = new ArrayList<Object>();
		for (int i=0; i<feeds.size(); i++) {
			HashMap<String, String> feed = (HashMap<String, String>)feeds.get(i);
			feed.put("order",""+(i+1));
			Dbg.e("NEWSLIST", (i+1)+": "+feed.get("desc")+", "+feed.get("order"));
			newfeeds.add(feed);
		}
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
	
	/**
	 * Records that an event was notified at time and reports whether a row id above 0 came back.
	 */
	public boolean setNotifiedEventRef(String eventRef, long time) {
		long row=-1;
		ContentValues cv = new ContentValues();
		cv.put("_eventRef", eventRef);
		cv.put("_notifyTime", time);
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

	/**
	 * A null list deletes every alert; otherwise each alert's rows are deleted by code within one
	 * transaction.
	 */
	public void removeAlerts(ArrayList<Alert>alerts) {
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
	
	/**
	 * Deletes all check-ins under a ref row id and returns how many went.
	 */
	public int removeAttendanceCheckinItems(long refID) {		
		String q = "_refID = ?";
		String[] args = new String[] { String.valueOf(refID)};
		return database.delete("attendanceCheckin", q, args);
	}
	
	/**
	 * Needs the ref row first to learn its id; the ref is deleted and then its check-ins. Nothing
	 * happens when the profile has no ref.
	 */
	public void removeAttendanceCheckInRef(String profileId) {
		AttendanceCheckinRef ref = getAttendanceRef(profileId);
		if(ref !=null) {
			String q = "_profileID = ?";
			String[] args = new String[] { profileId};
			database.delete("attendanceCheckinRef", q, args);
			removeAttendanceCheckinItems(ref.getId());	
		}
		
	}
	/**
	 * Removes the web-cache and redirect-domain rows that belong to a view id.
	 */
	public void removeViewId(String viewId) {
		database.delete("webCache", "viewid = ?", new String[] {viewId});
		database.delete("auth_redirect_domain", "viewid = ?", new String[] {viewId});
	}

	public void removeProfileAddress(String profileId) {
		String q = "profileId=?";
		String[] args = new String[] { profileId };
		database.delete("profileAddress", q, args);
	}

	/**
	 * Inserts the preference when the profile has none, else updates it, and returns whether a row
	 * was written. Synchronized so two calls on one instance cannot both see no row and both
	 * insert.
	 */
	public synchronized boolean setAutoCheckInPreference(AttendanceAutoCheckInPreference pref) {
		boolean ret = false;
		if(getAttendanceAutoCheckInPreference(pref.getProfileId()) == null) {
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
	
	/**
	 * Keeps one sighting per beacon: deletes the old row when getLastTimeBeaconSeen finds one,
	 * then inserts the new time with major and minor stored as ints, so 0042 is stored as 42.
	 * Values that fail to parse are stored as 0 from the point where parsing failed. The delete
	 * and insert are separate statements, not one transaction.
	 */
	public boolean submitLastSeenBeacon(String udid, String major, String minor, long ts) {
		boolean ret = false;
		if(getLastTimeBeaconSeen(udid, major, minor) != -1L) {
			//always delete old records of a single beacon so only the latest sighting is kept
			String q = "beaconUdid = ? AND beaconMajor = ? AND beaconMinor = ?";
			String[] args = new String[] { udid, String.valueOf(major), String.valueOf(minor)};
			database.delete("beaconLastSeen", q, args);
		}
		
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
	 * Updates each alert's row by code in one transaction; an exception is printed and the whole
	 * batch rolls back. A null list does nothing.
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
	
	/**
	 * Delegates with term as the search text, no map code and no showOnMap filter.
	 */
	public ArrayList<Object> searchPositionByProfileId(String profileId, String term) {
		return searchPositionByProfileId(term, profileId, null, false);
	}
	
	/**
	 * A NULL menu code needs IS NULL, because = never matches NULL; returns true when any row was
	 * removed.
	 */
	public boolean removeSearchTermIfExists(String term,String profileId,String menuCode) {
		String q = "searchTerm = ? AND profileId = ? AND menuCode = ?";
		String[] args = new String[] {term,profileId,menuCode};
		if(menuCode == null) {
			q = "searchTerm = ? AND profileId = ? AND menuCode IS NULL";
			args = new String[] {term,profileId};
		}
		return database.delete("searchSuggestions", q, args) > 0;
	}
	
	/**
	 * Positions of one map and location code by itemorder. v3 adds showOnMap = 1, and a search
	 * text adds a LIKE test on eleven columns. The argument array is rebuilt to follow the
	 * placeholders: map code, location code, profile, 1 and eleven patterns when both apply. The
	 * search text is not sanitised, so LIKE wildcards in it take effect.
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
			String like = "%" + search + "%";
			where += " AND ((desc like ?) OR (locCatDesc like ?) OR (note like ?) OR (postCode like ?) OR (county like ?) OR (town like ?) OR (district like ?) OR (streetName like ?) OR (houseName like ?) OR (flat like ?) OR (locRef like ?))";
			if(v3)
				args = new String[] {mapCode, theLocCode, profileId, "1", like, like, like, like, like, like, like, like, like, like, like};
			else
				args = new String[] {mapCode, theLocCode, profileId, like, like, like, like, like, like, like, like, like, like, like};
		}

		String[] fields = {"posCode","desc","note","img","mapCode","locCatDesc","locCode","locRef","latitude","longitude","itemorder","houseName","houseNo","flat","streetName","town","district","county","postCode", "imgIcon","showOnMap"};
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
	
	/**
	 * Copies only the note of each given map onto the profile's positions with the same locRef, in
	 * one transaction; maps without a locRef are skipped.
	 */
	public void updateNotesOnLocs(ArrayList<Object> theLocs, String profileid) {
		database.beginTransaction();
		for(int i=0; i<theLocs.size();i++) {
			HashMap<String, String> theNote = (HashMap <String, String>) theLocs.get(i);
	
				ContentValues cv = new ContentValues();
		    	cv.put("note", theNote.get("note"));
	    		if(theNote.get("locRef")!=null && theNote.get("locRef").length()>0) {
    				String where = "profileid = ? and locRef=?";
    				database.update("positions",cv,where, new String[] {profileid,theNote.get("locRef")});
	    		}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Deletes menu items with this reference code, in every profile when profileId is null, and
	 * returns the count.
	 */
	public int removeMenuItems(String ref,String profileId) {
		
		String q = "menuRefCode = ?";
		String[] args =  new String[] { ref };

		if (profileId != null) {
			args =  new String[] { ref, profileId };
			q = "menuRefCode = ? and profileid = ?";
		}

		return database.delete("menuitems", q, args);
	}

	/**
	 * Updates each service by serviceId in one transaction and always returns true.
	 */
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
	 * Updates flows by flowId in one transaction, then each flow's services in their own
	 * transactions; flow strings are not rewritten.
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

	/**
	 * Clears every shared preference whose key contains promptfor_, then deletes all flows,
	 * services, strings and schools in one transaction. The preference change is written with
	 * apply, so it may reach disk after the tables are cleared.
	 */
	public boolean removeStartupFlows() {
		//clear the stored prompt flags before wiping the flow tables
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(appContext).getAll().entrySet()) {
			if(entry.getKey().contains("promptfor_")) {
				editor.remove(entry.getKey());
			}
		}

		editor.apply();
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

	/**
	 * Writes the same fixed early timestamp into a profile's update-time columns, so each section
	 * reads as older than any later stored time. With resetPositionurls, mapsLastUpdated,
	 * locationsLastUpdated, pocketGuideLastUpdated and resourcesLastUpdated are instead moved one
	 * hour earlier than their stored value, or set to the early timestamp when the startup map
	 * lacks that key.
	 */
	public void resetLUDForProfile(String profileId, boolean resetPositionurls) {
		//reset last update dates so the next startup polls everything again
		HashMap<String,String> startupData  = getStartupData(profileId);

		ContentValues cv = new ContentValues();
		cv.put("menuLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("rssLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("advertsLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("servicesLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("coloursLastUpdated", "2000-01-01T00:00:00+00:00");
		cv.put("webUILastUpdated", "2000-01-01T00:00:00+00:00");
		// The key's case differs from the webUIToolBarLastUpdated column, but SQLite column names
		// are not case-sensitive, so this updates that column.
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
		if(resetPositionurls) {
			if(startupData.containsKey("mapsLastUpdated")) {
				// A stored time of 10:00 becomes 09:00, written back in the service string format.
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
		database.update("startupData", cv,"profileid = ?",new String[]{profileId});

	}

  /**
   * Maps of a profile by itemorder, or only the one whose code equals groups when that is given;
   * itemorder comes back under order and hidecampusmap as the text of its number.
   */
  public ArrayList<Object> getMaps(String profileid,String groups){
    ArrayList<Object> arl = new ArrayList<Object>();
    Cursor cursor;
    String[] whereArgs = new String[] { profileid };
    String whereClause = "profileid = ?";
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
        row.put("order", cursor.getString(8));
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

    // After sanitising, a null or all-symbol term is empty and arrives here as %%, which matches
    // every row whose desc is not NULL.
    if(searchTerm != null){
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

    // As in getPGItemsFromItemNo, a null or all-symbol term arrives here as %%, so rows with a
    // NULL desc are left out.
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
    String whereClause = null;
    String[] whereArgs = null;
    if(componentName != null && profileId != null){
      whereClause = "profileId = ? AND nativeComponent = ?";
      whereArgs = new String[]{profileId,componentName};
    }else if (profileId != null){
      whereClause = "profileId = ?";
      whereArgs = new String[]{profileId};
    }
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

    if(mapCode != null && !mapCode.equals("")){
      if(showOnMap){
        whereClause = "profileid = ?" + " AND showOnMap = ?" + " AND mapCode = ?" + " AND ((desc like ?)" + " OR (locCatDesc like ?)" + " OR (note like ?)" + " OR (postCode like ?)" + " OR (county like ?)" + " OR (town like ?)" + " OR (district like ?)" + " OR (streetName like ?)" + " OR (houseName like ?)"
        		+ " OR (flat like ?)" + " OR (locRef like ?))";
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
      // A fresh cursor sits before the first row, so moveToNext in the loop condition visits every
      // row, the first included.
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
    if(cursor.getCount() > 0){
      //there is only ever 1
      cursor.moveToFirst();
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
  /**
   * Fills the placeholders from a calendar item: class name from desc1, times from its start and
   * end dates, place from its first address line. Unlike the queue-item version, the place comes
   * from the item itself rather than from a position lookup.
   */
  public static String getATMString(String sDefaultString, CalendarItem calendarItem, cmApp app){
    String sATMString = getDatabaseString(sDefaultString);
    if(sATMString != null && calendarItem != null){
      // className
      if(sATMString.contains("{className}")){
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
   * Map version of the calendar-item fill; start and end must be millisecond numbers held as text,
   * or parseLong throws.
   */
  public static String getATMString(String sDefaultString, HashMap<String,String> hashmapCalendarItem, cmApp app){
    String sATMString = getDatabaseString(sDefaultString);
    if(sATMString != null && hashmapCalendarItem != null){
      // className
      if(sATMString.contains("{className}")){
        sATMString = sATMString.replace("{className}", hashmapCalendarItem.get("desc1"));
      }
      // start time
      if(sATMString.contains("{startTime}")){
        // cast back to a date object
        Date dateStart = new Date(Long.parseLong(hashmapCalendarItem.get("start")));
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
  /**
   * Passes -1 so no single category is selected.
   */
  public ArrayList<ReportItCategory> getReportCategories(String profileid){
    return getReportCategories(-1, profileid);
  }

  public ArrayList<Object> getPGItemsFromMenuCode(String menuCode, String profileId){
    return getPGItemsFromMenuCode(menuCode, profileId, null);
  }

  /**
   * Like getLocFromPosCode(posCode, profileid) but restricted to one map code in both the posCode
   * lookup and the locRef fallback; the fallback map lacks imgIcon.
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
   * The posCode lookup also requires the location code, while the locRef fallback drops it and
   * matches on profile and map code only; the fallback map lacks imgIcon.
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
