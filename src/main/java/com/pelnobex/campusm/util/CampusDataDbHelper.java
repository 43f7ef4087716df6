/*
 * Creates, upgrades and re-checks the schema of the SQLCipher database "cmdata.db", which holds
 * the app's cached content, menus, maps, calendar and attendance data. The platform helper calls
 * onCreate for a new file and onUpgrade when the stored version is below 53, then onOpen on every
 * open. onUpgrade walks the stored version forward through blocks keyed on oldV, and both onCreate
 * and onUpgrade reuse the same private table builders. getTableColumns and containsColumn let the
 * upgrade blocks test for a column before adding it, so steps that may already have run elsewhere
 * are skipped.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.pelnobex.campusm.Dbg;

import java.io.IOException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Package-private and final, so only code in this package can build it and no subclass can change
 * the create, open or upgrade hooks.
 */
final class CampusDataDbHelper extends SQLiteOpenHelper {
    /**
     * Kept so that onUpgrade can reach DataHelper.encrypt and the default SharedPreferences after
     * construction.
     */
    Context context;

    CampusDataDbHelper(Context context) {
        // Schema version 53. Raising this number makes the next open call onUpgrade with the
        // stored version as oldV. Every schema change therefore needs both a matching step in
        // onUpgrade and the final shape in onCreate.
        super(context, "cmdata.db", null, 53);
        this.context = context;
        // SQLCipher needs its native libraries loaded before any database is opened. The super
        // call only records the name and version and does not open the file, so loading here still
        // comes before the first getWritableDatabase or getReadableDatabase.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Builds the full current schema in one pass. Each table here must already include every
     * column that the onUpgrade blocks add, because a new install never runs onUpgrade. The
     * statements are passed in groups to CodeHelpers.execAll. The few statements wrapped in try
     * blocks log their failure through Dbg.e and let creation go on.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Cache tables whose TEXT primary keys (url, code) keep one row per key, while maps and
        // categories use INTEGER PRIMARY KEY, which SQLite treats as the rowid.
        CodeHelpers.execAll(db,
                "CREATE TABLE webCache(url TEXT PRIMARY KEY, content TEXT, lastupdated TEXT, viewid TEXT)",
                "CREATE TABLE codes(code TEXT PRIMARY KEY)",
                "CREATE TABLE maps(id INTEGER PRIMARY KEY, profileid TEXT, code TEXT, desc TEXT, img TEXT, itemorder INT, brLat TEXT, brLong TEXT, tlLat TEXT, tlLong TEXT, upd TEXT, hidecampusmap TEXT)",
                "CREATE TABLE categories(id INTEGER PRIMARY KEY, profileid TEXT, code TEXT, mapCode TEXT, desc TEXT, img TEXT,itemorder INT,  realTimeData TEXT, realTimeServiceName TEXT)");

        // positions has no primary key, so duplicate rows are possible. Its showOnMap column
        // defaults to 1 when an insert leaves it out.
        CodeHelpers.execAll(db,
                "CREATE TABLE catlud(keyindex TXT PRIMARY KEY, profileid TEXT, mapCode TEXT, locCode TEXT, lastupdated TEXT)",
                "CREATE TABLE positions(profileid TEXT, county TEXT, desc TEXT, district TEXT, flat TEXT, houseName TEXT, houseNo TEXT, img TEXT, latitude TEXT, locCatDesc TEXT, locCode TEXT, locRef TEXT, longitude TEXT, mapCode TEXT, note TEXT, itemorder INT, posCode TEXT, postCode TEXT, streetname TEXT, town TEXT, imgIcon TEXT, beaconUdid TEXT, beaconMajor TEXT, beaconMinor TEXT, beaconAttendance INTEGER, beaconWebservice INTEGER, beaconWebserviceFrequency TEXT, beaconTouchpoint INTEGER, beaconTouchpointFrequency TEXT, showOnMap INTEGER DEFAULT 1)",
                "CREATE TABLE pgitems(id INTEGER PRIMARY KEY, profileid TEXT, desc TEXT, itemNo TEXT, menuCode TEXT, type TEXT, stylesheet TEXT, url TEXT, parentItemNo TEXT, itemorder INT, searchMenuCode TEXT, excludeFromSearch TEXT)",
                "CREATE TABLE pgcontent(id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, content TEXT)");

        CodeHelpers.execAll(db,
                "CREATE TABLE pgsearchcontent(id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, content TEXT)",
                "CREATE TABLE pgcss(id INTEGER PRIMARY KEY, profileid TEXT, cssurl TEXT, csscontent TEXT)",
                "CREATE TABLE pgdev(id INTEGER PRIMARY KEY, profileid TEXT, deviceName TEXT, header TEXT, footer TEXT)",
                "CREATE TABLE rsscache(feedcode TEXT, feedurl TEXT, itemorder INT, title TEXT, thumbnail TEXT, pubDate TEXT, category TEXT, itemurl TEXT, lud TEXT, description TEXT)"
        );

        // startupData keeps one row per profileid and stores the many last-updated markers and
        // theme values that later upgrade steps add as columns one at a time.
        CodeHelpers.execAll(db,
                "CREATE TABLE startupData(profileid TEXT PRIMARY KEY, menuLastUpdated TEXT, hpNewsLastUpdated TEXT, advertsLastUpdated TEXT, webUILastUpdated TEXT, webHost TEXT, aboutMenu TEXT, mapsLastUpdated TEXT, latestMapsLastUpdated TEXT, locationsLastUpdated TEXT, latestLocationsLastUpdated TEXT, pocketGuideLastUpdated TEXT, latestPocketGuideLastUpdated TEXT, webUIToolBarLastUpdated TEXT, rssLastUpdated TEXT, currentResourcesLastUpdated TEXT, resourcesLastUpdated TEXT, v3BGroundImage TEXT, v3BGroundImageLastUpdated TEXT, v3GridImage TEXT, v3GridImageLastUpdated TEXT, v3ListImage TEXT, v3ListImageLastUpdated TEXT, v3HeaderImage TEXT,v3HeaderImageLastUpdated TEXT, v3HeaderLogoImage TEXT, v3HeaderLogoImageLastUpdated TEXT, servicesLastUpdated TEXT, notificationLastUpdated TEXT, coloursLastUpdated TEXT, hpiImage TEXT, hpiLastUpdated TEXT, spiImage TEXT, spiLastUpdated TEXT, hmpiImage TEXT, hmpiLastUpdated TEXT, receiveAlerts TEXT, receiveAlertsMessage TEXT, headerBackgroundStartColor TEXT, headerBackgroundMidColor TEXT, headerBackgroundEndColor TEXT, headerBackgroundDirection TEXT, headerBannerSepColor TEXT, feedIndicatorColor TEXT, tileSepColor TEXT, alertCountTextColor TEXT, menuButtonStartColor TEXT, menuButtonMidColor TEXT, menuButtonEndColor TEXT, menuButtonDirection TEXT, backImage TEXT, recentsImage TEXT, headerLogoImage TEXT, headerTextColor TEXT, menuButtonTextColor TEXT, subHeaderStartColor TEXT, subHeaderMidColor TEXT, subHeaderEndColor TEXT, subHeaderDirection TEXT, subHeaderTextColor TEXT, searchImage TEXT, adRotate TEXT, adRandom TEXT, adRssDuration TEXT, positionActionLastUpdated TEXT,web2DataLastUpdated TEXT, web2ProfileDataLastUpdated TEXT, web2Data TEXT, tileStyle TEXT, profileWeb2Data TEXT, profileTileStyle TEXT, searchSuggestionsLastUpdated TEXT, homepageCodeLastUpdated TEXT,favouritesLastUpdated TEXT,lastFavouritesUpdateDate TEXT ,doNotRunNonAppQR TEXT,doNotRunNonAppQRMsg TEXT,distanceSetting TEXT,isPushTTCheckin TEXT,attendanceAutoDefault TEXT,attendanceAutoVisible TEXT,attendanceAutoFlush TEXT,attendanceHistoryVisible TEXT,moduleSettingsLastUpdated TEXT,personalisationEnabled TEXT,personConfigJson TEXT,personalisationLastUpdated TEXT,rolesLoadFailed TEXT,defaultMapCode TEXT,showBlendedViewInCalendar TEXT,iosColor TEXT,iBeaconTouchpointsEnabled TEXT)",
                "CREATE TABLE menuitems(id INTEGER PRIMARY KEY, profileid TEXT, aekCode TEXT, desc TEXT, gridImg TEXT, img TEXT, locationCode TEXT, mapCode TEXT, code TEXT, menuRefCode TEXT, itemorder INT, serviceAccessId TEXT, textColor TEXT, menuType TEXT, startColor TEXT, midColor TEXT, endColor TEXT, direction TEXT, web2Data TEXT, tileStyle TEXT, excludeFromRecents TEXT,flowComponent TEXT NULL,excludeFromSearch TEXT, disablePersonalisationHideTile TEXT, personTileHiddenByDefault TEXT, productInstanceID TEXT)",
                "CREATE TABLE hpnewsitems(id INTEGER PRIMARY KEY, profileid TEXT, dateTimeUpdated TEXT, message TEXT, newsId TEXT, itemorder INT, rssLink TEXT)",
                "CREATE TABLE advertsitems(id INTEGER PRIMARY KEY, profileid TEXT, advertCode TEXT, description TEXT, advertURL TEXT, imageURL TEXT, pocketGuide TEXT, displayDuration TEXT, menuRefCode TEXT, menuCode TEXT, pgCode TEXT, itemorder INT)"
        );

        CodeHelpers.execAll(db,
                "CREATE TABLE feedsitems(id INTEGER PRIMARY KEY, profileid TEXT, code TEXT, desc TEXT, url TEXT, img TEXT, itemorder INT)",
                "CREATE TABLE currentresources(id INTEGER PRIMARY KEY, profileid TEXT, desc TEXT, lastupdated TEXT, resid TEXT, type TEXT, url TEXT)",
                "CREATE TABLE latestresources(id INTEGER PRIMARY KEY, profileid TEXT, desc TEXT, lastupdated TEXT, resid TEXT, type TEXT, url TEXT)",
                "CREATE TABLE insightrecords(id INTEGER PRIMARY KEY, profileid TEXT, hittype TEXT, hitdesc TEXT, datetime TEXT, st TEXT, mt TEXT, mc TEXT, p1 TEXT, p2 TEXT, p3 TEXT)"
        );

        // tutorialtable's UNIQUE(sortoder, tutorialrootcode) ON CONFLICT REPLACE means a second
        // insert with the same pair deletes the old row and keeps the new one. calendar marks desc
        // and calType unique each on its own, not as a pair.
        CodeHelpers.execAll(db,
                "CREATE TABLE language(id INTEGER PRIMARY KEY, languageid TEXT, text TEXT, uid TEXT)",
                "CREATE TABLE tutorialtable(id INTEGER PRIMARY KEY, htmlcontent TEXT,isemptyhtml BOOLEAN, sortoder INTEGER, tutorialrootcode TEXT,UNIQUE(sortoder,tutorialrootcode) ON CONFLICT REPLACE)",
                "CREATE TABLE validvalues(id INTEGER PRIMARY KEY,content TEXT,valuecode TEXT,valueid TEXT,valuetype TEXT)",
                "CREATE TABLE calendar(id INTEGER PRIMARY KEY,orderID TEXT,desc TEXT unique, calType TEXT unique, profileId TEXT)"
        );
        CodeHelpers.execAll(db,
                "CREATE TABLE calendaritems(id INTEGER PRIMARY KEY,itemorder INT, calDate INT, desc1 TEXT, duration TEXT, durationUnit TEXT, end INT, legendCol TEXT, locAdd1 TEXT, locAddPostCode TEXT, locCode TEXT, locWorkTel TEXT, start INT, teacherEmail TEXT, teacherName TEXT, eventRef TEXT, desc2 TEXT, desc3 TEXT, locAdd2 TEXT, calendarName TEXT, attendanceExclude TEXT, startOffset INT, locUrl TEXT,locAdd3 TEXT, locAdd4 TEXT,meeting TEXT NULL,meetingURL TEXT NULL,meetingURLDesc TEXT NULL)",
                "CREATE TABLE calendaritemslud(id INTEGER PRIMARY KEY,refdate TEXT,lud INT)",
                "CREATE TABLE positionAction(id INTEGER PRIMARY KEY, profileid TEXT, locref TEXT,image TEXT,url TEXT, description TEXT,displayDes TEXT,displayImg TEXT,poscode TEXT)",
                "CREATE TABLE positionActionLocation(id INTEGER PRIMARY KEY,locref TEXT UNIQUE,desc TEXT,img TEXT)"
        );
        CodeHelpers.execAll(db,
                "CREATE TABLE pgcontentjs (id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, jsurl TEXT)",
                "CREATE TABLE pgjs (id INTEGER PRIMARY KEY, profileid TEXT, jsurl TEXT, jscontent TEXT)",
                "CREATE TABLE wsSearchSuggestions (id INTEGER PRIMARY KEY, profileid TEXT, menucode TEXT, text TEXT)",
                "CREATE TABLE predownload(id INTEGER PRIMARY KEY, profileid TEXT,lastupdate TEXT,downloaddate TEXT,desc TEXT)");

        // These tables name their key _id and mark columns NULL or NOT NULL, so inserts that leave
        // out a NOT NULL column without a default fail.
        CodeHelpers.execAll(db,
                "CREATE TABLE searchSuggestions (_id INTEGER PRIMARY KEY NOT NULL,searchTerm TEXT NOT NULL, menuCode TEXT NULL,profileId TEXT NOT NULL)",
                "CREATE TABLE userAlerts (_id INTEGER PRIMARY KEY NOT NULL, _note TEXT NULL, _message TEXT NULL, _code TEXT NULL, _read INTEGER NULL, _date INTEGER NULL, _origdate TEXT NULL, _action TEXT NULL, _direction TEXT NULL )",
                "CREATE TABLE startupFlows (flowId TEXT PRIMARY KEY NOT NULL,nativeComponent TEXT NOT NULL,sortOrder INTEGER NOT NULL,stepDescription TEXT NULL,stepPrompt TEXT NULL,menuDescription TEXT NULL,useOnStartUp TEXT NULL,profileId TEXT NULL)",
                "CREATE TABLE flowStrings (stringId INTEGER PRIMARY KEY NOT NULL,flowId TEXT NOT NULL,flowKey TEXT NOT NULL,flowDescription TEXT NOT NULL)"
        );

        CodeHelpers.execAll(db,
                "CREATE TABLE flowServices (serviceId INTEGER PRIMARY KEY NOT NULL,flowId TEXT NOT NULL,keyValue TEXT NULL,description TEXT NULL,requireAddress INTEGER NOT NULL,requirePostcode INTEGER NOT NULL,requireEmail INTEGER NOT NULL,defaultIsOn INTEGER NOT NULL,serviceUrl TEXT NULL,httpUsername TEXT NULL,httpPassword TEXT NULL,captureField TEXT NULL,captureValue TEXT NULL,isOn INT NOT NULL)",
                "CREATE TABLE flowSchool (_id TEXT PRIMARY KEY NOT NULL,_name TEXT NOT NULL,_address TEXT NULL)",
                "CREATE TABLE reportItCategory (_id INTEGER PRIMARY KEY NOT NULL,description TEXT NULL,sortOrder INTEGER NOT NULL,profileId TEXT NOT NULL)",
                "CREATE TABLE reportItEntry (_id INTEGER PRIMARY KEY NOT NULL,_categoryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_type TEXT NULL,description TEXT NULL,_link TEXT NULL,feedbackAlerts INTEGER NOT NULL)"
        );

        CodeHelpers.execAll(db,
                "CREATE TABLE reportItOption (_id INTEGER PRIMARY KEY NOT NULL,_entryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_type TEXT NULL,description TEXT NULL,_mandatory TEXT NULL,_link TEXT NULL)",
                "CREATE TABLE reportItPersonalDetail (_id INTEGER PRIMARY KEY NOT NULL,_entryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_value TEXT NULL,_mandatory TEXT NULL,_entry TEXT NULL)",
                "CREATE TABLE profileAddress (_id INTEGER PRIMARY KEY NOT NULL,profileId TEXT NOT NULL UNIQUE,propertyId TEXT NOT NULL,email TEXT NOT NULL,address TEXT NULL,postCode TEXT NULL,noAddress INTEGER NOT NULL, propertycategory TEXT NULL)",
                "CREATE TABLE uploadQueue (_id INTEGER PRIMARY KEY NOT NULL,_uploadType INTEGER NOT NULL,_queueId INTEGER NOT NULL,_addedDate INTEGER(8) NOT NULL)"
        );

        // The INTEGER(8) and INTEGER(1) widths are accepted by SQLite but do not limit the stored
        // values. Every column in this table gets INTEGER affinity.
        CodeHelpers.execAll(db,
                "CREATE TABLE uploadAttendance (_id INTEGER PRIMARY KEY NOT NULL,_profileId TEXT NOT NULL,_personId TEXT NOT NULL,_orgCode TEXT NOT NULL,_checkType INTEGER NOT NULL,_checkDate INTEGER(8) NOT NULL,_checkMethod INTEGER NOT NULL,_locationId INTEGER NULL,_locationRef TEXT NOT NULL,_deviceId TEXT NOT NULL,_locationLatitude REAL NULL,_locationLongitude REAL NULL,_locationPrecision INTEGER NULL,_eventId TEXT NOT NULL,_eventStart INTEGER(8) NULL,_eventEnd INTEGER(8) NULL,_eventDescription TEXT NULL,_uploadedStatus INTEGER(1) NOT NULL,_isCheckedIn INTEGER(1) NOT NULL,_endTime INTEGER(8) NOT NULL,_eventTitle TEXT NULL,_calDescription TEXT NULL,_calStart INTEGER(8) NULL,_calEnd INTEGER(8) NULL,_wasQueued INTEGER(1) NULL,_batteryLevel INTEGER(8) NULL,_beaconID TEXT NULL)",
                "CREATE TABLE beaconLastSeen (_id INTEGER PRIMARY KEY NOT NULL,beaconUdid TEXT NOT NULL,beaconMajor INTEGER NOT NULL,beaconMinor INTEGER NOT NULL,_lastSeen INTEGER(8) NOT NULL)",
                "CREATE TABLE _attendanceNotificationRecord (_id INTEGER PRIMARY KEY NOT NULL,_eventRef TEXT NOT NULL,_notifyTime INTEGER(8) NOT NULL)",
                "CREATE TABLE attendanceAutoCheckIn (_id INTEGER PRIMARY KEY NOT NULL,profileId TEXT NOT NULL,_autoPreference INTEGER NOT NULL)"
        );
        db.execSQL("CREATE TABLE attendanceCheckin(id INTEGER PRIMARY KEY,_refID INTEGER NOT NULL,checkInId TEXT,customerLocationReference TEXT,dateRecorded INT,deviceTime INT,eventDescription TEXT,eventEndDate INT,eventReference TEXT,eventStartDate INT,isCheckOut INT,orgCode TEXT,personId TEXT,positionDescription TEXT,positionId TEXT,typeOfCheckIn TEXT,typeOfCheckInDescription TEXT)");
        // This is the only CREATE in this group with IF NOT EXISTS, matching the statement the
        // version 23 upgrade step runs.
        db.execSQL("CREATE TABLE IF NOT EXISTS auth_redirect_domain (id INTEGER PRIMARY KEY, viewid TEXT, url TEXT, redirect_domain TEXT)");
        db.execSQL("CREATE TABLE attendanceCheckinRef (id INTEGER PRIMARY KEY,_profileID  TEXT NOT NULL,_lastUpdate TEXT NOT NULL)");


        // Both helpers catch and log their own exceptions, so a failure inside them never stops
        // the remaining onCreate statements.
        createGlobalConfigTable(db);
        createCheckinStatusTable(db);

        // A NULL personId is allowed in this composite key. SQLite does not treat NULLs in a
        // non-INTEGER primary key as equal, so rows that differ only by a NULL personId can
        // coexist.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS attendancev2_eventtype_table (eventType INT NOT NULL , eventRef TEXT NOT NULL, personId TEXT, PRIMARY KEY(eventType,eventRef,personId));");
        } catch (Exception e) {
            Dbg.e("DataHelper : createEventTypeAttendanceV2 : ", e.getMessage());
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS attendancev2_students_list_table(stud_email TEXT NOT NULL, firstName TEXT, lastName TEXT, personId TEXT, eventRef TEXT NOT NULL , PRIMARY KEY(stud_email, eventRef));");
        } catch (Exception e) {
            Dbg.e("DataHelper : createStudentsAttendanceV2Table : ", e.getMessage());
        }
        // The same builders run again in the version 34 and 44 upgrade steps, so a new install and
        // an upgraded database get the same table definition.
        createEventsAttendanceV2Table(db);
        createIaapProductDetailsTable(db);

        // A failure here is only logged, so onCreate still returns normally and the version is
        // stored as 53.
        try {
            db.execSQL("CREATE TABLE tilecomponents(id INTEGER PRIMARY KEY, profileId TEXT, tileId TEXT, tileName TEXT, tileScript);");
        } catch (Exception e) {
            Dbg.e("DataHelper : createTileComponentsTable : ", e.getMessage());
        }

    }

    /**
     * Runs on every open, after onCreate or onUpgrade. IF NOT EXISTS leaves an existing table as
     * it is, so these statements only fill in tables that are missing and never add columns.
     * beaconID, ModuleSetting and Setting are created only here and not in onCreate, so a new
     * column for them needs an ALTER in onUpgrade as well as a change here.
     */
    @Override
    public final void onOpen(SQLiteDatabase db) {

        CodeHelpers.execAll(db,
                "CREATE TABLE IF NOT EXISTS rsscache(feedcode TEXT, feedurl TEXT, itemorder INT, title TEXT, thumbnail TEXT, pubDate TEXT, category TEXT, itemurl TEXT, lud TEXT, description TEXT)",
                "CREATE TABLE IF NOT EXISTS calendar(id INTEGER PRIMARY KEY,orderID TEXT,desc TEXT unique,calType TEXT unique, profileId TEXT)",
                "CREATE TABLE IF NOT EXISTS calendaritems(id INTEGER PRIMARY KEY,itemorder INT, calDate INT, desc1 TEXT, duration TEXT, durationUnit TEXT, end INT, legendCol TEXT, locAdd1 TEXT, locAddPostCode TEXT, locCode TEXT, locWorkTel TEXT, start INT, teacherEmail TEXT, teacherName TEXT,attendanceExclude TEXT, locUrl TEXT,locAdd3 TEXT,locAdd4 TEXT,meeting TEXT NULL,meetingURL TEXT NULL,meetingURLDesc TEXT NULL)",
                "CREATE TABLE IF NOT EXISTS calendaritemslud(id INTEGER PRIMARY KEY,refdate TEXT,lud INT)");
        CodeHelpers.execAll(db,
                "CREATE TABLE IF NOT EXISTS positionAction(id INTEGER PRIMARY KEY, profileid TEXT, locref TEXT,image TEXT,url TEXT, description TEXT,displayDes TEXT,displayImg TEXT,poscode TEXT)",
                "CREATE TABLE IF NOT EXISTS positionActionLocation(id INTEGER PRIMARY KEY,locref TEXT UNIQUE,desc TEXT,img TEXT)",
                "CREATE TABLE IF NOT EXISTS beaconID(id INTEGER PRIMARY KEY,beaconUdid TEXT, beaconMajor TEXT, beaconMinor TEXT, _beaconID TEXT, profileId TEXT)",
                "CREATE TABLE IF NOT EXISTS ModuleSetting (id INTEGER PRIMARY KEY,profileId TEXT, _key TEXT)"
        );
        // Setting rows point at another row through _fkid, with no foreign-key constraint
        // declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS Setting (id INTEGER PRIMARY KEY,profileId TEXT, _fkid INTEGER, _key TEXT, _value TEXT)");

    }

    /**
     * Runs when the stored version is below 53, with oldV as the stored version. Versions 1 to 4
     * take one exclusive branch each, and then every database passes through the cumulative blocks
     * that follow. A statement outside a try that throws leaves this method. The platform helper
     * runs the upgrade inside a transaction and stores the new version only on success, so the
     * whole upgrade is then rolled back and retried on the next open.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Logged at error level so the transition shows up in error-only logs; both version
        // numbers are printed.
        Dbg.e("DB", "Upgrade! Old version: " + oldV + ", New version: " + newV);
        // Runs before any schema step. An IOException is only printed, and the schema steps still
        // run on the database handle already passed in.
        try {
            DataHelper.encrypt(context, "cmdata.db", DataHelper.getEncryptionPassword());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the tables listed here are dropped before onCreate runs. Tables that version 1
        // never had need no drop.
        if (oldV == 1) {
            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS webCache",
                    "DROP TABLE IF EXISTS codes",
                    "DROP TABLE IF EXISTS maps",
                    "DROP TABLE IF EXISTS categories");

            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS catlud",
                    "DROP TABLE IF EXISTS positions",
                    "DROP TABLE IF EXISTS pgitems",
                    "DROP TABLE IF EXISTS pgcontent"
            );

            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS pgcss",
                    "DROP TABLE IF EXISTS pgdev",
                    "DROP TABLE IF EXISTS rsscache",
                    "DROP TABLE IF EXISTS startupData"
            );

            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS menuitems",
                    "DROP TABLE IF EXISTS hpnewsitems",
                    "DROP TABLE IF EXISTS advertsitems",
                    "DROP TABLE IF EXISTS feedsitems"
            );

            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS currentresources",
                    "DROP TABLE IF EXISTS latestresources",
                    "DROP TABLE IF EXISTS language",
                    "DROP TABLE IF EXISTS tutorialtable");

            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS validvalues",
                    "DROP TABLE IF EXISTS calendar",
                    "DROP TABLE IF EXISTS positionAction",
                    "DROP TABLE IF EXISTS searchSuggestions");
            // Version 1 is not migrated. The listed tables are dropped and onCreate rebuilds the
            // current schema, so their rows are lost. The cumulative blocks further down are
            // skipped, because that schema already has their columns and tables.
            onCreate(db);
            return;
        } else if (oldV == 2) {
            // Version 2 adds the theme columns to startupData first, so the resets and later
            // ALTERs in this branch find the columns they expect.
            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN headerBackgroundStartColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN headerBackgroundMidColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN headerBackgroundEndColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN headerBackgroundDirection TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN headerBannerSepColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN feedIndicatorColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN tileSepColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN alertCountTextColor TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN menuButtonStartColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN menuButtonMidColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN menuButtonEndColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN menuButtonDirection TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN backImage TEXT",
                    "ALTER TABLE startupData ADD COLUMN recentsImage TEXT",
                    "ALTER TABLE startupData ADD COLUMN headerLogoImage TEXT",
                    "ALTER TABLE startupData ADD COLUMN headerTextColor TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN menuButtonTextColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN subHeaderStartColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN subHeaderMidColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN subHeaderEndColor TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN subHeaderDirection TEXT",
                    "ALTER TABLE startupData ADD COLUMN subHeaderTextColor TEXT",
                    "ALTER TABLE startupData ADD COLUMN searchImage TEXT",
                    "ALTER TABLE startupData ADD COLUMN adRotate TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN adRandom TEXT",
                    "ALTER TABLE startupData ADD COLUMN adRssDuration TEXT",
                    "ALTER TABLE positions ADD COLUMN imgIcon TEXT",
                    "ALTER TABLE categories ADD COLUMN realTimeData TEXT"
            );

            // positions is rebuilt from scratch with imgIcon, so all its rows are lost. The
            // earlier ALTER on the same table only matters if the drop fails.
            db.execSQL("DROP TABLE IF EXISTS positions");
            db.execSQL("CREATE TABLE positions(profileid TEXT, county TEXT, desc TEXT, district TEXT, flat TEXT, houseName TEXT, houseNo TEXT, img TEXT, latitude TEXT, locCatDesc TEXT, locCode TEXT, locRef TEXT, longitude TEXT, mapCode TEXT, note TEXT, itemorder INT, posCode TEXT, postCode TEXT, streetname TEXT, town TEXT, imgIcon TEXT)");

            // Rows of maps, categories and catlud are deleted but the tables are kept, so their
            // data is fetched again while their schema stays as it was.
            db.delete("maps", null, null);
            db.delete("categories", null, null);
            db.delete("catlud", null, null);

            // menuitems is dropped and recreated without the columns that this branch later adds
            // with ALTER. menuLastUpdated is set back to a fixed early timestamp on every
            // startupData row, which puts it before any later value in ISO order.
            CodeHelpers.execAll(db,
                    "DROP TABLE IF EXISTS menuitems",
                    "CREATE TABLE menuitems(id INTEGER PRIMARY KEY, profileid TEXT, aekCode TEXT, desc TEXT, gridImg TEXT, img TEXT, locationCode TEXT, mapCode TEXT, code TEXT, menuRefCode TEXT, itemorder INT, serviceAccessId TEXT, textColor TEXT, menuType TEXT, startColor TEXT, midColor TEXT, endColor TEXT, direction TEXT)",
                    "UPDATE startupData SET menuLastUpdated='2000-01-01T00:00:00+00:00'",
                    "ALTER TABLE startupData ADD COLUMN positionActionLastUpdated TEXT"
            );

            // The new marker column is filled right after it is added, so no row keeps a NULL
            // value for it.
            CodeHelpers.execAll(db,
                    "UPDATE startupData SET positionActionLastUpdated='2000-01-01T00:00:00+00:00'",
                    "ALTER TABLE startupData ADD COLUMN web2DataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2ProfileDataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2Data TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN tileStyle TEXT",
                    "ALTER TABLE startupData ADD COLUMN profileWeb2Data TEXT",
                    "ALTER TABLE startupData ADD COLUMN profileTileStyle TEXT",
                    "ALTER TABLE startupData ADD COLUMN searchSuggestionsLastUpdated TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN homepageCodeLastUpdated TEXT",
                    "UPDATE startupData SET web2DataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET web2ProfileDataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET searchSuggestionsLastUpdated='2000-01-01T00:00:00+00:00'"
            );

            CodeHelpers.execAll(db,
                    "UPDATE startupData SET homepageCodeLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET menuLastUpdated='2000-01-01T00:00:00+00:00'",
                    "ALTER TABLE menuitems ADD COLUMN web2Data TEXT",
                    "ALTER TABLE menuitems ADD COLUMN tileStyle TEXT"
            );

            // searchSuggestions is created here with plain CREATE TABLE. Onward steps use IF NOT
            // EXISTS only for tables that might already exist.
            CodeHelpers.execAll(db,
                    "ALTER TABLE menuitems ADD COLUMN excludeFromRecents TEXT",
                    "ALTER TABLE pgitems ADD COLUMN searchMenuCode TEXT",
                    "ALTER TABLE pgitems ADD COLUMN excludeFromSearch TEXT",
                    "CREATE TABLE searchSuggestions (_id INTEGER PRIMARY KEY NOT NULL,searchTerm TEXT NOT NULL, menuCode TEXT NULL,profileId TEXT NOT NULL)"
            );

            CodeHelpers.execAll(db,
                    "CREATE TABLE pgcontentjs (id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, jsurl TEXT)",
                    "CREATE TABLE pgjs (id INTEGER PRIMARY KEY, profileid TEXT, jsurl TEXT, jscontent TEXT)",
                    "CREATE TABLE pgsearchcontent(id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, content TEXT)",
                    "CREATE TABLE wsSearchSuggestions (id INTEGER PRIMARY KEY, profileid TEXT, menucode TEXT, text TEXT)"
            );
            db.execSQL("CREATE TABLE predownload(id INTEGER PRIMARY KEY, profileid TEXT,lastupdate TEXT,downloaddate TEXT,desc TEXT)");
        } else if (oldV == 3) {
            // Version 3 already has most of the theme columns, so this branch starts at
            // positionActionLastUpdated and then repeats the tail of the version 2 branch.
            db.execSQL("ALTER TABLE startupData ADD COLUMN positionActionLastUpdated TEXT");
            db.execSQL("UPDATE startupData SET positionActionLastUpdated='2000-01-01T00:00:00+00:00'");
            // A failure in any statement here is only printed, and the version 3 steps
            // continue.
            try {
                // If positionAction is new, CREATE gives it displayDes already, so the first ALTER
                // throws and the catch skips the other two. If an older table without those
                // columns exists, all three are added.
                db.execSQL("CREATE TABLE IF NOT EXISTS positionAction(id INTEGER PRIMARY KEY, profileid TEXT, locref TEXT,image TEXT,url TEXT, description TEXT,displayDes TEXT,displayImg TEXT,poscode TEXT)");
                db.execSQL("ALTER TABLE positionAction ADD COLUMN displayDes TEXT");
                db.execSQL("ALTER TABLE positionAction ADD COLUMN displayImg TEXT");
                db.execSQL("ALTER TABLE positionAction ADD COLUMN poscode TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The rest of this branch matches the version 4 branch statement for statement.
            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN web2DataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2ProfileDataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2Data TEXT",
                    "ALTER TABLE startupData ADD COLUMN tileStyle TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN profileWeb2Data TEXT",
                    "ALTER TABLE startupData ADD COLUMN profileTileStyle TEXT",
                    "ALTER TABLE startupData ADD COLUMN searchSuggestionsLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN homepageCodeLastUpdated TEXT"
            );

            CodeHelpers.execAll(db,
                    "UPDATE startupData SET web2DataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET web2ProfileDataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET searchSuggestionsLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET menuLastUpdated='2000-01-01T00:00:00+00:00'"
            );

            CodeHelpers.execAll(db,
                    "UPDATE startupData SET homepageCodeLastUpdated='2000-01-01T00:00:00+00:00'",
                    "ALTER TABLE menuitems ADD COLUMN web2Data TEXT",
                    "ALTER TABLE menuitems ADD COLUMN tileStyle TEXT",
                    "ALTER TABLE menuitems ADD COLUMN excludeFromRecents TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE pgitems ADD COLUMN searchMenuCode TEXT",
                    "ALTER TABLE pgitems ADD COLUMN excludeFromSearch TEXT",
                    "CREATE TABLE searchSuggestions (_id INTEGER PRIMARY KEY NOT NULL,searchTerm TEXT NOT NULL, menuCode TEXT NULL,profileId TEXT NOT NULL)",
                    "CREATE TABLE pgcontentjs (id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, jsurl TEXT)"
            );

            CodeHelpers.execAll(db,
                    "CREATE TABLE pgjs (id INTEGER PRIMARY KEY, profileid TEXT, jsurl TEXT, jscontent TEXT)",
                    "CREATE TABLE pgsearchcontent(id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, content TEXT)",
                    "CREATE TABLE wsSearchSuggestions (id INTEGER PRIMARY KEY, profileid TEXT, menucode TEXT, text TEXT)",
                    "CREATE TABLE predownload(id INTEGER PRIMARY KEY, profileid TEXT,lastupdate TEXT,downloaddate TEXT,desc TEXT)"
            );
        } else if (oldV == 4) {
            // Version 4 already has positionActionLastUpdated, so it starts at the web2 columns
            // and resets the same markers to the fixed early timestamp.
            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN web2DataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2ProfileDataLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN web2Data TEXT",
                    "ALTER TABLE startupData ADD COLUMN tileStyle TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN profileWeb2Data TEXT",
                    "ALTER TABLE startupData ADD COLUMN profileTileStyle TEXT",
                    "ALTER TABLE startupData ADD COLUMN searchSuggestionsLastUpdated TEXT",
                    "ALTER TABLE startupData ADD COLUMN homepageCodeLastUpdated TEXT"
            );

            CodeHelpers.execAll(db,
                    "UPDATE startupData SET web2DataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET web2ProfileDataLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET searchSuggestionsLastUpdated='2000-01-01T00:00:00+00:00'",
                    "UPDATE startupData SET menuLastUpdated='2000-01-01T00:00:00+00:00'"
            );

            CodeHelpers.execAll(db,
                    "UPDATE startupData SET homepageCodeLastUpdated='2000-01-01T00:00:00+00:00'",
                    "ALTER TABLE menuitems ADD COLUMN web2Data TEXT",
                    "ALTER TABLE menuitems ADD COLUMN tileStyle TEXT",
                    "ALTER TABLE menuitems ADD COLUMN excludeFromRecents TEXT"
            );

            CodeHelpers.execAll(db,
                    "ALTER TABLE pgitems ADD COLUMN searchMenuCode TEXT",
                    "ALTER TABLE pgitems ADD COLUMN excludeFromSearch TEXT",
                    "CREATE TABLE searchSuggestions (_id INTEGER PRIMARY KEY NOT NULL,searchTerm TEXT NOT NULL, menuCode TEXT NULL,profileId TEXT NOT NULL)",
                    "CREATE TABLE pgcontentjs (id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, jsurl TEXT)"
            );

            CodeHelpers.execAll(db,
                    "CREATE TABLE pgjs (id INTEGER PRIMARY KEY, profileid TEXT, jsurl TEXT, jscontent TEXT)",
                    "CREATE TABLE pgsearchcontent(id INTEGER PRIMARY KEY, profileid TEXT, itemNo TEXT, content TEXT)",
                    "CREATE TABLE wsSearchSuggestions (id INTEGER PRIMARY KEY, profileid TEXT, menucode TEXT, text TEXT)",
                    "CREATE TABLE predownload(id INTEGER PRIMARY KEY, profileid TEXT,lastupdate TEXT,downloaddate TEXT,desc TEXT)"
            );
        }

        // From here on every block is keyed on "oldV <= n" or "oldV < n". Each change therefore
        // reaches all older databases, including ones that went through the version 2 to 4
        // branches above.
        if (oldV <= 5) {
            // The version 2, 3 and 4 branches already create predownload, and IF NOT EXISTS makes
            // this step do nothing for them.
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS predownload(id INTEGER PRIMARY KEY, profileid TEXT,lastupdate TEXT,downloaddate TEXT,desc TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Worked case: a version 5 database gets userAlerts here with _origdate included, so the
        // version 7 ALTER below throws and only logs. A version 7 database skips this block and
        // gets the column from that ALTER.
        if (oldV <= 6) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS userAlerts (_id INTEGER PRIMARY KEY NOT NULL, _note TEXT NULL, _message TEXT NULL, _code TEXT NULL, _read INTEGER NULL, _date INTEGER NULL, _origdate TEXT NULL, _action TEXT NULL, _direction TEXT NULL)");
                // The flag goes into the app's default SharedPreferences. apply() writes it
                // asynchronously and does not report failure, and any exception from this block is
                // only printed.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("forceAlertsUpgrade", true);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The ALTER fails when the table already has _origdate, for example when the block above
        // just created it, and the catch logs that at info level.
        if (oldV <= 7) {
            try {
                db.execSQL("ALTER TABLE userAlerts ADD COLUMN _origdate TEXT NULL");
            } catch (Exception e) {
                Dbg.i("DB", "Alerts table already has the Original Date column.");
            }
        }

        // The version 2 to 4 branches already added this column, so for them the ALTER throws and
        // the UPDATE in the same try is skipped too, leaving their earlier reset in place.
        if (oldV <= 8) {
            try {
                db.execSQL("ALTER TABLE startupData ADD COLUMN homepageCodeLastUpdated TEXT");
                db.execSQL("UPDATE startupData SET homepageCodeLastUpdated='2000-01-01T00:00:00+00:00'");
            } catch (Exception e) {
                Dbg.i("DB", "StartupData table already has the homepageCodeLastUpdated column.");
            }
        }

        // startupFlows is created without profileId, which the version 13 step adds. Any failure
        // in this try, including in the positionAction check, is only printed and skips the rest
        // of the block.
        if (oldV <= 10) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS startupFlows (flowId TEXT PRIMARY KEY NOT NULL,nativeComponent TEXT NOT NULL,sortOrder INTEGER NOT NULL,stepDescription TEXT NULL,stepPrompt TEXT NULL,menuDescription TEXT NULL,useOnStartUp TEXT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS flowStrings (stringId INTEGER PRIMARY KEY NOT NULL,flowId TEXT NOT NULL,flowKey TEXT NOT NULL,flowDescription TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS flowServices (serviceId INTEGER PRIMARY KEY NOT NULL,flowId TEXT NOT NULL,keyValue TEXT NULL,description TEXT NULL,requireAddress INTEGER NOT NULL,requirePostcode INTEGER NOT NULL,requireEmail INTEGER NOT NULL,defaultIsOn INTEGER NOT NULL,serviceUrl TEXT NULL,httpUsername TEXT NULL,httpPassword TEXT NULL,captureField TEXT NULL,captureValue TEXT NULL,isOn INT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS flowSchool (_id TEXT PRIMARY KEY NOT NULL,_name TEXT NOT NULL,_address TEXT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS reportItCategory (_id INTEGER PRIMARY KEY NOT NULL,description TEXT NULL,sortOrder INTEGER NOT NULL,profileId TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS reportItEntry(_id INTEGER PRIMARY KEY NOT NULL,_categoryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_type TEXT NULL,description TEXT NULL,_link TEXT NULL,feedbackAlerts INTEGER NOT NULL)");
                db.execSQL(" CREATE TABLE IF NOT EXISTS reportItOption (_id INTEGER PRIMARY KEY NOT NULL,_entryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_type TEXT NULL,description TEXT NULL,_mandatory TEXT NULL,_link TEXT NULL)");
                db.execSQL(" CREATE TABLE IF NOT EXISTS reportItPersonalDetail (_id INTEGER PRIMARY KEY NOT NULL,_entryId INTEGER NOT NULL,sortOrder INTEGER NOT NULL,_value TEXT NULL,_mandatory TEXT NULL,_entry TEXT NULL)");

                // Only displayDes is checked. If it is missing, all three columns are added; if it
                // is present, displayImg and poscode are assumed present too.
                String[] _columnNames = getTableColumns(db, "positionAction");
                if (!containsColumn("displayDes", _columnNames)) {
                    db.execSQL("ALTER TABLE positionAction ADD COLUMN displayDes TEXT");
                    db.execSQL("ALTER TABLE positionAction ADD COLUMN displayImg TEXT");
                    db.execSQL("ALTER TABLE positionAction ADD COLUMN poscode TEXT");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each startupData column is checked on its own against one snapshot of the column list,
        // so a partly upgraded table only gets the columns it lacks. These statements are not in a
        // try, so a failure aborts the upgrade.
        if (oldV <= 10) {
            String[] columns = getTableColumns(db, "startupData");
            if (!containsColumn("favouritesLastUpdated", columns)) {
                db.execSQL("ALTER TABLE startupData ADD COLUMN favouritesLastUpdated TEXT");
            }
            if (!containsColumn("lastFavouritesUpdateDate", columns)) {
                db.execSQL("ALTER TABLE startupData ADD COLUMN lastFavouritesUpdateDate TEXT");
            }
            if (!containsColumn("doNotRunNonAppQR", columns)) {
                db.execSQL("ALTER TABLE startupData ADD COLUMN doNotRunNonAppQR TEXT");
            }
            if (!containsColumn("doNotRunNonAppQRMsg", columns)) {
                db.execSQL("ALTER TABLE startupData ADD COLUMN doNotRunNonAppQRMsg TEXT");
            }

        }

        // The column check keeps the ALTER from failing on a table that already has flowComponent.
        if (oldV <= 10) {
            String[] _columnNames = getTableColumns(db, "menuitems");
            if (!containsColumn("flowComponent", _columnNames)) {
                db.execSQL("ALTER TABLE menuitems ADD COLUMN flowComponent TEXT NULL");
            }
        }

        // No try and no column check, so a duplicate column here aborts the whole upgrade.
        if (oldV <= 11) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN distanceSetting TEXT");
        }

        // Besides the new column, the menu marker is set back to the fixed early timestamp on
        // every startupData row.
        if (oldV <= 12) {
            db.execSQL("ALTER TABLE menuitems ADD COLUMN excludeFromSearch TEXT");
            db.execSQL("UPDATE startupData SET menuLastUpdated='2000-01-01T00:00:00+00:00'");
        }

        // Completes the startupFlows table made by the version 10 block, which lacks profileId.
        if (oldV <= 13) {
            db.execSQL("ALTER TABLE startupFlows ADD COLUMN profileId TEXT");
        }

        // UNIQUE on profileId allows at most one address row per profile, and a second insert for
        // the same profile fails.
        if (oldV <= 14) {
            db.execSQL("CREATE TABLE IF NOT EXISTS profileAddress (_id INTEGER PRIMARY KEY NOT NULL,profileId TEXT NOT NULL UNIQUE,propertyId TEXT NOT NULL,email TEXT NOT NULL,address TEXT NULL,postCode TEXT NULL,noAddress INTEGER NOT NULL, propertycategory TEXT NULL)");
        }

        if (oldV <= 15) {
            db.execSQL("ALTER TABLE maps ADD COLUMN hidecampusmap TEXT");
        }

        // All eight beacon columns are in one try, so if one ALTER fails the later ones in the
        // list are not added and the error is only printed.
        if (oldV <= 16) {
            try {
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconUdid TEXT NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconMajor TEXT NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconMinor TEXT NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconAttendance INTEGER NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconWebservice INTEGER NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconWebserviceFrequency TEXT NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconTouchpoint INTEGER NULL");
                db.execSQL("ALTER TABLE positions ADD COLUMN beaconTouchpointFrequency TEXT NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN desc2 TEXT NULL");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN desc3 TEXT NULL");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN locAdd2 TEXT NULL");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN attendanceExclude TEXT NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // eventRef and calendarName each get their own try, so a failure on one still lets the
            // other be added.
            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN eventRef TEXT");
            } catch (Exception e) {
                Dbg.w("DB", "did not add eventRef to calendaritems table.");
            }

            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN calendarName TEXT NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These tables are created without IF NOT EXISTS and outside a try, so an existing one
            // makes the upgrade fail and roll back. uploadAttendance is created here already
            // holding _batteryLevel and _beaconID.
            CodeHelpers.execAll(db,
                    "CREATE TABLE uploadQueue (_id INTEGER PRIMARY KEY NOT NULL,_uploadType INTEGER NOT NULL,_queueId INTEGER NOT NULL,_addedDate INTEGER(8) NOT NULL)",
                    "CREATE TABLE uploadAttendance (_id INTEGER PRIMARY KEY NOT NULL,_profileId TEXT NOT NULL,_personId TEXT NOT NULL,_orgCode TEXT NOT NULL,_checkType INTEGER NOT NULL,_checkDate INTEGER(8) NOT NULL,_checkMethod INTEGER NOT NULL,_locationId INTEGER NULL,_locationRef TEXT NOT NULL,_deviceId TEXT NOT NULL,_locationLatitude REAL NULL,_locationLongitude REAL NULL,_locationPrecision INTEGER NULL,_eventId TEXT NOT NULL,_eventStart INTEGER(8) NULL,_eventEnd INTEGER(8) NULL,_eventDescription TEXT NULL,_uploadedStatus INTEGER(1) NOT NULL,_isCheckedIn INTEGER(1) NOT NULL,_endTime INTEGER(8) NOT NULL,_eventTitle TEXT NULL,_calDescription TEXT NULL,_calStart INTEGER(8) NULL,_calEnd INTEGER(8) NULL,_wasQueued INTEGER(1) NULL,_batteryLevel INTEGER(8) NULL,_beaconID TEXT NULL)",
                    "CREATE TABLE beaconLastSeen (_id INTEGER PRIMARY KEY NOT NULL,beaconUdid TEXT NOT NULL,beaconMajor INTEGER NOT NULL,beaconMinor INTEGER NOT NULL,_lastSeen INTEGER(8) NOT NULL)",
                    "CREATE TABLE _attendanceNotificationRecord (_id INTEGER PRIMARY KEY NOT NULL,_eventRef TEXT NOT NULL,_notifyTime INTEGER(8) NOT NULL)"
            );

            db.execSQL("CREATE TABLE attendanceAutoCheckIn (_id INTEGER PRIMARY KEY NOT NULL,profileId TEXT NOT NULL,_autoPreference INTEGER NOT NULL)");
            try {
                db.execSQL("ALTER TABLE startupData ADD COLUMN isPushTTCheckin TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting locationsLastUpdated back to the fixed early timestamp goes with the new
            // beacon columns on positions.
            db.execSQL("UPDATE startupData SET locationsLastUpdated = '2000-01-01T00:00:00+00:00'");
        }

        // Matches only version 17. A database at 16 or below got uploadAttendance from the CREATE
        // above with both columns, and adding them again would throw a duplicate column error.
        if (oldV == 17) {
            db.execSQL("ALTER TABLE uploadAttendance ADD COLUMN _batteryLevel INTEGER(8) NULL");
            db.execSQL("ALTER TABLE uploadAttendance ADD COLUMN _beaconID TEXT NULL");
        }

        // DEFAULT 1 makes every existing positions row read as 1 for showOnMap with no UPDATE
        // needed.
        if (oldV <= 18) {
            db.execSQL("ALTER TABLE positions ADD COLUMN showOnMap INTEGER DEFAULT 1");
        }

        if (oldV <= 19) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN attendanceAutoDefault TEXT");
            db.execSQL("ALTER TABLE startupData ADD COLUMN attendanceAutoVisible TEXT");
            db.execSQL("ALTER TABLE startupData ADD COLUMN attendanceAutoFlush TEXT");
        }

        if (oldV < 21 && !containsColumn("attendanceExclude", getTableColumns(db, "calendaritems"))) {
            db.execSQL("ALTER TABLE calendaritems ADD COLUMN attendanceExclude TEXT");
        }

        // attendanceCheckin made here is dropped and rebuilt by the version 24 step when oldV is
        // below 22, so its rows do not survive.
        if (oldV < 22) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN attendanceHistoryVisible TEXT");
            db.execSQL("CREATE TABLE attendanceCheckin(id INTEGER PRIMARY KEY,_refID INTEGER NOT NULL,checkInId TEXT,customerLocationReference TEXT,dateRecorded INT,deviceTime INT,eventDescription TEXT,eventEndDate INT,eventReference TEXT,eventStartDate INT,isCheckOut INT,orgCode TEXT,personId TEXT,positionDescription TEXT,positionId TEXT,typeOfCheckIn TEXT,typeOfCheckInDescription TEXT)");
        }

        if (oldV < 23) {
            db.execSQL("CREATE TABLE IF NOT EXISTS auth_redirect_domain (id INTEGER PRIMARY KEY, viewid TEXT, url TEXT, redirect_domain TEXT)");
        }

        // Every database below 24 loses its attendanceCheckin rows here. attendanceCheckinRef uses
        // plain CREATE, so an existing table would make this block fail.
        if (oldV < 24) {
            db.execSQL("DROP TABLE IF EXISTS attendanceCheckin");
            db.execSQL("CREATE TABLE attendanceCheckin(id INTEGER PRIMARY KEY,_refID INTEGER NOT NULL,checkInId TEXT,customerLocationReference TEXT,dateRecorded INT,deviceTime INT,eventDescription TEXT,eventEndDate INT,eventReference TEXT,eventStartDate INT,isCheckOut INT,orgCode TEXT,personId TEXT,positionDescription TEXT,positionId TEXT,typeOfCheckIn TEXT,typeOfCheckInDescription TEXT)");
            db.execSQL("CREATE TABLE attendanceCheckinRef (id INTEGER PRIMARY KEY,_profileID  TEXT NOT NULL,_lastUpdate TEXT NOT NULL)");
        }

        if (oldV < 25) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN moduleSettingsLastUpdated TEXT");
            db.execSQL("UPDATE startupData SET moduleSettingsLastUpdated = '2000-01-01T00:00:00+00:00'");
        }

        // The three personalisation columns are added to startupData, and then the new marker is
        // set to the fixed early timestamp.
        if (oldV < 26) {
            CodeHelpers.execAll(db,
                    "ALTER TABLE startupData ADD COLUMN personalisationEnabled TEXT",
                    "ALTER TABLE startupData ADD COLUMN personConfigJson TEXT",
                    "ALTER TABLE startupData ADD COLUMN personalisationLastUpdated TEXT",
                    "UPDATE startupData SET personalisationLastUpdated = '2000-01-01T00:00:00+00:00'"
            );
            db.execSQL("ALTER TABLE menuitems ADD COLUMN disablePersonalisationHideTile TEXT");
        }

        // Stores the text 'false', not a boolean or integer, in every existing row.
        if (oldV < 27) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN rolesLoadFailed TEXT");
            db.execSQL("UPDATE startupData SET rolesLoadFailed = 'false'");
        }

        if (oldV < 28) {
            db.execSQL("ALTER TABLE startupData ADD COLUMN defaultMapCode TEXT");
        }

        // The three ALTERs share one try, so if startOffset already exists the two startupData and
        // calendar columns are not added either and only a warning is logged.
        if (oldV < 29) {
            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN startOffset TEXT");
                db.execSQL("ALTER TABLE startupData ADD COLUMN showBlendedViewInCalendar TEXT");
                db.execSQL("ALTER TABLE calendar ADD COLUMN profileId TEXT");
            } catch (Exception e) {
                Dbg.w("DB", "Update to DB version 29 failed");
            }
        }

        // Both helpers catch their own exceptions, so the logError call here only runs on an error
        // thrown outside them.
        if (oldV < 30) {
            try {
                createGlobalConfigTable(db);
                createCheckinStatusTable(db);
            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder(""), "DataHelper : onUpgrade() : ");
            }

        }

        // Dropping and recreating gives checkin_status_attendancev2_table the helper's current
        // column list, and its rows are lost. The same happens again at versions 33 and 35. Worked
        // case: from version 30 the table is rebuilt three times, and each rebuild is empty.
        if (oldV < 31) {
            try {
                db.execSQL("DROP TABLE IF EXISTS checkin_status_attendancev2_table");
                createCheckinStatusTable(db);
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB version 31 failed");
            }
        }

        if (oldV < 32) {
            try {
                db.execSQL("ALTER TABLE startupData ADD COLUMN iosColor TEXT");
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB in version 32 failed");
            }

        }
        // The version 31 rebuild is repeated, and it also reaches databases that were at 31 or 32.
        if (oldV < 33) {
            try {
                db.execSQL("DROP TABLE IF EXISTS checkin_status_attendancev2_table");
                createCheckinStatusTable(db);
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB version 33 failed");
            }

        }
        // attendancev2_calendarevents_table is rebuilt from its builder, which already includes
        // locCode, so its rows are lost.
        if (oldV < 34) {
            try {
                db.execSQL("DROP TABLE IF EXISTS attendancev2_calendarevents_table");
                createEventsAttendanceV2Table(db);
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB version 34 failed");
            }
        }
        // If the drop or create fails, the catch also skips the menuitems ALTER. The builders
        // below swallow their own errors, so only the DROP or the ALTER can reach this catch.
        if (oldV < 35) {
            try {
                db.execSQL("DROP TABLE IF EXISTS checkin_status_attendancev2_table");
                createCheckinStatusTable(db);
                db.execSQL("ALTER TABLE menuitems ADD COLUMN personTileHiddenByDefault TEXT");

            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB version 35 failed");
            }
        }
        // CREATE IF NOT EXISTS leaves an existing iaap_product_details as it is.
        if (oldV < 36) {
            try {
                createIaapProductDetailsTable(db);
            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder("Update to DB version 36 failed:"), "DataHelper : onUpgrade() : ");
            }
        }

        if (oldV < 37) {
            try {
                db.execSQL("ALTER TABLE categories ADD COLUMN realTimeServiceName TEXT");
            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder("Update to DB version 37 failed:"), "DataHelper : onUpgrade() : ");
            }
        }

        // The rebuilt tables already have locCode, so the first ALTER usually throws and the
        // second is never reached. Both outcomes are only logged.
        if (oldV < 38) {
            try {
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN locCode TEXT");
                db.execSQL("ALTER TABLE attendancev2_calendarevents_table ADD COLUMN locCode TEXT");

            } catch (Exception e) {
                CodeHelpers.logError(e, new StringBuilder(""), "DataHelper : onUpgrade() : ");
            }
        }
        if (oldV < 39) {
            try {
                db.execSQL("ALTER TABLE startupData ADD COLUMN iBeaconTouchpointsEnabled TEXT");
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB in version 39 failed");
            }

        }

        // Tables rebuilt at version 35 already have beaconInfo, so this ALTER throws for them and
        // only logs a warning. Steps 41, 50 and 52 behave the same way for their columns.
        if (oldV < 40) {
            try {
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN beaconInfo TEXT");
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB in version 40 failed");
            }
        }

        if (oldV < 41) {
            try {
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN absenceReason TEXT");

            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 41 failed");
            }
        }

        if (oldV < 42) {
            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN locUrl TEXT");
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 42 failed");
            }
        }
        // The inner try means a failure to create tilecomponents is logged without counting the
        // step as failed. If the menuitems ALTER fails, the table creation is skipped.
        if (oldV < 43) {
            try {
                db.execSQL("ALTER TABLE menuitems ADD COLUMN productInstanceID TEXT");
                try {
                    db.execSQL("CREATE TABLE tilecomponents(id INTEGER PRIMARY KEY, profileId TEXT, tileId TEXT, tileName TEXT, tileScript);");
                } catch (Exception e) {
                    Dbg.e("DataHelper : createTileComponentsTable : ", e.getMessage());
                }

            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 43 failed");
            }
        }
        // Every builder here uses IF NOT EXISTS, so this step only fills in attendance and config
        // tables that are still missing and never changes existing ones.
        if (oldV < 44) {
            try {
                createIaapProductDetailsTable(db);
                createGlobalConfigTable(db);
                createCheckinStatusTable(db);
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS attendancev2_students_list_table(stud_email TEXT NOT NULL, firstName TEXT, lastName TEXT, personId TEXT, eventRef TEXT NOT NULL , PRIMARY KEY(stud_email, eventRef));");
                } catch (Exception e) {
                    Dbg.e("DataHelper : createStudentsAttendanceV2Table : ", e.getMessage());
                }
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS attendancev2_eventtype_table (eventType INT NOT NULL , eventRef TEXT NOT NULL, personId TEXT, PRIMARY KEY(eventType,eventRef,personId));");
                } catch (Exception e) {
                    Dbg.e("DataHelper : createEventTypeAttendanceV2 : ", e.getMessage());
                }
                createEventsAttendanceV2Table(db);
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 44 failed");
            }
        }

        // All six insight columns are added in order in one try, so the first one that already
        // exists stops the rest.
        if (oldV < 45) {
            try {
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN st TEXT");
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN mt TEXT");
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN mc TEXT");
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN p1 TEXT");
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN p2 TEXT");
                db.execSQL("ALTER TABLE insightrecords ADD COLUMN p3 TEXT");

            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 45 failed");
            }
        }
        if (oldV < 46) {
            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN locAdd3 TEXT");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN locAdd4 TEXT");
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 46 failed");
            }
        }

        // Any failure is logged at info level and the upgrade continues with the next step.
        if (oldV < 47) {
            try {
                db.execSQL("ALTER TABLE userAlerts ADD COLUMN _action TEXT NULL");
            } catch (Exception e) {
                Dbg.i("DB", "Alerts table already has the Original Date column.");
            }
        }

        if (oldV < 48) {
            try {
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN meeting TEXT NULL");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN meetingURL TEXT NULL");
                db.execSQL("ALTER TABLE calendaritems ADD COLUMN meetingURLDesc TEXT NULL");
            } catch (Exception e) {
                Dbg.w("DataHelper", "Update to DB in version 48 failed");
            }
        }
        // Runs after the version 48 step so the rebuilt table's copy finds the meeting columns. A
        // failure rolls back inside the helper and is then logged here.
        if (oldV < 49) {
            try {
                rebuildCalendarItemsTable(db);
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 49 failed");
            }
        }
        // Tables rebuilt at versions 31 to 35 already carry scannedQr, and for them this ALTER
        // only logs an error.
        if (oldV < 50) {
            try {
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN scannedQr TEXT");
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 50 failed");
            }
        }
        if (oldV < 51) {
            try {
                db.execSQL("ALTER TABLE userAlerts ADD COLUMN _direction TEXT NULL");
            } catch (Exception e) {
                Dbg.i("DB", "Alerts table already has the direction column column.");
            }
        }

        if (oldV < 52) {
            try {
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN hybridEventPayload TEXT");
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN beaconsRequired TEXT");
                db.execSQL("ALTER TABLE checkin_status_attendancev2_table ADD COLUMN gpsRequired TEXT");
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 52 failed");
            }
        }
        // When rsscache does not exist yet, this ALTER fails and is logged. onOpen runs after
        // onUpgrade and then creates the table with description included.
        if (oldV < 53) {
            try {
                db.execSQL("ALTER TABLE rsscache ADD COLUMN description TEXT");
            } catch (Exception e) {
                Dbg.e("DataHelper", "Update to DB in version 53 failed");
            }
        }

    }

    public static String[] getTableColumns(SQLiteDatabase _db, String _table) {
        ArrayList<String> _columnNames = new ArrayList<>();
        Cursor _cursor = _db.rawQuery("PRAGMA table_info(" + _table + ")", null);
        if (_cursor.moveToFirst()) {
            do {
                _columnNames.add(_cursor.getString(1));
            } while (_cursor.moveToNext());
        }
        // The array is sized from the list, so toArray fills it in place rather than allocating
        // another one.
        String[] _counArray = new String[_columnNames.size()];
        _counArray = _columnNames.toArray(_counArray);
        _cursor.close();
        return _counArray;
    }

    /**
     * Returns true as soon as one name in columnList contains colName as a substring, not only
     * when it matches exactly. For example, colName "locAdd" would match a list holding "locAdd1".
     * An empty list returns false.
     */
    public static Boolean containsColumn(String colName, String[] columnList) {
        for (String _string : columnList) {
            if (_string.contains(colName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The primary key is the triple (eventRef, eventType, stud_email), and id is a plain INTEGER,
     * not a rowid alias. The column list already includes every column that later upgrade steps
     * add, so a table built here makes those ALTERs fail harmlessly. Errors are logged and not
     * rethrown.
     */
    private static void createCheckinStatusTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS checkin_status_attendancev2_table (id INTEGER, checkin_status TEXT, checkin_time TEXT ,eventRef TEXT NOT NULL, desc1 TEXT, desc2 TEXT, start INT, end INT, teacherName TEXT, teacherEmail TEXT, locAdd1 TEXT, locCode TEXT, attendanceExclude TEXT, personId TEXT ,oneTimeCode TEXT,ipAddress TEXT, isOffline TEXT, latitude TEXT, longitude TEXT, locationAccuracy TEXT, password TEXT, eventType INT NOT NULL, stud_email TEXT, checkinType TEXT, deviceId TEXT, deviceTime TEXT, beaconInfo TEXT, absenceReason TEXT, scannedQr TEXT, hybridEventPayload TEXT, beaconsRequired TEXT, gpsRequired TEXT ,PRIMARY KEY(eventRef,eventType,stud_email));");
        } catch (Exception e) {
            Dbg.e("DataHelper : createCheckinStatusAttendanceTableName : ", e.getMessage());
        }
    }


    /**
     * id INTEGER PRIMARY KEY is the rowid, and personId and eventRef must be set on every insert.
     * Errors are logged and swallowed, so callers continue.
     */
    private static void createEventsAttendanceV2Table(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS attendancev2_calendarevents_table (locAdd2 TEXT, desc3 TEXT,desc2 TEXT,eventRef TEXT NOT NULL,calendarName TEXT,attendanceExclude TEXT,startOffset TEXT,id INTEGER PRIMARY KEY ,itemorder INT, calDate INT, desc1 TEXT, duration TEXT, durationUnit TEXT, end INT, legendCol TEXT, locAdd1 TEXT, locAddPostCode TEXT, locCode TEXT, locWorkTel TEXT, start INT, teacherEmail TEXT, teacherName TEXT, personId TEXT NOT NULL);");
        } catch (Exception e) {
            Dbg.e("DataHelper : createEventsAttendanceV2Table : ", e.getMessage());
        }
    }

    /**
     * Holds one configData text per row. profileid is required but not unique, so a profile can
     * have several rows.
     */
    private static void createGlobalConfigTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS global_config_data_table (id INTEGER PRIMARY KEY, profileid TEXT NOT NULL, configData TEXT)");
        } catch (Exception e) {
            Dbg.e("DataHelper : createGlobalConfigTable : ", e.getMessage());
        }
    }

    /**
     * product_instance is the TEXT primary key, so each product instance appears at most once.
     * Every column except _id is NOT NULL.
     */
    private static void createIaapProductDetailsTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS iaap_product_details (_id INTEGER, profileId  TEXT NOT NULL, product_json_config TEXT NOT NULL, product_instance TEXT PRIMARY KEY NOT NULL, product_name TEXT NOT NULL, product_enabled TEXT NOT NULL)");
        } catch (Exception e) {
            Dbg.e("DataHelper : createIaapProductDetailsTable : ", e.getMessage());
        }
    }


    /**
     * Rebuilds calendaritems with the exact column list and order used by onCreate, because ALTER
     * TABLE in SQLite can only append columns. The data goes into a temporary table and is copied
     * back by an explicit column list. If calendaritems lacks any listed column, the first INSERT
     * throws and nothing is changed.
     */
    private static void rebuildCalendarItemsTable(SQLiteDatabase db) {
        // The six statements form one unit. Without the transaction, a failure after the DROP
        // would leave the database with no calendaritems table.
        db.beginTransaction();
        try {

        //backup old table
        db.execSQL("CREATE TEMPORARY TABLE calItemsBackupTable(id INTEGER PRIMARY KEY,itemorder INT, calDate INT, desc1 TEXT, duration TEXT, durationUnit TEXT, end INT, legendCol TEXT, locAdd1 TEXT, locAddPostCode TEXT, locCode TEXT, locWorkTel TEXT, start INT, teacherEmail TEXT, teacherName TEXT, eventRef TEXT, desc2 TEXT, desc3 TEXT, locAdd2 TEXT, calendarName TEXT, attendanceExclude TEXT, startOffset INT, locUrl TEXT,locAdd3 TEXT, locAdd4 TEXT,meeting TEXT NULL,meetingURL TEXT NULL,meetingURLDesc TEXT NULL)");
        // The SELECT lists columns by name, so the copy does not depend on the physical column
        // order that earlier ALTERs left in the old table.
        db.execSQL("INSERT INTO calItemsBackupTable SELECT id,itemorder,calDate, desc1, duration, durationUnit, end, legendCol, locAdd1, locAddPostCode, locCode, locWorkTel, start, teacherEmail, teacherName, eventRef, desc2, desc3, locAdd2, calendarName, attendanceExclude, startOffset, locUrl,locAdd3 TEXT, locAdd4,meeting,meetingURL,meetingURLDesc FROM calendaritems");

        //drop old table
        db.execSQL("DROP TABLE calendaritems");

        //create new table with new schema
        db.execSQL("CREATE TABLE calendaritems(id INTEGER PRIMARY KEY,itemorder INT, calDate INT, desc1 TEXT, duration TEXT, durationUnit TEXT, end INT, legendCol TEXT, locAdd1 TEXT, locAddPostCode TEXT, locCode TEXT, locWorkTel TEXT, start INT, teacherEmail TEXT, teacherName TEXT, eventRef TEXT, desc2 TEXT, desc3 TEXT, locAdd2 TEXT, calendarName TEXT, attendanceExclude TEXT, startOffset INT, locUrl TEXT,locAdd3 TEXT, locAdd4 TEXT, meeting TEXT NULL,meetingURL TEXT NULL,meetingURLDesc TEXT NULL)");

        //copy from backup table to new table
        db.execSQL("INSERT INTO calendaritems SELECT id,itemorder,calDate, desc1, duration, durationUnit, end, legendCol, locAdd1, locAddPostCode, locCode, locWorkTel, start, teacherEmail, teacherName, eventRef, desc2, desc3, locAdd2, calendarName, attendanceExclude, startOffset, locUrl,locAdd3 TEXT, locAdd4, meeting,meetingURL,meetingURLDesc FROM calItemsBackupTable");

        //drop backup table
        db.execSQL("DROP TABLE calItemsBackupTable");

        // Only reached when every statement succeeded. If any step throws, this is skipped and
        // endTransaction closes without committing.
        db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure. An exception still propagates to the caller's catch
            // after the transaction ends.
            db.endTransaction();
        }
    }
}
