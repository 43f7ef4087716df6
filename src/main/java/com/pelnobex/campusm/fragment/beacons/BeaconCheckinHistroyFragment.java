/*
 * Shows this week's attendance check-ins in a child CombiCalendarListFragment. onCreateView
 * computes a window from this Monday to next Monday. It then asks CombiCalendarHelper to fetch
 * check-ins, or shows the list at once when no refresh is due or the device is offline.
 * showCalendarList hides the loading views and puts the cached list fragment into contentLayout.
 * showDetail passes a bundle to the host activity's navigation.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarFragment;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarListFragment;
import com.pelnobex.campusm.blendedcalendar.OnUpdateListener;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.Calendar;
import java.util.Locale;

public class BeaconCheckinHistroyFragment extends Fragment
{
    /**
     * Stays false until the first onCreateView ends. It survives view recreation, so a later view
     * with no stored check-ins skips the fetch.
     */
    private boolean hasLoaded;
    /**
     * Null until the first showCalendarList; the same instance is then reused on every later call.
     */
    private CombiCalendarListFragment listFragment;
    private RelativeLayout loadingContainer;
    ProgressBar progressBar;
    private View rootView;
    /**
     * Created once in the constructor and handed to each check-in retrieval.
     */
    private OnUpdateListener updateListener;
    
    public BeaconCheckinHistroyFragment() {
        super();
        this.listFragment = null;
        this.updateListener = new CheckinHistoryUpdateListener(this);
    }
    
    final void showCalendarList() {
        // Returns without effect when the fragment is not added, so no child transaction starts
        // then.
        if (!this.isAdded()) {
            return;
        }
        this.loadingContainer.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        final FragmentTransaction beginTransaction = this.getChildFragmentManager().beginTransaction();
        // The arguments are built only when the list fragment is first created.
        if (this.listFragment == null) {
            final Bundle arguments = new Bundle();
            final Calendar instance = Calendar.getInstance(Locale.getDefault());
            instance.setTimeInMillis(System.currentTimeMillis());
            instance.setFirstDayOfWeek(Calendar.MONDAY);
            // Fields 7, 11, 12, 13 and 14 are DAY_OF_WEEK, HOUR_OF_DAY, MINUTE, SECOND and
            // MILLISECOND, and 2 is MONDAY. So _startTime is this week's Monday at 00:00:00.000.
            instance.set(7, 2);
            instance.set(11, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            arguments.putLong("_startTime", instance.getTimeInMillis());
            final Calendar instance2 = Calendar.getInstance(Locale.getDefault());
            instance2.setTimeInMillis(System.currentTimeMillis());
            instance2.set(10, 0);
            instance2.set(12, 1);
            instance2.set(13, 1);
            instance2.set(14, 0);
            (this.listFragment = new CombiCalendarListFragment()).setArguments(arguments);
            arguments.putLong("_focusTime", instance2.getTimeInMillis());
            arguments.putBoolean("_showCheckin", true);
        }
        beginTransaction.replace(R.id.contentLayout, this.listFragment);
        // commitAllowingStateLoss lets the swap proceed even after the activity saved its state,
        // where commit would throw.
        beginTransaction.commitAllowingStateLoss();
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_beacon_check_histroy, viewGroup, false);
        this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.pbLoading);
        this.loadingContainer = (RelativeLayout)this.rootView.findViewById(R.id.rlLoadingContainer);
        ((TextView)this.rootView.findViewById(R.id.tvAttendanceCapture)).setText(DataHelper.getDatabaseString(this.getString(R.string.lp_attendanceCaptureRecord)));
        // The info icon uses FragmentActionClickListener with code 1.
        this.rootView.findViewById(R.id.ivInfo).setOnClickListener(new FragmentActionClickListener(this, 1));
        final Calendar instance = Calendar.getInstance(Locale.getDefault());
        // Fetch window runs from Monday 00:00:00 of this week, also where weeks start on Sunday.
        instance.setFirstDayOfWeek(Calendar.MONDAY);
        // Same field numbers as in showCalendarList. For example, Wednesday 15:20 becomes Monday
        // 00:00:00 of the same week.
        instance.set(7, 2);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        final Calendar instance2 = Calendar.getInstance(Locale.getDefault());
        // End is the next Monday 00:00, a week after the start whichever day the locale's week
        // starts on.
        instance2.setTimeInMillis(instance.getTimeInMillis());
        instance2.add(Calendar.DAY_OF_YEAR, 7);
        CombiCalendarFragment.createCalendarColourFilter(this.getActivity());
        final cmApp cmApp = (cmApp)this.getActivity().getApplication();
        // Stored check-in reference for the current profile; null when nothing has been stored.
        final AttendanceCheckinRef attendanceRef = cmApp.dh.getAttendanceRef(cmApp.profileId);
        // Refresh when the stored check-ins predate this app start, or on first load without stored data
        boolean b = true;
        if (attendanceRef != null) {
            // startupTime is scaled by 1000 before the comparison. With startupTime 1000, any last
            // update at or below 1,000,000 triggers a refresh.
            b = attendanceRef.getLastUpdate() <= cmApp.startupTime * 1000L;
        }
        else if (this.hasLoaded) {
            b = false;
        }
        // Offline, the list always shows whatever is stored, even when a refresh is due.
        if (b && NetworkHelper.isNetworkConnected(this.getActivity())) {
            CombiCalendarHelper.retrieveAttendanceCheckinItems(this.getActivity(), this.updateListener, instance.getTime(), instance2.getTime());
        }
        else {
            this.showCalendarList();
        }
        // Set after either branch, so only the first view can fetch without stored data.
        this.hasLoaded = true;
        return this.rootView;
    }
    
    /**
     * The host activity must be a FragmentHolder; otherwise the cast throws.
     */
    public void showDetail(final Bundle bundle) {
        ((FragmentHolder)this.getActivity()).navigate(48, bundle);
    }
}
