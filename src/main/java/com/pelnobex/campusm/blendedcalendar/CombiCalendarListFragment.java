/*
 * Shows one week of the blended calendar as a vertical list: a header for each day, followed by
 * that day's events from the selected calendar types. onCreateView reads the start, focus and
 * check-in arguments, wires the adapter and layout manager, asks the parent CombiCalendarFragment
 * for network data when the week's buckets are stale, and builds the list. onResume repeats the
 * stale check and rebuild. onPause stops observing TTStateManager and sets paused, which makes
 * populateList return without doing anything. State-manager callbacks are wrapped in runnables and
 * posted with runOnUiThread, and they are dropped when no activity is attached.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.CombiCalendarHeaderItem;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.CombiCalendarListItem;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.EventItem;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.ContentDescriptionHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketExtensionsKt;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;
import com.pelnobex.campusm.util.timetable.main.TTStateObserver;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class CombiCalendarListFragment extends Fragment implements OAuthHelper.oAuthRefreshHelperListener, OAuthHelper.OAuthLoginListener, SwipeRefreshLayout.OnRefreshListener, TTStateObserver {
    public static final String ARG_START_TIME = "_startTime";
    public static final String ARG_FOCUS_TIME = "_focusTime";
    public static final String ARG_SHOW_CHECKIN = "_showCheckin";
    /**
     * Header and event rows in display order. It is cleared and refilled in place rather than
     * reassigned, so any holder of this reference sees each rebuild.
     */
    ArrayList listItems = new ArrayList();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CombiLinearLayoutManager layoutManager;
    private CalendarItemHolder adapter;
    private SharedPreferences preferences;
    private Calendar startTime;
    private Calendar endTime;
    /**
     * Starts at the current time unless ARG_FOCUS_TIME overrides it.
     */
    private Calendar focusTime = Calendar.getInstance();
    /**
     * -1 means there is no pending scroll target.
     */
    private int focusPosition = -1;
    /**
     * Set by the host through setRestoredScrollPosition. Only values above 0 are ever scrolled to.
     */
    private int restoredScrollPosition = -1;
    private boolean paused = false;
    boolean showCheckin = false;
    AttendanceCheckinRef attendanceCheckinRef = null;
    ContentDescriptionHelper contentDescriptionHelper = null;

    public CombiCalendarListFragment() {

    }

    // Buckets covering the week starting at the fragment's start time
    static Collection getWeekBuckets(CombiCalendarListFragment fragment) {
        CalendarBucketUtil CBU = CalendarBucketUtil.INSTANCE;
        Calendar weekStart = fragment.startTime;
        // Uses the same start-to-end-of-week range that onCreateView and onResume check for
        // staleness.
        return CBU.getBucketsInRange(weekStart, TTCalendarUtilKt.getEndOfWeek(weekStart));
    }

    /**
     * Touches the view only while the fragment is attached, and calls setRefreshing only when the
     * requested state differs from the current one.
     */
    static void updateRefreshing(CombiCalendarListFragment fragment, boolean refreshing) {
        if (fragment.getContext() != null && fragment.isAdded()) {
            SwipeRefreshLayout layout = fragment.swipeRefreshLayout;
            if (layout != null && layout.isRefreshing() != refreshing) {
                fragment.swipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    /**
     * For each day of the week view, adds a header and then the events from that day's midnight to
     * its end for the selected types. Each event gets its index within the day and the day's
     * header index. The rows are built in a local list and copied into listItems only at the end.
     */
    final void populateList() {
        if (paused || getContext() == null) {
            return;
        }

        Collection<Calendar> weekView = TTCalendarUtilKt.getWeekViewAsList(startTime);
        final ArrayList list = new ArrayList();
        int headerCount = 0;

        for (Calendar dayStart : weekView) {
            CombiCalendarHeaderItem headerItem = new CombiCalendarHeaderItem(dayStart, headerCount);
            Calendar dayMidnight = TTCalendarUtilKt.getMidnight(dayStart);
            Calendar end = TTCalendarUtilKt.getEndOfDay(dayStart);
            Collection items = TTDataSelector.INSTANCE.getEventsInRangeForCalTypes(dayMidnight, end, TTStateManager.INSTANCE.getSelectedCalTypes());

            list.add(headerItem);
            if (!items.isEmpty()) {
                int i = 0;

                for (CalendarItem calendarItem : (Collection<CalendarItem>) items) {
                    list.add(new EventItem(getContext(), calendarItem, i, headerCount));
                    i++;
                }

                // Picks the first day with events that starts at or after the focus time. It
                // stores the list size after that day's events, which is the index the next header
                // will take: header 0 with events 1 and 2 gives 3.
                if (focusTime.getTimeInMillis() > 0 && dayStart.getTimeInMillis() >= startTime.getTimeInMillis() && focusPosition == -1 && dayStart.getTimeInMillis() >= focusTime.getTimeInMillis()) {
                    focusPosition = list.size();
                }
            }
            headerCount++;
        }

        // Refills the shared list in place, then tells the adapter everything changed.
        listItems.clear();
        listItems.addAll(list);
        adapter.notifyDataSetChanged();
        // Only one scroll happens per rebuild. A positive focus time wins over a pending
        // focusPosition, which wins over a restored position.
        if (focusTime.getTimeInMillis() > 0) {
            // scrollFocusTimeHeader resets focusPosition first, so any position stored by the loop
            // above is replaced.
            scrollFocusTimeHeader(focusTime);
        } else if (focusPosition > 0) {
            recyclerView.smoothScrollToPosition(focusPosition);
            // Reset so that a later rebuild can choose a focus day again.
            focusPosition = -1;
        } else if (restoredScrollPosition > 0) {
            Dbg.e("CombiCalendarListFragment", "Restored position: " + restoredScrollPosition);
            // restoredScrollPosition is not cleared here, so every later rebuild that reaches this
            // branch scrolls back to it.
            recyclerView.smoothScrollToPosition(restoredScrollPosition);
        } else {
            Dbg.e("CombiCalendarListFragment", "Did not scroll");
        }
    }

    /**
     * Fetching is delegated to the parent fragment. Under any other parent this only logs.
     */
    final void requestDataFromNetwork() {
        Fragment parent = getParentFragment();
        if (parent instanceof CombiCalendarFragment) {
            CombiCalendarFragment fragment = (CombiCalendarFragment)parent;
            fragment.getDataFromNetwork();
        } else {
            Dbg.e("CombiCalendarListFragment", "Parent fragment should be instance of CombiCalendarFragment");
        }
    }

    @Override
    public void authComplete(String authResult, String serviceId) {
        HashMap<String, String> serviceDetails = ((cmApp) getActivity().getApplication()).getDetailsForServiceId(serviceId);
        getActivity();
        String callbackType = serviceDetails.get("oAuthCallbackType");
        throw null;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public Calendar getFocusTime() {
        return focusTime;
    }

    /**
     * Index of the first fully visible row. Returns -1 when the fragment is detached or has no
     * layout manager yet, or when LinearLayoutManager finds no fully visible row.
     */
    public int getScrollPosition() {
        if (isAdded() && layoutManager != null)
            return layoutManager.findFirstCompletelyVisibleItemPosition();

        return -1;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    @Override
    public void oAuthTokenComplete(String result) {
        // A new token triggers a data request through the parent fragment.
        requestDataFromNetwork();
    }

    @Override
    public void oAuthTokenFailed(String result) {
        Dbg.d("CombiCalendarListFragment", "Couldn't get a new token");
    }

    @Override
    public void onBucketStateChange(@NotNull Collection<CalendarBucket> buckets) {
        // Wraps the changed buckets in a runnable tagged 2 and runs it on the UI thread. Without
        // an activity the change is dropped.
        BucketStateRunnable runnable = new BucketStateRunnable(2, this, buckets);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onCalTypesUpdated() {
        // Same pattern as onBucketStateChange, with a CalendarRefreshTask tagged 1.
        // onSelectedCalTypesUpdated uses 0.
        CalendarRefreshTask runnable = new CalendarRefreshTask(this, 1);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void onCompleteRefresh() {
        getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Handler handler = new Handler();
        // The inflated root is the SwipeRefreshLayout itself, and it is the view this method
        // returns.
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_combi_calendar_list, container, false);
        cmApp appInfo = (cmApp) getContext().getApplicationContext();
        recyclerView = swipeRefreshLayout.findViewById(R.id.rvItems);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        contentDescriptionHelper = new ContentDescriptionHelper(appInfo);

        // Both formats are set on companion objects, so they apply to every header and event item,
        // not only to this fragment's.
        final String calDateFormat = appInfo.defaults.getProperty("dateFormat");
        CombiCalendarHeaderItem.Companion.setDateFormat(calDateFormat);

        String calTimeFormat = appInfo.defaults.getProperty("calendarTimeFormat");
        calTimeFormat = CombiCalendarHelper.makeDateFormatStringTakeUser24hPref(getActivity(), calTimeFormat);
        EventItem.Companion.setDateFormat(calTimeFormat);

        // Arguments carry the week start, an optional focus time and whether to show check-in
        // state.
        if (getArguments() != null) {
            long timeMillis = getArguments().getLong(ARG_START_TIME);
            startTime = Calendar.getInstance();
            startTime.setTimeInMillis(timeMillis);
            endTime = TTCalendarUtilKt.getEndOfWeek(startTime);

            if (getArguments().containsKey(ARG_FOCUS_TIME)) {
                long focusTimeMillis = getArguments().getLong(ARG_FOCUS_TIME);
                focusTime = Calendar.getInstance();
                focusTime.setTimeInMillis(focusTimeMillis);
            }

            if (getArguments().containsKey(ARG_SHOW_CHECKIN)) {
                showCheckin = getArguments().getBoolean(ARG_SHOW_CHECKIN);

                if (showCheckin) {
                    // The attendance reference is loaded only when check-in display is on.
                    attendanceCheckinRef = appInfo.dh.getAttendanceRef(appInfo.profileId);
                }
            }
        } else {
            Dbg.d("CombiCalendarListFragment", "NO DATA!");
        }

        adapter = new CalendarItemHolder(this);
        layoutManager = new CombiLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Stale buckets trigger a network request, but the list is still built right away from the
        // data already held.
        CalendarBucketUtil CBU = CalendarBucketUtil.INSTANCE;
        Collection buckets = CBU.getBucketsInRange(startTime, TTCalendarUtilKt.getEndOfWeek(startTime));
        if (CalendarBucketExtensionsKt.isStale(buckets)) {
            requestDataFromNetwork();
        }

        populateList();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setContentDescription("week_table");

        return swipeRefreshLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops state-manager callbacks. paused also turns any runnable already queued into a
        // no-op when it calls populateList.
        TTStateManager.INSTANCE.remove(this);
        paused = true;
        // Clears the spinner so it does not keep running while the fragment is paused.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.clearAnimation();
    }

    @Override
    public void onRefresh() {
        // With check-in on, any queued uploads are restarted after the app's background retry
        // length is reset to 1. A data refresh follows in every case except a detached fragment
        // with check-in on.
        if (showCheckin) {
            if (getContext() == null) {
                return;
            }
            cmApp appInfo = (cmApp) getContext().getApplicationContext();

            ArrayList<QueueItem> queue = appInfo.dh.getQueueItems();
            if (queue != null && queue.size() > 0) {
                appInfo.currentBgRetryTimeLength = 1;
                appInfo.getUploadQueueService().startUploadQueue();
            }
        }
        requestDataFromNetwork();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again before the rebuild so that changes from now on are delivered.
        TTStateManager.INSTANCE.add(this);
        paused = false;

        CalendarBucketUtil BU = CalendarBucketUtil.INSTANCE;
        Collection buckets = BU.getBucketsInRange(startTime, TTCalendarUtilKt.getEndOfWeek(startTime));
        if (CalendarBucketExtensionsKt.isStale(buckets)) {
            requestDataFromNetwork();
        }
        // Clears the paused flag that was stored under PREF_COMBI_ACTIVITY_PAUSED.
        preferences.edit().remove(CombiCalendarHelper.PREF_COMBI_ACTIVITY_PAUSED).apply();
        // Data that came while this list was not observing is shown now.
        populateList();
    }

    @Override
    public void onSelectedCalTypesUpdated() {
        CalendarRefreshTask runnable = new CalendarRefreshTask(this, 0);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void refreshComplete(String result) {
        requestDataFromNetwork();
    }

    @Override
    public void refreshFailed(String result, int errorCode) {
        Dbg.d("CombiCalendarListFragment", "Couldn't refresh token");
    }

    /**
     * Stores f as the focus time and finds the first row whose anchor time is at or after f. It
     * then scrolls to the row before that one: if row 4 is the first match, it scrolls to row 3.
     * No match, or a match at row 0, gives a negative position and no scroll.
     */
    public void scrollFocusTimeHeader(Calendar f) {
        focusTime = f;
        focusPosition = -1;
        for (int i = 0; i < listItems.size(); i++) {
            CombiCalendarListItem item = (CombiCalendarListItem)listItems.get(i);
            if (item.getAnchorTime().getTimeInMillis() >= f.getTimeInMillis()) {
                // Scroll to the header before the focus time
                focusPosition = (i - 1);
                break;
            }
        }

        if (focusPosition < 0) {
            return;
        }

        recyclerView.smoothScrollToPosition(focusPosition);
        focusPosition = -1;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /**
     * Converts the milliseconds to a Calendar and delegates to the Calendar overload.
     */
    public void setFocusTime(Long focusTimeMillis) {
        Calendar focusTime = Calendar.getInstance();
        focusTime.setTimeInMillis(focusTimeMillis);
        setFocusTime(focusTime);
    }

    public void setRestoredScrollPosition(int position) {
        this.restoredScrollPosition = position;
    }

    /**
     * Keeps endTime tied to the end of the new start's week. The list is not rebuilt here.
     */
    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
        setEndTime(TTCalendarUtilKt.getEndOfWeek(startTime));
    }

    /**
     * Like scrollFocusTimeHeader, but it targets the matching row itself. It skips scrolling
     * before the view exists and always leaves focusPosition at -1 afterwards.
     */
    public void setFocusTime(Calendar f) {
        focusTime = f;
        focusPosition = -1;
        for (int i = 0; i < listItems.size(); i++) {
            CombiCalendarListItem item = (CombiCalendarListItem) listItems.get(i);
            if (item.getAnchorTime().getTimeInMillis() >= f.getTimeInMillis()) {
                focusPosition = i;
                break;
            }
        }

        if (focusPosition >= 0 && recyclerView != null) {
            recyclerView.smoothScrollToPosition(focusPosition);
        }
        focusPosition = -1;
    }
}
