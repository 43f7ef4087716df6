/*
 * Builds the JSON state handed to the attendance presentation layer, in one shape for lecturers
 * and one for students. Both shapes share the same parts: the global config parsed from the
 * profile's stored settings, a user block taken from cmApp, the instance id from the cmPrefs
 * preferences, the org code, and fetch flags read from static fields of AttendanceV2Fragment.
 * Lecturer state adds each check-in event with its attendee list from AttendanceV2DataHelper.
 * Student state adds each event's own check-in status and the device Bluetooth state. Most
 * builders catch and log their own exceptions, so callers get partial or null output rather than
 * an exception.
 */
package com.pelnobex.campusm.attendanceV2.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Student;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceV2JSONDataGenerator {
	/**
	 * Source of the config text, the event lists and the attendees; one helper is created per
	 * generator and reused by every build.
	 */
	AttendanceV2DataHelper dataHelper;
	cmApp app;

	/**
	 * The same cmApp supplies the data helper, the user fields, the cmPrefs preferences and the
	 * org code.
	 */
	public AttendanceV2JSONDataGenerator(cmApp app) {
		dataHelper = new AttendanceV2DataHelper(app);
		this.app = app;
	}

	/**
	 * Lists the lecturer's check-in events, each with its attendees and the current student fetch
	 * flags. The array is created before any lookup, so a failure while reading the list returns
	 * an empty array. An exception partway through the loop returns the events already added and
	 * drops the rest.
	 */
	private JSONArray buildEventsArray() {
		JSONArray eventsArray = null;
		try {
			eventsArray = new JSONArray();
			ArrayList<CalendarItem> checkinList = dataHelper.getAttendanceV2CheckinEventsListForLecturer();
			Dbg.i("generateDataForLecturerScreen :","No of events:"+checkinList.size());
			for (CalendarItem item : checkinList) {
				JSONObject eventObject = new JSONObject();
				eventObject.put("eventRef", item.getEventRef());
				eventObject.put("desc1", item.getDesc1());
				eventObject.put("desc2", item.getDesc2());
				eventObject.put("start",DateHelper.getTimeStamp(item.getStart().getTime()));
				eventObject.put("end",DateHelper.getTimeStamp(item.getEnd().getTime()));
				eventObject.put("teacherName", item.getTeacherName());
				eventObject.put("teacherEmail", item.getTeacherEmail());
				eventObject.put("locAdd1", item.getLocAdd1());

				// Maps the exclude string without regard to case: null gives false, "TRUE" or
				// "true" gives true and "false" gives false. An empty string or any other text
				// such as "yes" leaves the key out entirely.
				if (item.getAttendanceExclude()!=null){
					if (!item.getAttendanceExclude().equals("")){
						if (item.getAttendanceExclude().equalsIgnoreCase("true")) {
							eventObject.put("attendanceExclude", true);
						}else if (item.getAttendanceExclude().equalsIgnoreCase("false")){
							eventObject.put("attendanceExclude", false);
						}
					}
				}else{
					eventObject.put("attendanceExclude", false);
				}

				// Get Students
				JSONArray studentsArray = new JSONArray();
				// A null or empty attendee list still writes the students key, as an empty array.
				ArrayList<AttendanceV2Student> studentsList = dataHelper.getAttendeesListByEvent(item.getEventRef());
				if (studentsList != null && studentsList.size() > 0) {
					for (AttendanceV2Student student : studentsList) {
						JSONObject studentObj = new JSONObject();
						studentObj.put("firstName", student.getFirstName());
						studentObj.put("lastName", student.getLastName());
						studentObj.put("email", student.getEmail());
						studentObj.put("personId", student.getPersonId());
						JSONObject obj = new JSONObject();
						// A student with no recorded status is sent as status "none", so every
						// checkinStatus object has a status.
						if (student.getStatus()!=null){
							obj.put("status",student.getStatus());
						}else{
							obj.put("status","none");
						}
						studentObj.put("checkinStatus", obj);
						studentsArray.put(studentObj);
					}
				}

				// Both fetch flags are static fields of AttendanceV2Fragment, so every event in
				// one build carries the same values.
				if (AttendanceV2Fragment.studentsFetching){
					eventObject.put("studentsFetching", true);
				}else{
					eventObject.put("studentsFetching", false);
				}

				eventObject.put("studentsFetchError", AttendanceV2Fragment.studentsFetchError);

				eventObject.put("students", studentsArray);
				// Adding event object to array
				eventsArray.put(eventObject);
			}
		} catch (Exception e) {
			Dbg.i("AttendanceV2JSONDataGenerator : returnStateSchemaForLecturer : ", e.getMessage() + "");
		}
		return eventsArray;
	}

	/**
	 * Assembles the lecturer state. An exception stops the build at that point, for example a
	 * non-numeric personId in Integer.parseInt. The object is then returned with only the keys put
	 * before the failure, such as config and platform.
	 */
	private JSONObject buildLecturerState() {
		JSONObject lecturerDataObject = new JSONObject();
		try {
			SharedPreferences sp = app.getSharedPreferences("cmPrefs",
					Context.MODE_PRIVATE);
			JSONObject eventsObj = new JSONObject();
			JSONObject userObj;

			// If the config comes back null, JSONObject.put with a null value stores nothing, so
			// the config key is absent rather than null.
			JSONObject obj = generateJSONGlobalConfigObject();

			// Global Config object
			lecturerDataObject.put("config", obj);

			lecturerDataObject.put("platform", "android");

			// User Object
			userObj = new JSONObject();
			userObj.put("name", app.firstName);
			userObj.put("personId", Integer.parseInt(app.personId));
			userObj.put("firstname", String.valueOf(app.firstName));
			userObj.put("surname", String.valueOf(app.surname));
			lecturerDataObject.put("user", userObj);

			// Falls back to "0" when no ATM2_PRODUCT_ID has been stored.
			lecturerDataObject.put("instanceId",sp.getString("ATM2_PRODUCT_ID", "0"));

			lecturerDataObject.put("orgCode", cmApp.getOrgCode(app));

			// Add here flag to let presentation layer know
			// that we are fetching or updating events data
			lecturerDataObject.put("eventsFetching",AttendanceV2Fragment.eventsFetching);

			// The key is left out until a last-updated value exists.
			if (AttendanceV2Fragment.getEventsLastUpdated() != null){
				lecturerDataObject.put("eventsLastUpdated", AttendanceV2Fragment.getEventsLastUpdated());
			}

			// Get events
			lecturerDataObject.put("events", buildEventsArray());
		} catch (Exception e) {
			Dbg.i("AttendanceV2JSONDataGenerator : returnStateSchemaForLecturer : ",e.getMessage() + "");
		}
		return lecturerDataObject;
	}

	/**
	 * Converts a student calendar item into the event shape used once it has a check-in status.
	 * Fields whose getter returns null are left out by JSONObject.put. A null start or end throws
	 * a NullPointerException, and a JSONException is passed to the caller.
	 */
	public static JSONObject calendarViewItemToAttendanceItem(CalendarItemV2 item) throws JSONException {
		JSONObject eventObj = new JSONObject();

		eventObj.put("eventRef",item.getEventRef());

		eventObj.put("desc1", item.getDesc1());
		eventObj.put("desc2", item.getDesc2());
		eventObj.put("desc3", item.getDesc3());

		eventObj.put("start", DateHelper.getTimeStamp(item.getStart().getTime()));
		eventObj.put("end", DateHelper.getTimeStamp(item.getEnd().getTime()));

		eventObj.put("teacherName", item.getTeacherName());
		eventObj.put("teacherEmail", item.getTeacherEmail());

		eventObj.put("locUrl", item.getLocUrl());
		eventObj.put("locCode", item.getLocCode());

		eventObj.put("locAdd1", item.getLocAdd1());
		eventObj.put("locAdd2", item.getLocAdd2());
		eventObj.put("locAdd3", item.getLocAdd3());
		eventObj.put("locAdd4", item.getLocAdd4());
		eventObj.put("locPostCode", item.getLocAddPostCode());

		// Meeting
		eventObj.put("meeting", item.isMeeting());
		eventObj.put("meetingURL", item.getMeetingURL());
		eventObj.put("meetingURLDesc", item.getMeetingDescription());

		// Courses
		eventObj.put("courseName", item.getCourseName());
		eventObj.put("courseCode", item.getCourseCode());

		// Same exclude mapping as the lecturer events: null gives false, "true" or "false" in any
		// case gives the matching boolean, and any other text leaves the key out.
		if (item.getAttendanceExclude()!=null){
			if (!item.getAttendanceExclude().equals("")){
				if (item.getAttendanceExclude().equalsIgnoreCase("true")) {
					eventObj.put("attendanceExclude", true);
				}else if (item.getAttendanceExclude().equalsIgnoreCase("false")){
					eventObj.put("attendanceExclude", false);
				}
			}
		}else{
			eventObj.put("attendanceExclude", false);
		}

		// Checkin status, with the checkin time when known
		JSONObject obj = new JSONObject();
		// The checkinStatus object is attached only when a status exists, and checkinTime is added
		// inside it only when the time is also known. A status with no time yields just the status
		// field.
		if (item.getCheckinStatus() != null) {
			obj.put("status", item.getCheckinStatus());

			if (item.getCheckinTime() != null) {
				obj.put("checkinTime", item.getCheckinTime().getTime());
			}

			eventObj.put("checkinStatus", obj);
		}

		return eventObj;
	}

	/**
	 * Builds the descriptive payload for one event, looked up by reference in the shared
	 * TTDataSelector instance. An unknown reference returns an empty object, not null. Unlike
	 * calendarViewItemToAttendanceItem, it carries no attendanceExclude or checkinStatus.
	 */
	public static JSONObject generateHybridCheckinPayload(String eventRef) throws JSONException{

		JSONObject eventObj = new JSONObject();
		CalendarItem item = TTDataSelector.INSTANCE.getCalItemByRef(eventRef);

		if (item==null){
			return eventObj;
		}

		eventObj.put("eventRef", item.getEventRef());

		eventObj.put("desc1", item.getDesc1());
		eventObj.put("desc2", item.getDesc2());
		eventObj.put("desc3", item.getDesc3());

		eventObj.put("start", DateHelper.getTimeStamp(item.getStart().getTime()));
		eventObj.put("end", DateHelper.getTimeStamp(item.getEnd().getTime()));

		eventObj.put("teacherName", item.getTeacherName());
		eventObj.put("teacherEmail", item.getTeacherEmail());

		eventObj.put("locAdd1", item.getLocAdd1());
		eventObj.put("locCode", item.getLocCode());
		eventObj.put("locUrl",item.getLocUrl());
		eventObj.put("locPostCode", item.getLocAddPostCode());
		eventObj.put("locAdd2",item.getLocAdd2());
		eventObj.put("locAdd3",item.getLocAdd3());
		eventObj.put("locAdd4",item.getLocAdd4());
		eventObj.put("locPostCode", item.getLocAddPostCode());

		// Meeting
		eventObj.put("meeting", item.isMeeting());
		eventObj.put("meetingURL", item.getMeetingURL());
		eventObj.put("meetingURLDesc", item.getMeetingDescription());

		// Courses
		eventObj.put("courseName", item.getCourseName());
		eventObj.put("courseCode", item.getCourseCode());

		return eventObj;
	}

	/**
	 * Returns true only when a default adapter exists and its state is STATE_ON. Each of these
	 * gives false: a device with no adapter, an adapter that is still turning on, or any exception
	 * while reading the state.
	 */
	public static boolean isBluetoothEnabled(){
		boolean enabled = false;
		try{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null){
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
					enabled = true;
			}

			return enabled;
		}catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"AttendanceV2JSONDataGenerator : isBluetoothOn");
			return false;
		}
	}

	/**
	 * buildLecturerState catches its own exceptions, so this normally returns a possibly partial
	 * object. It returns null only if an exception escapes that method.
	 */
	public JSONObject generateDataForLecturer() {
		JSONObject data;
		try {
			data = buildLecturerState();
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"AttendanceV2JSONDataGenerator : generateDataForLecturer : ");
			data = null;
		}
		return data;
	}

	//Generates data for student
	public JSONObject generateDataForStudent(){
		// Returns null when returnStateSchemaForStudent fails, because that method returns null
		// from its own catch. The local catch only handles what escapes it.
		JSONObject data;
		try {
			data = returnStateSchemaForStudent();
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"AttendanceV2JSONDataGenerator : generateDataForStudent : ");
			data = null;
		}
		return data;
	}

	// config to be shared between student and lecturer.
	public JSONObject generateJSONGlobalConfigObject() {
		// Parses the config stored for the current profile and returns null when reading or
		// parsing fails. Both state builders put the result under the config key.
		JSONObject configObject = null;
		try {
			// Get config data for profile id
			String configData = dataHelper.getConfigDataForATM2(app.profileId);
			configObject = new JSONObject(configData);
		} catch (Exception e) {
			Dbg.i("AttendanceV2JSONDataGenerator : generateJSONGlobalConfigObject", e.getMessage());
		}
		return configObject;
	}

	/**
	 * Builds the student events array. It is synchronized on this generator, so two threads
	 * calling it on one instance run one at a time. As in the lecturer list, an exception partway
	 * through returns the events added so far.
	 */
	public synchronized JSONArray generateJSONStateEventsDataForStudent() {

		JSONArray arr = null;
		try {
			arr = new JSONArray();
			// Get all attendance calendar events
			List<CalendarItemV2> events = dataHelper.getAttendanceV2CheckinEventsList();
			for (CalendarItemV2 entry : events) {
				//generate JSON payload to apply in the hybrid app when checkin/checkout
				entry.setHybridEventPayload(generateHybridCheckinPayload(entry.getEventRef()).toString());
				// Items with a check-in status use the fuller attendance shape. Items without one
				// get a second, freshly looked-up hybrid payload object.
				arr.put(entry.getCheckinStatus() != null ? calendarViewItemToAttendanceItem(entry): generateHybridCheckinPayload(entry.getEventRef()));
			}
		} catch (Exception e) {
			Dbg.e("AttendanceV2JSONDataGenerator : generateEventsDataForAttendance :", e.getMessage());
		}
		return arr;
	}

	/**
	 * Assembles the student state. Unlike the lecturer builder, any exception here discards
	 * everything built so far and returns null, for example when app.personId is not a number.
	 */
	public JSONObject returnStateSchemaForStudent() {
		JSONObject stateObject = new JSONObject();
		try {
			SharedPreferences sp = app.getSharedPreferences("cmPrefs",Context.MODE_PRIVATE);
			JSONObject eventsObj = new JSONObject();
			JSONObject userObj;
			JSONObject obj = generateJSONGlobalConfigObject();

			// Global Config object
			stateObject.put("config",obj);
			stateObject.put("platform","android");

			// User Object
			userObj = new JSONObject();
			userObj.put("name", app.firstName);
			userObj.put("personId",Integer.parseInt(app.personId));
			userObj.put("firstname",String.valueOf(app.firstName));
			userObj.put("surname",String.valueOf(app.surname));
			stateObject.put("user",userObj);
			stateObject.put("instanceId",sp.getString("ATM2_PRODUCT_ID", "0"));
			stateObject.put("orgCode", cmApp.getOrgCode(app));
			// The events array catches its own failures, so a bad event does not stop the
			// Bluetooth block and fetch flags that follow.
			stateObject.put("events",generateJSONStateEventsDataForStudent());

			// Append the bluetooth status for crowdsource checkin
			JSONObject btDataObj = new JSONObject();
			// The adapter state is read at build time, so each rebuild reflects whether Bluetooth
			// is on at that moment.
			btDataObj.put("enabled", isBluetoothEnabled());
			stateObject.put("bluetooth", btDataObj);

			// Add here flag to let presentation layer know
			// that we are fetching or updating events data
			stateObject.put("eventsFetching",AttendanceV2Fragment.eventsFetching);

			if (AttendanceV2Fragment.getEventsLastUpdated() != null){
				stateObject.put("eventsLastUpdated", AttendanceV2Fragment.getEventsLastUpdated());
			}
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(""),"AttendanceV2JSONDataGenerator : returnStateSchemaForStudent : ");
			return null;
		}
		return stateObject;
	}
}
