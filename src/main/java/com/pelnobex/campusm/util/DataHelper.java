package com.pelnobex.campusm.util;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Holds the table names, column names and status strings for the app's SQLCipher database, plus
 * per-instance fields for a database handle and compiled statements. The public constants are
 * compile-time strings, so other classes may inline their values; changing a value can leave those
 * classes using the old text until they are recompiled.
 */
public class DataHelper  {

    /**
     * These brace-wrapped tokens are placeholder keys, distinct from the column names below. Any
     * text that uses them must contain the exact token, braces included, for a match to succeed.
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
     */
    private static Context appContext;

    private static CampusDataDbHelper dbHelper;

    /**
     * This is the SQLCipher database class, not the platform's android.database.sqlite one.
     * Objects from the two libraries cannot be mixed.
     */
    private SQLiteDatabase database;

    // Compiled SQL statements
    private SQLiteStatement firstStatement;
    /**
     * Each compiled statement belongs to the database it was compiled against. It must not be used
     * after that database is closed.
     */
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
     * Table and column names are matched by the database as written. Renaming a value here without
     * migrating the stored schema would make queries against existing data fail.
     */
    public static final String CALENDARITEMSTABLE_NAME = "calendaritems";

    public static final String TABLE_FLOWSERVICES = "flowServices";
    public static final String TABLE_FLOWSTRINGS = "flowStrings";
    public static final String TABLE_FLOWSCHOOL = "flowSchool";

    public static final String TABLE_ALERTS = "userAlerts";
    public static final String TABLE_TILE_COMPONENTS = "tilecomponents";
    public static final String TABLE_SUGGESTIONS = "searchSuggestions";
    public static final String TABLE_STARTUPFLOWS = "startupFlows";
    /**
     * Uses the underscore prefix that most columns here share. Several names below drop it, so
     * always check the exact value before reusing a name.
     */
    public static final String COLUMN_ORIGINAL_DATE = "_origdate";

    public static final String TABLE_SETTING = "Setting";
    /**
     * Same value as COLUMN_MODULE_SETTING_KEY. Both constants name a "_key" column, one in each
     * settings table.
     */
    public static final String COLUMN_SETTING_KEY = "_key";
    /**
     * Same value as COLUMN_VALUE, so either constant matches this column.
     */
    public static final String COLUMN_SETTING_VALUE = "_value";

    /**
     * Status values stored as text rather than column names. Comparisons against them are exact
     * and case-sensitive.
     */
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
    /**
     * The constant says UUID, but the stored column name is "beaconUdid". Queries must use the
     * value as it stands.
     */
    public static final String COLUMN_BEACON_UUID = "beaconUdid";
    public static final String COLUMN_BEACON_LAST_SEEN = "_lastSeen";
    public static final String TABLE_BEACON_LAST_SEEN = "beaconLastSeen";
    /**
     * Same value as COLUMN_UPBEACON_BEACONID ("_beaconID"). The two constants can be used
     * interchangeably in SQL.
     */
    public static final String COLUMN_BEANCON_ID = "_beaconID";
    public static final String TABLE_BEANCON_ID_TABLE = "beaconID";
    public static final String COLUMN_HTTPUSERNAME = "httpUsername";
    public static final String COLUMN_USER_SERVER_EMAIL = "email";
    /**
     * Holds a credential column name only. The value stored in this column is a secret.
     */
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
	/**
	 * A separate table from TABLE_SETTING, even though both tables use a "_key" column.
	 */
	public static final String TABLE_MODULESETTING = "ModuleSetting";
	public static final String COLUMN_MODULE_SETTING_KEY = "_key";
	public static final String COLUMN_FK_SETTING = "_fkid";

    /**
     * Most tables here use "_id" as their id column. That is the name Android cursor adapters
     * expect.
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
	 * Despite the comment above, these are columns of the upload attendance table; no beacon table
	 * is named here.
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
     * Same value as COLUMN_ADDRESS_TABLE_PROFILE_ID ("profileId"). This differs from
     * COLUMN_UPBEACON_PROFILE_ID, which is "_profileId" with an underscore.
     */
    public static final String COLUMN_PROFILE_ID = "profileId";
    public static final String COLUMN_ISON = "isOn";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_TERM = "searchTerm";
    /**
     * Same value as COLUMN_SETTING_VALUE.
     */
    public static final String COLUMN_VALUE = "_value";
    public static final String COLUMN_MESSAGE = "_message";
    public static final String COLUMN_MANDATORY = "_mandatory";
    public static final String COLUMN_LINK = "_link";
    public static final String COLUMN_TYPE = "_type";
    public static final String COLUMN_ENTRYID = "_entryId";
    public static final String COLUMN_ENTRY = "_entry";
    public static final String COLUMN_IDENTIFIER = "_identifier";
    public static final String COLUMN_ADDRESS_TABLE_ADDRESS = "address";
    /**
     * Equal to COLUMN_PROFILE_ID, so queries on the profile address table can use either constant.
     */
    public static final String COLUMN_ADDRESS_TABLE_PROFILE_ID = "profileId";
    public static final String COLUMN_REQUIREEMAIL = "requireEmail";
    public static final String COLUMN_REQUIREPOSTCODE = "requirePostcode";
    public static final String COLUMN_REQUIREADDRESS = "requireAddress";
    public static final String COLUMN_NO_ADDRESS = "noAddress";
    public static final String COLUMN_PROPERTYCATEGORY = "propertycategory";
    public static final String COLUMN_PROPERTY_ID = "propertyId";
    public static final String COLUMN_MENUDESCRIPTION = "menuDescription";
    public static final String COLUMN_SORTORDER = "sortOrder";

    /**
     * Differs from COLUMN_ADDRESS_TABLE_ADDRESS ("address") only by the underscore. Mixing the two
     * up targets the wrong column name.
     */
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
     * A reference column pointing at attendance check-in rows. The name carries no "FK" text; only
     * the constant's name does.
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

    /**
     * This table name starts with an underscore, unlike the other table names in this class.
     */
    public static final String TABLE_ATTENDANCE_NOTIFICATION = "_attendanceNotificationRecord";

    /**
     * Sync state values. PENDNG_ABSENCE is spelled this way as a constant name only; its stored
     * value is "pendingAbsence".
     */
    public static final String PENDING = "pending";
    public static final String SYNCING = "syncing";
    public static final String SYNCED = "synced";
    public static final String WAITING = "waiting";
    public static final String NONE = "none";
    public static final String PENDNG_ABSENCE = "pendingAbsence";
    public static final String COLUMN_ACTION =  "_action";

    /**
     * The attendance v2 tables use snake_case names, unlike the camelCase tables above.
     */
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
    /**
     * The constant name reads MODUEL, but the stored value is spelled "moduleSettingsLastUpdated".
     */
    public static final String COLUMN_MODUEL_SETTING_LAST_UPDATE = "moduleSettingsLastUpdated";

    public static final String COLUMN_ATTENDANCE_EVENT_REFERENCE = "eventReference";

    // Person config columns
    public static final String COLUMN_PERSON_CONFIG_JSON = "personConfigJson";

    public static final String COLUMN_ATTENDANCE_POSITION_ID = "positionId";
    public static final String COLUMN_ATTENDANCE_POSITION_DESCRIPTION = "positionDescription";
    public static final String COLUMN_ATTENDANCE_EVENT_START_DATE = "eventStartDate";
    public static final String COLUMN_ATTENDANCE_EVENT_END_DATE = "eventEndDate";

    /**
     * Unprefixed "personId", distinct from COLUMN_UPBEACON_PERSON_ID ("_personId").
     */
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
     * Underscored names used by the check-in records. "_profileID" ends in capital ID, unlike
     * "_profileId" above, and so names a different column.
     */
    public static final String COLUMN_ATTENDANCE_CHECKIN_RFE_LAST_UPDATE = "_lastUpdate";
    public static final String COLUMN_ATTENDANCE_CHECKIN_RFE_PROFILEID = "_profileID";

}
