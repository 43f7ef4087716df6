/*
 * Runs off the main flow to fetch room-calendar events for the location linked to one detected
 * beacon. The beacon's identifiers select a local location, and the ROOMCAL service's credentials
 * and details build a retrieveCalendar XML request for that location's locRef. The request carries
 * a time window derived from the attendance paddings. The reply may hold a list of items or a
 * single item. Each item becomes a CalendarItem wrapped in a priority-1 RegisterEntry, and the
 * batch is posted to the fragment's handler as a BeaconBackgroundTask with action 2. Any missing
 * piece along the way (no location, credentials, response, or items) ends the run with nothing
 * posted.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class BeaconCalendarFetcher implements Runnable {
    final BeaconRegisterFragment fragment;
    final Beacon beacon;

    BeaconCalendarFetcher(BeaconRegisterFragment fragment, Beacon beacon) {
        super();
        this.fragment = fragment;
        this.beacon = beacon;
    }

    @Override
    public final void run() {
        BeaconRegisterFragment.BeaconInfo beaconInfo = this.fragment.new BeaconInfo(this.beacon);
        ArrayList locations = this.fragment.app.dh.getLocationWithBeacon(this.fragment.app.profileId, beaconInfo.getUuid(), beaconInfo.getMajor(), beaconInfo.getMinor());
        // Only the first matching location is used, and an empty result ends the run.
        if (locations.size() > 0) {
            HashMap location = (HashMap) locations.get(0);
            HashMap<String, String> credentials = this.fragment.app.getCredentialsForService("ROOMCAL");
            HashMap details = this.fragment.app.getDetailsForService("ROOMCAL");
            {
                String locDesc = (String) location.get("desc");
                // Without stored ROOMCAL credentials no request is made. Details, by contrast, are
                // read below without a null check.
                if (credentials != null) {
                    ServiceConnect service = new ServiceConnect();
                    Document requestDoc = DocumentHelper.createDocument();
                    Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");
                    Element root = requestDoc.addElement(new QName("retrieveCalendar", ns));
                    // paddings are configured in seconds; five minutes unless set
                    long padding = 300000L;
                    long offset = 300000L;
                    try {
                        if (this.fragment.app.defaults.containsKey("attendanceStartPadding")) {
                            // Both paddings are read only when the start padding key exists. For
                            // example, "30" becomes 30000 ms. If the end padding is absent or not
                            // a number, the exception is caught after padding has already been
                            // set, so offset keeps its 300000 default.
                            padding = Long.parseLong((String) this.fragment.app.defaults.get("attendanceStartPadding")) * 1000L;
                            offset = Long.parseLong((String) this.fragment.app.defaults.get("attendanceEndPadding")) * 1000L;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The start sent is now plus the start padding, and the end is now minus the
                    // end padding. With the defaults that is 300000 ms on either side of the
                    // current time.
                    long fromDate = System.currentTimeMillis() + padding;
                    long toDate = System.currentTimeMillis() - offset;

                    NetworkHelper.createdom4jElementWithContent(root, "username", (String) credentials.get("username"));
                    NetworkHelper.createdom4jElementWithContent(root, "password", (String) credentials.get("password"));
                    NetworkHelper.createdom4jElementWithContent(root, "locationRef", (String) location.get("locRef"));
                    NetworkHelper.createdom4jElementWithContent(root, "start", DateHelper.getTimeStamp(fromDate));
                    NetworkHelper.createdom4jElementWithContent(root, "end", DateHelper.getTimeStamp(toDate));

                    service.app = this.fragment.app;
                    service.dom4jpayload = requestDoc;
                    service.proxyAddress = (String) details.get("proxyAddress");
                    service.proxyKey = (String) details.get("proxyKey");
                    service.proxyUrl = (String) details.get("proxyUrl");
                    // Basic auth is applied only when both user and password are present; a lone
                    // value is ignored.
                    service.uniProxy = true;
                    if ((details.get("authUser") != null) && (details.get("authPass") != null)) {
                        service.basicAuthUser = (String) details.get("authUser");
                        service.basicAuthPassword = (String) details.get("authPass");
                    }

                    // An empty serviceURL counts as missing, so the request falls back to the
                    // app's baseURL with "/retrieveCalendar" appended.
                    if ((details.containsKey("serviceURL")) && (!((String) details.get("serviceURL")).equals(""))) {
                        service.url = (String) details.get("serviceURL");
                    } else {
                        service.url = this.fragment.app.defaults.getProperty("baseURL") + "/retrieveCalendar";
                    }

                    HashMap serviceResponse = service.callService();
                    if (serviceResponse != null) {
                        HashMap roomCalResponse = (HashMap) serviceResponse.get("roomCalendarResponse");
                        if (roomCalResponse != null) {
                            ArrayList calArray = null;
                            Object calendarData = roomCalResponse.get("calendar");
                            // A reply with several events arrives as a list. A single event
                            // arrives as a map whose calitem is wrapped into a one-element list.
                            // Any other shape leaves calArray null and nothing is posted.
                            if ((calendarData instanceof ArrayList)) {
                                calArray = (ArrayList) calendarData;
                            } else if ((calendarData instanceof HashMap)) {
                                HashMap calData = (HashMap) calendarData;
                                calArray = new ArrayList();
                                calArray.add((HashMap) calData.get("calitem"));
                            }
                            if ((calArray != null) && (calArray.size() > 0)) {
                                ArrayList items = new ArrayList();

                                for (int i = 0; i < calArray.size(); i++) {
                                    HashMap data = (HashMap) calArray.get(i);

                                    CalendarItem item = new CalendarItem();
                                    // the calendar the item belongs to: the service it came from,
                                    // as the timetable's items are named by their calType
                                    item.setCalendarName("ROOMCAL");
                                    // The raw start string is parsed three times: once here for
                                    // start, once for the start offset, and once for the display
                                    // time.
                                    item.setCalDate(DateHelper.getCalFromString((String) data.get("calDate")).getTime());
                                    item.setDesc1((String) data.get("desc1"));
                                    Dbg.i("BEACON", "Desc1: " + item.getDesc1() + ", Service Desc1: " + (String) data.get("desc1"));
                                    item.setDesc2((String) data.get("desc2"));
                                    item.setDesc3((String) data.get("desc3"));
                                    item.setDuration((String) data.get("duration"));
                                    item.setDurationUnit((String) data.get("durationUnit"));
                                    item.setEnd(DateHelper.getCalFromString((String) data.get("end")).getTime());
                                    item.setLegendCol((String) data.get("legendCol"));
                                    item.setLocAdd1((String) data.get("locAdd1"));
                                    item.setLocAddPostCode((String) data.get("locAddPostCode"));
                                    item.setLocCode((String) data.get("locCode"));
                                    item.setLocWorkTel((String) data.get("locWorkTel"));
                                    item.setStart(DateHelper.getCalFromString((String) data.get("start")).getTime());
                                    item.setTeacherEmail((String) data.get("teacherEmail"));
                                    item.setTeacherName((String) data.get("teacherName"));
                                    item.setEventRef((String) data.get("eventRef"));
                                    item.setLocRef((String) data.get("locRef"));
                                    item.setAttendanceExclude((String) data.get("attendanceExclude"));
                                    item.setStartOffset(CombiCalendarHelper.getOffsetFromString((String) data.get("start")));
                                    item.setLocUrl((String) data.get("locUrl"));

                                    // The service's id becomes the entry code, and desc1 becomes
                                    // its displayed name.
                                    String itemCode = (String) data.get("id");

                                    String itemDesc = (String) data.get("desc1");


                                    // If formatting fails, the time stays empty, so the range can
                                    // read, for example, "09:00 - " with only one side filled.
                                    String startTime = "";
                                    try {
                                        startTime = this.fragment.timeFormatter.format(DateHelper.getCalFromString((String) data.get("start")).getTime());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String endTime = "";
                                    try {
                                        endTime = this.fragment.timeFormatter.format(DateHelper.getCalFromString((String) data.get("end")).getTime());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Priority 1 marks a room-calendar entry. The click listener
                                    // uses this to open the attached CalendarItem with check-in
                                    // method 8.
                                    RegisterEntry item_entry = new RegisterEntry(itemCode, itemDesc, "", locDesc, BundleHelper.concat(startTime, " - ", endTime), 1, beacon, item.getEventRef());
                                    item_entry.setCalendarItem(item);
                                    // The location code is kept as the note, alongside the event
                                    // reference passed in the constructor.
                                    item_entry.setNote(item.getLocCode());
                                    items.add(item_entry);
                                }

                                if (items.size() > 0) {
                                    // The handler hands the list back to the fragment. Posting
                                    // only when at least one entry exists avoids an empty update.
                                    fragment.handler.post(new BeaconBackgroundTask(2, this, items));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
