/*
 * A dialog anchored to the bottom of the screen that lists every calendar view known to
 * TTStateManager, with its colour and whether it is selected, so the user can choose which
 * calendar types to show. onCreate reads the start time from the bundle that newInstance sets, so
 * the sheet is created through newInstance. onCreate collects the buckets from that start through
 * a later week's end, sizes the window from the screen's shape, and gives the done button a
 * DoneClickListener holding this sheet and the app. Collapse events go to a CollapseStateListener
 * holding this sheet.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil;
import com.pelnobex.campusm.util.timetable.main.CalendarCache;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;
import com.pelnobex.campusm.view.CollapsingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class CombiCalendarSelectSheet extends Dialog {
    SharedPreferences preferences;
    LayoutInflater layoutInflater;
    /**
     * Filled in onCreate with one CalendarItem2 per calendar view, in the order TTStateManager
     * returns them.
     */
    ArrayList calendarItems = new ArrayList();
    /**
     * Bucket range computed in onCreate from the start time; it is visible within the package.
     */
    Collection buckets;
    private RecyclerView recyclerView;
    private CollapsingView collapsingView;
    private Bundle arguments;
    private LinearLayoutManager layoutManager;
    private CombiCalendarSelectAdapter adapter;
    CombiCalendarSelectSheet.OnCalendarsSelectedListener selectedCalendarsListener;

    public CombiCalendarSelectSheet(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Stores the start as milliseconds under "startTime" and applies the bottom-sheet theme.
     */
    public static CombiCalendarSelectSheet newInstance(Context ctx, Calendar calendar) {
        CombiCalendarSelectSheet sheet = new CombiCalendarSelectSheet(ctx, R.style.BottomSheetStyle);
        Bundle data = new Bundle();
        data.putLong("startTime", calendar.getTimeInMillis());
        sheet.arguments = data;
        return sheet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_combi_calendar_select_sheet);
        this.collapsingView = (CollapsingView)this.findViewById(R.id.cvCollapse);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.rvItems);
        this.recyclerView.setContentDescription("calendarType_table");

        this.layoutInflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        TextView titleTextView = this.findViewById(R.id.tvTitle);
        titleTextView.setText(DataHelper.getDatabaseString(getContext().getString(R.string.lp_selectCalendar)));

        Window window = this.getWindow();
        if(window != null) {
            // The sheet sits at the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
        }

        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.adapter = new CombiCalendarSelectAdapter(this);
        this.collapsingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.collapsingView.setCollapseListener(new CollapseStateListener(this));
        this.collapsingView.setEnabled(true);

        long time = this.arguments.getLong("startTime");
        Calendar calendar = TTCalendarUtilKt.toCalendar(time);
        // The range end is the end of the week reached by stepping getDateNextWeek twice from the
        // start.
        Calendar endOfWeek = TTCalendarUtilKt.getEndOfWeek(TTCalendarUtilKt.getDateNextWeek(TTCalendarUtilKt.getDateNextWeek(calendar)));
        CalendarBucketUtil CBU = CalendarBucketUtil.INSTANCE;
        this.buckets = CBU.getBucketsInRange(calendar, endOfWeek);
        cmApp app = (cmApp) this.getContext().getApplicationContext();
        Button doneButton = this.findViewById(R.id.btnDone);
        doneButton.setText(DataHelper.getDatabaseString(getContext().getString(R.string.lp_done)));
        // The done handler receives both this sheet and the app instance.
        doneButton.setOnClickListener(new DoneClickListener(this, app));
        doneButton.setContentDescription("btn_done");

        // The width comes from a dimension resource, and the window is resized only when that
        // width is positive.
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.combi_bottom_sheet_width);
        if(getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // When height exceeds width, the sheet takes half the screen height; otherwise it
            // takes three quarters. A 1000x2000 screen gives 1000, and a 2000x1000 screen gives
            // 750.
            int height = (int)((double)metrics.heightPixels * (metrics.heightPixels > metrics.widthPixels?0.5D:0.75D));
            if (width > 0) {
                getWindow().setLayout(width, height);
            }
        }

        // Each row's colour comes from getCalendarColor, so a type without a usable timetable
        // colour shows the default.
        for (CalendarCache views : TTStateManager.INSTANCE.getCalendarViews()) {
            String calType = views.getCalType();
            int color = CombiCalendarHelper.getCalendarColor(this.getContext(), calType);
            boolean selected = TTStateManager.INSTANCE.isCalTypeSelected(calType);
            this.calendarItems.add(new CalendarItem2(calType, views.getDesc(), color, selected));
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setOnCalendarSelectedListener(CombiCalendarSelectSheet.OnCalendarsSelectedListener listener) {
        this.selectedCalendarsListener = listener;
    }

    /**
     * An abstract class rather than an interface, so listeners must subclass it. It receives the
     * chosen calendar types as an array.
     */
    public abstract static class OnCalendarsSelectedListener {
        public abstract void onCalendarsSelected(String[] selectedCalTypes);
    }
}
