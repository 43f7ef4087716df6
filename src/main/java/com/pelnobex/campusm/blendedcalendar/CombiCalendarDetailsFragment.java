/*
 * Shows the full details of one calendar event, which arrives as a serialized CalendarItem
 * argument together with a colour. onCreateView sets up a RecyclerView with its adapter,
 * decoration and scroll listener. populateDetails then writes the time, duration and description
 * text and, on first creation only, fills the items list with location, meeting, phone, lecturer
 * and add-to-calendar rows. Row buttons carry an action type that performDetailAction turns into
 * opening a map, the dialler, SMS, e-mail, the device calendar or a meeting link. updateShadow
 * shows a shadow view once the list has scrolled at least minTouchArea pixels.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.ContentDescriptionHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CombiCalendarDetailsFragment extends Fragment
{
    /**
     * Bundle key for the Serializable CalendarItem; onCreateView dereferences the item, so callers
     * must supply it.
     */
    public static final String ARG_CALENDAR_ITEM = "_calendarItem";
    /**
     * Bundle key for the int colour; when it is absent, the field's current value, black, is kept.
     */
    public static final String ARG_COLOUR = "_colour";

    /**
     * One button on a detail row; actionType picks the branch in performDetailAction (1 map, 2 dial, 3
     * SMS, 4 e-mail, 5 add to calendar, 6 online meeting).
     */
    public class Action
    {
        /**
         * Not validated here; in performDetailAction a value outside 1 to 6 matches no case and
         * does nothing.
         */
        private int actionType;
        private String hint;
        private int drawableRes;

        public Action(int actionType, String hint, int drawableRes)
        {
            this.actionType = actionType;
            this.hint = hint;
            this.drawableRes = drawableRes;
        }

        public int getActionType()
        {
            return actionType;
        }

        public int getDrawableRes()
        {
            return drawableRes;
        }

        public String getHint()
        {
            return hint;
        }
    }

    private RecyclerView recyclerView;
    private View shadowView;
    private CalendarItem calendarItem;
    private SimpleDateFormat dateFormat;
    /**
     * Read by the view holders through adapter.fragment to tint row titles, and painted on the
     * colour strip in onCreateView.
     */
    int colour = Color.BLACK;
    /**
     * Holds DetailItem and ActionItem rows in display order; it belongs to the fragment instance,
     * so it outlives a recreated view and is filled only once.
     */
    ArrayList items = new ArrayList();
    private CombiLinearLayoutManager layoutManager;
    private CombiCalendarDetailsAdapter adapter;
    /**
     * Scroll offset in pixels that updateShadow compares against minTouchArea; reset to 0 each
     * time the view is created.
     */
    int scrollY = 0;
    ContentDescriptionHelper contentDescriptionHelper = null;
    /**
     * Pixel value of the min_touch_area dimension, used as the scroll threshold for showing the
     * shadow.
     */
    float minTouchArea;
    TextView showMoreView, descriptionView;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in onCreateView and kept
     * in this package-visible field.
     */
    int selectableItemBackgroundRes;

    public CombiCalendarDetailsFragment()
    {
    }

    /**
     * Shows the shadow at or past the threshold: with minTouchArea at 96 px, scrollY 95 hides it
     * and scrollY 96 shows it.
     */
    static void updateShadow(CombiCalendarDetailsFragment f)
    {
        if (f.scrollY >= f.minTouchArea)
        {
            f.shadowView.setVisibility(View.VISIBLE);
        }
        else
        {
            f.shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the button's action by its type; every branch reads calendarItem, so it must be set
     * before a button can be tapped.
     */
    static void performDetailAction(CombiCalendarDetailsFragment f, int actionType)
    {
        switch (actionType)
        {
            case 1: // show on map
            {
                // Any exception from parsing, lookup or navigation ends in the same "Couldn't find
                // this location" toast plus a logged error.
                try
                {
                    String locUrl = f.calendarItem.getLocUrl();
                    if (locUrl != null && !locUrl.equals(""))
                    {
                        // In-app links go through ActionBroker, which tries the current parser
                        // first and the legacy one only when that returns null; any other URL is
                        // opened by whatever app handles ACTION_VIEW.
                        if (locUrl.contains("campusm://"))
                        {
                            ActionBroker fa = new ActionBroker(f.getActivity());
                            ActionBroker.ActionInstance ai = fa.parseUrlAction(locUrl);
                            if (ai == null)
                            {
                                try
                                {
                                    ai = fa.parseUrlActionLegacy(locUrl);
                                }
                                catch (Exception e)
                                {
                                    Dbg.e("CombiCalendarDetailsFragment : case ACTION_MAP : ", "" + e.getMessage());
                                }
                            }

                            if (ai != null)
                            {
                                ((FragmentHolder)f.getActivity()).performAction(ai);
                            }
                            else
                            {
                                Toast.makeText(f.getActivity(), "Couldn't find this location", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(locUrl));
                            f.startActivity(i);
                        }
                    }
                    else if (f.calendarItem.getLocCode() != null)
                    {
                        cmApp fa = (cmApp)f.getActivity().getApplication();
                        String locCode = f.calendarItem.getLocCode();
                        // Only the first code in a %,%-separated list is looked up, so "A12%,%B7"
                        // gives "A12". A code made only of the separator, such as "%,%", splits to
                        // an empty array and is then used as it stands.
                        String[] arr = locCode.split("%,%");
                        if (arr.length > 0)
                        {
                            locCode = arr[0];
                        }

                        // Resolves the code for the current profile into the posCode and mapCode
                        // passed to the maps screen; a null result means no such location.
                        HashMap<String, String> fh = fa.dh.getLocFromPosCode(locCode, fa.profileId);
                        if (fh != null)
                        {
                            Bundle args = new Bundle();
                            args.putString("posCode", fh.get("posCode"));
                            args.putString("mapCode", fh.get("mapCode"));
                            // 22 is the maps screen
                            ((FragmentHolder)f.getActivity()).navigate(22, args);
                        }
                        else
                        {
                            Toast.makeText(f.getActivity(), "Couldn't find this location", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(f.getActivity(), "Couldn't find this location", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(f.getActivity(), "Couldn't find this location", Toast.LENGTH_LONG).show();
                    CodeHelpers.logError(e, new StringBuilder(), "CombiCalendarDetailsFragment : catch : ");
                }

                break;
            }
            case 2: // dial
            {
                // The dialler starts only when some activity can handle ACTION_DIAL; otherwise the
                // tap does nothing.
                if (f.calendarItem.getLocWorkTel() != null)
                {
                    String uri = "tel:" + f.calendarItem.getLocWorkTel();

                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    if (f.getActivity().getPackageManager().queryIntentActivities(callIntent, 0).size() > 0)
                    {
                        try
                        {
                            f.startActivity(callIntent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            }
            case 3: // sms
            {
                if (f.calendarItem.getLocWorkTel() != null)
                {
                    // Unlike dialling, no resolver check is made here; if no app can send SMS, the
                    // exception is caught and logged.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:" + f.calendarItem.getLocWorkTel()));
                    smsIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, f.calendarItem.getLocWorkTel());
                    try
                    {
                        f.startActivity(smsIntent);
                    }
                    catch (Exception e)
                    {
                        Dbg.e("combiCalendarDetailsFragemnt: actUponAction", "error starting activity ", e);
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 4: // e-mail
            {
                if (f.calendarItem.getTeacherEmail() != null)
                {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes an array, so the teacher's address is wrapped as a
                    // one-element array.
                    email.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{f.calendarItem.getTeacherEmail()});
                    f.startActivity(email);
                }

                break;
            }
            case 5: // add to calendar
            {
                // Start and end must both be non-null here; DateHelper receives them as epoch
                // milliseconds, a value that does not depend on each Calendar's time zone.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(f.calendarItem.getStart());
                c1.setTimeZone(TimeZone.getDefault());

                Calendar c2 = Calendar.getInstance();
                c2.setTime(f.calendarItem.getEnd());
                c2.setTimeZone(TimeZone.getDefault());

                DateHelper.pushAppointmentsToCalender(f.getActivity(), f.calendarItem.getDesc1(), f.calendarItem.getTeacherName(), f.calendarItem.getLocAdd1(), c1.getTimeInMillis(), c2.getTimeInMillis());
                ((cmApp)f.getActivity().getApplication()).addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "AddToCalendar");
                break;
            }
            case 6: // go to online meeting
            {
                CalendarItem item = f.calendarItem;
                String methodTag = Dbg.getMethodTag("CombiCalendarDetailsFragment", "goToMeeting");
                // If no activity can open the meeting link, the failure is only logged, and the
                // user sees no message.
                String meetingURL = item.getMeetingURL();
                if (meetingURL != null && !meetingURL.isEmpty())
                {
                    Intent meetingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(meetingURL));
                    try
                    {
                        f.startActivity(meetingIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Dbg.w(methodTag, "could not open activity for url: ".concat(meetingURL));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Re-reads the list's scroll offset after the configuration change so that the shadow
        // matches the current position.
        scrollY = recyclerView.getScrollY();
        updateShadow(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInsatnceState)
    {
        super.onCreateView(inflater, container, savedInsatnceState);
        View view = inflater.inflate(R.layout.fragment_combi_detail, container, false);

        // Arguments supply the event and its tint; if no colour is given, black is kept.
        if (getArguments() != null)
        {
            calendarItem = (CalendarItem)getArguments().getSerializable(ARG_CALENDAR_ITEM);
            colour = getArguments().getInt(ARG_COLOUR, colour);
        }

        cmApp fa = ((cmApp)getActivity().getApplication());
        contentDescriptionHelper = new ContentDescriptionHelper(fa);

        // The date-time pattern is built by CombiCalendarHelper from the timeDateFormat default.
        dateFormat = new SimpleDateFormat(CombiCalendarHelper.makeDateFormatStringTakeUser24hPref(getActivity(), fa.defaults.getProperty("timeDateFormat")), Locale.getDefault());

        recyclerView = (RecyclerView)view.findViewById(R.id.rvItems);

        shadowView = view.findViewById(R.id.vShadow);

        layoutManager = new CombiLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        adapter = new CombiCalendarDetailsAdapter(this);

        minTouchArea = getResources().getDimension(R.dimen.min_touch_area);

        TypedValue typedValue = new TypedValue();
        // Resolves the attribute through the activity's theme; passing true follows references, so
        // resourceId holds the final resource.
        getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, typedValue, true);
        selectableItemBackgroundRes = typedValue.resourceId;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DetailItemDecoration(this));
        // A new view starts unscrolled, so any offset left from a previous view is cleared before
        // the listener is attached.
        scrollY = 0;
        recyclerView.addOnScrollListener(new ScrollListener(this));

        View colourView = view.findViewById(R.id.vColour);
        colourView.setBackgroundColor(colour);
        // Gives screen readers a description of the colour strip: a label plus the calendar's
        // position for its type.
        contentDescriptionHelper.setContentDescriptionValue(colourView, getString(R.string.id_calendar_type_color_) + CombiCalendarHelper.getCalendarPositionForType(getActivity(), calendarItem.getCalendarName()), null);

        // Rows are built only on the first view creation. When the view is recreated, the list
        // already holds rows, so passing true refreshes only the text and avoids duplicate rows.
        if (items.size() == 0)
        {
            populateDetails(view, false);
        }
        else
        {
            populateDetails(view, true);
        }

        if (calendarItem != null)
        {
            // Records a page hit named after the event's first description.
            cmApp cmapp = (cmApp)getActivity().getApplication();
            cmapp.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, calendarItem.getDesc1());
        }

        return (view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FragmentHolder fh = (FragmentHolder)getActivity();
        ActionBar actionBar = fh.getSupportActionBar();
        // Clears the action bar title each time the fragment resumes; the event title is shown in
        // the layout's tvTitle instead.
        actionBar.setTitle("");
    }

    /**
     * Writes the title and description text on every call, and appends detail rows to items only
     * when hasItems is false.
     */
    private void populateDetails(View view, Boolean hasItems)
    {
        if (calendarItem != null)
        {
            TextView babTitle = view.findViewById(R.id.tvTitle);
            babTitle.setText(calendarItem.getDesc1());

            String eventAll = "";
            if (calendarItem.getStart() != null)
            {
                TimeZone tz = TimeZone.getDefault();
                // Device offset in milliseconds at the event's start instant, so daylight saving
                // on that date is included.
                long tzOffset = tz.getOffset(calendarItem.getStart().getTime());
                long eventOffset = calendarItem.getStartOffset();

                // When the device and event offsets differ, the times appear twice: first in
                // device time under a your-time-zone heading, then shifted into the event's zone.
                if (tzOffset != eventOffset)
                {
                    eventAll += DataHelper.getDatabaseString(getString(R.string.lp_yourTimeZone)) + ":\n";
                }

                eventAll += DataHelper.getDatabaseString(getString(R.string.lp_start)) + ": " + dateFormat.format(calendarItem.getStart());

                if (calendarItem.getEnd() != null)
                {
                    eventAll += "\n" + DataHelper.getDatabaseString(getString(R.string.lp_end)) + ": " + dateFormat.format(calendarItem.getEnd());
                }

                if (tzOffset != eventOffset)
                {
                    // Shows the offset in whole hours, truncated by integer division. 3600000 ms
                    // prints "+1", -18000000 prints "-5" using the number's own sign, and 19800000
                    // (5.5 h) prints "+5".
                    eventAll += "\n\n" + DataHelper.getDatabaseString(getString(R.string.lp_eventTimezone)) + " (" + DataHelper.getDatabaseString(getString(R.string.lp_UTC)) + ((eventOffset >= 0) ? "+" : "") + (eventOffset / 1000 / 60 / 60) + "):";

                    // Shifts device time into event time: with tzOffset at +1 h and eventOffset at
                    // 0, a 10:00 local start prints as 09:00.
                    eventAll += "\n" + DataHelper.getDatabaseString(getString(R.string.lp_start)) + ": " + dateFormat.format(new Date(calendarItem.getStart().getTime() - tzOffset + eventOffset));

                    if (calendarItem.getEnd() != null)
                    {
                        eventAll += "\n" + DataHelper.getDatabaseString(getString(R.string.lp_end)) + ": " + dateFormat.format(new Date(calendarItem.getEnd().getTime() - tzOffset + eventOffset));
                    }
                }

                if (calendarItem.getEnd() != null)
                {
                    // Duration examples: 90 minutes gives "1 hour 30 minutes", exactly 2 hours
                    // gives "2 hours" with no minute part, and 45 minutes takes the under-an-hour
                    // branch.
                    long durationLong = calendarItem.getEnd().getTime() - calendarItem.getStart().getTime();

                    long hours = TimeUnit.MILLISECONDS.toHours(durationLong);
                    if (hours >= 1)
                    {
                        String hoursstr;
                        if (hours == 1)
                        {
                            hoursstr = DataHelper.getDatabaseString(getString(R.string.lp_hour));
                        }
                        else
                        {
                            hoursstr = DataHelper.getDatabaseString(getString(R.string.lp_hours));
                        }

                        // Removes the whole hours in milliseconds so only the leftover minutes
                        // remain; toMinutes then drops any seconds.
                        long min = durationLong - hours * 60 * 60 * 1000;
                        min = TimeUnit.MILLISECONDS.toMinutes(min);

                        if (min > 0)
                        {
                            String minstr;
                            if (min == 1)
                            {
                                minstr = DataHelper.getDatabaseString(getString(R.string.lp_minute));
                            }
                            else
                            {
                                minstr = DataHelper.getDatabaseString(getString(R.string.lp_minutes));
                            }

                            eventAll += "\n\n" + DataHelper.getDatabaseString(getString(R.string.lp_Duration)) + ": " + hours + " " + hoursstr + " " + min + " " + minstr;
                        }
                        else
                        {
                            eventAll += "\n\n" + DataHelper.getDatabaseString(getString(R.string.lp_Duration)) + ": " + hours +  " " + hoursstr;
                        }
                    }
                    else
                    {
                        // A duration under an hour, including zero, is shown in minutes only, and
                        // 0 uses the plural word.
                        long min = TimeUnit.MILLISECONDS.toMinutes(durationLong);
                        String minstr;
                        if (min == 1)
                        {
                            minstr = DataHelper.getDatabaseString(getString(R.string.lp_minute));
                        }
                        else
                        {
                            minstr = DataHelper.getDatabaseString(getString(R.string.lp_minutes));
                        }

                        eventAll += "\n\n" + DataHelper.getDatabaseString(getString(R.string.lp_Duration)) + ": " + min + " " + minstr;
                    }
                }
            }

            // The calendar's display name is always appended, even when the event has no start
            // time.
            String calendarDisplayName = TTStateManager.INSTANCE.getCalendarDisplayName(calendarItem.getCalendarName());
            eventAll += "\n" + calendarDisplayName + "\n";
            if (calendarItem.getDesc2() != null)
            {
                eventAll += "\n" + calendarItem.getDesc2();
            }

            if (calendarItem.getDesc3() != null)
            {
                eventAll += "\n" + calendarItem.getDesc3();
            }

            try
            {
                descriptionView = (TextView)view.findViewById(R.id.tvDescription);
                showMoreView = (TextView)view.findViewById(R.id.tvShowMoreOrLess);

                // Caps the text at 2000 characters plus " ...", so at most 2004 characters reach
                // the view.
                if (eventAll.length() > 2000)
                {
                    eventAll = eventAll.substring(0, 2000) + " ...";
                }

                // Posted to the description view's queue, so it runs on the UI thread after
                // onCreateView has returned.
                descriptionView.post(new BucketStateRunnable(0, this, eventAll));

                showMoreView.setOnClickListener(new ShowMoreClickListener(this));
            }
            catch (Exception e)
            {
                CodeHelpers.logError(e, new StringBuilder(), "CombiCalendarDetailsFrament : setEventDescriptionText : ");
            }

            // Rows are appended in a fixed order: location, online meeting, phone, lecturer, then
            // add to calendar.
            if (!hasItems)
            {
                // The five address parts are joined with ", " and null or empty parts are skipped:
                // {"Block A", null, "", "Town", "AB1 2CD"} gives "Block A, Town, AB1 2CD".
                String[] locData = {calendarItem.getLocAdd1(), calendarItem.getLocAdd2(), calendarItem.getLocAdd3(), calendarItem.getLocAdd4(), calendarItem.getLocAddPostCode()};

                String ev = "";
                String add = "";

                for (int i = 0; i < 5; i++)
                {
                    if ((locData[i] != null) && (!locData[i].isEmpty()))
                    {
                        add += ev + locData[i];
                        ev = ", ";
                    }
                }

                if (!add.isEmpty())
                {
                    ArrayList buts = new ArrayList();

                    // && binds tighter than ||, so the map button appears for either a non-empty
                    // location code or a non-empty URL. A location with no address text gets no
                    // row at all.
                    if (calendarItem.getLocCode() != null && calendarItem.getLocCode().length() > 0 || calendarItem.getLocUrl() != null && calendarItem.getLocUrl().length() > 0)
                    {
                        buts.add(new Action(1, DataHelper.getDatabaseString(getString(R.string.lp_showOnMap)), R.drawable.ic_combi_location));
                    }

                    // item type 1: location
                    items.add(new DetailItem(DataHelper.getDatabaseString(getString(R.string.lp_location)), add, buts, 1));
                }

                // The meeting row appears even without a URL, but then it has no join button; its
                // text falls back to the default caption.
                if (calendarItem.isMeeting())
                {
                    ArrayList buts = new ArrayList();
                    String meetingDescription = calendarItem.getMeetingDescription();
                    String defaultCaption = DataHelper.getDatabaseString(getString(R.string.lp_joinOnlineMeeting));
                    if ((meetingDescription == null) || (meetingDescription.isEmpty()))
                    {
                        meetingDescription = defaultCaption;
                    }
                    if ((calendarItem.getMeetingURL() != null) && (!calendarItem.getMeetingURL().isEmpty()))
                    {
                        buts.add(new Action(6, meetingDescription, R.drawable.ic_group));
                    }

                    // item type 4: online meeting
                    items.add(new DetailItem(DataHelper.getDatabaseString(getString(R.string.lp_onlineMeeting)), meetingDescription, buts, 4));
                }

                if (calendarItem.getLocWorkTel() != null && !calendarItem.getLocWorkTel().equals(""))
                {
                    String uri = "tel:" + calendarItem.getLocWorkTel();

                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    ArrayList buts = new ArrayList();

                    // SMS is always offered for a non-empty number, while Dial is added only if
                    // some activity resolves the dial intent.
                    buts.add(new Action(3, DataHelper.getDatabaseString("Send SMS"), R.drawable.ic_combi_message));

                    if (getActivity().getPackageManager().queryIntentActivities(callIntent, 0).size() > 0)
                    {
                        buts.add(new Action(2, DataHelper.getDatabaseString("Dial"), R.drawable.ic_combi_phone));
                    }

                    // item type 2: phone
                    items.add(new DetailItem(DataHelper.getDatabaseString("Phone"), calendarItem.getLocWorkTel(), buts, 2));
                }

                // Name and e-mail are joined by a newline when both exist; either one alone makes
                // a lecturer row, and only a non-empty e-mail adds the send button.
                String tutor = "";

                if (calendarItem.getTeacherName() != null)
                {
                    tutor += "" + calendarItem.getTeacherName();
                }

                if (calendarItem.getTeacherEmail() != null)
                {
                    if (!tutor.isEmpty())
                    {
                        tutor += "\n";
                    }

                    tutor += calendarItem.getTeacherEmail();
                }

                if (!tutor.equals(""))
                {
                    ArrayList buts = new ArrayList();

                    if ((calendarItem.getTeacherEmail() != null) && (!calendarItem.getTeacherEmail().isEmpty()))
                    {
                        buts.add(new Action(4, DataHelper.getDatabaseString(getString(R.string.lp_sendEmail)), R.drawable.ic_combi_email));
                    }

                    // item type 3: lecturer / e-mail
                    items.add(new DetailItem(DataHelper.getDatabaseString(getString(R.string.lp_lecturer)), tutor, buts, 3));
                }

                // The add-to-calendar row appears only when the showAddToCalendar default is
                // exactly "Y", and it is always the last row.
                if (((cmApp)getActivity().getApplication()).defaults.getProperty("showAddToCalendar").equals("Y"))
                {
                    items.add(new ActionItem(DataHelper.getDatabaseString(getString(R.string.lp_addToCalendar1))));
                }
            }
        }
    }
}
