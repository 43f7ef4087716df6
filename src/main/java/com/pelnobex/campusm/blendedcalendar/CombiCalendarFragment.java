/*
 * Shows a calendar agenda one week at a time in a three-page ViewPager, holding the previous,
 * current and next week as list fragments in a sliding array. When a swipe settles on an outer
 * page, the array is shifted and the vacated slot is rebuilt from the new centre week. The
 * three-week span drives both the network refresh in getDataFromNetwork and the bucket lookups
 * that feed the last-updated line and the reaction to bucket state changes. The fragment registers
 * with TTStateManager while resumed and leaves re-authentication to OAuthHelper or to the
 * SSO/CMAUTH web fragments.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.fragment.AuthorizingFragmentListener;
import com.pelnobex.campusm.fragment.CMAUTHAuthoriseWebFragment;
import com.pelnobex.campusm.fragment.SSOAuthoriseWebFragment;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.ContentDescriptionHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.SSOWebServiceHelper;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketExtensionsKt;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil;
import com.pelnobex.campusm.util.timetable.main.TTMain;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;
import com.pelnobex.campusm.util.timetable.main.TTStateObserver;
import com.pelnobex.campusm.util.timetable.services.TTService;
import com.pelnobex.campusm.util.timetable.services.TTServiceCreator;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class CombiCalendarFragment extends Fragment implements Serializable, OAuthHelper.oAuthRefreshHelperListener, OAuthHelper.OAuthLoginListener, ViewPager.OnPageChangeListener, TTStateObserver {
    public static final int DEFAULT_PAGE = 0;

    ViewPager viewPager;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private TextView dateTitleView;
    private ImageView lastUpdatedIcon;
    private TextView lastUpdatedView;
    ImageButton moreButton;
    LinearLayout speedDialLayout;
    LinearLayout calendarSelectLayout;
    private TextView calendarSelectView;
    LinearLayout dateSelectLayout;
    private TextView dateSelectView;
    LinearLayout gotoTodayLayout;
    private TextView gotoTodayView;
    private FrameLayout childFragmentContainer;
    private ProgressBar progressBar;

    /**
     * Static and shared by every instance; it is assigned in createCalendarColourFilter, so that
     * call must come before any use of preferences in onCreateView.
     */
    private static SharedPreferences preferences = null;
    /**
     * Default time zone offset at the centre week's start, recorded on creation and pause;
     * onResume compares it to spot a zone or daylight-saving change.
     */
    private long timeZoneOffset = 0;
    DatePickerDialog datePickerDialog = null;
    /**
     * Date the picker dialog was last built from, kept so onConfigurationChanged can rebuild the
     * dialog on the same day.
     */
    Calendar selectedDate = null;
    
    CombiCalendarPagerAdapter pagerAdapter;
    /**
     * One permit, so only one range fetch runs at a time; while the permit is held, further
     * getDataFromNetwork calls only log.
     */
    Semaphore fetchSemaphore = new Semaphore(1);
    
    boolean isDualPane = false;

    /** True while the speed dial animates; taps on it are ignored then. */
    boolean isRefreshing = false;
    
    private String description;

    private OAuthHelper oAuthHelper;

    DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
    DatePicker.OnDateChangedListener dateChangedListener = new DateChangedListener(this);
	private SimpleDateFormat dateFormat;

	/**
	 * Slot 0 is the previous week, 1 the shown week and 2 the next week; slots 0 and 2 are always
	 * derived from slot 1's start time.
	 */
	CombiCalendarListFragment[] listFragments = new CombiCalendarListFragment[3];

	/**
	 * Start of the centre week in millis, saved and restored across instance state and used to
	 * rebuild the pager at the same week.
	 */
	long lastDate = System.currentTimeMillis();
	boolean refreshOnResume = false;
	/**
	 * Scroll position to reapply to the next centre fragment; -1 means none, and it is consumed
	 * once.
	 */
	private int restoredScrollPosition = -1;

    Handler handler;
    ContentDescriptionHelper contentDescriptionHelper = null;

    /**
     * Passed to checkAndRefreshCalendarViews whenever the calendar views may be stale.
     */
    Function1 staleViewsCallback = new ResponseHandler(this, 1);

    private AuthorizingFragmentListener authListener = new CalendarAuthorizingListener(this);

    /**
     * Seeds the per-profile key "<profileId>:_combiSelectedCalendars" with the JSON of every known
     * calendar type. Nothing is written when the key already exists, so a saved selection is kept,
     * or when no types are known, so an empty selection is never stored.
     */
    public static void createCalendarColourFilter(Context ctx){
    	preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        cmApp ca = (cmApp) ctx.getApplicationContext();

        Collection<String> calTypes = TTStateManager.INSTANCE.getCalendarTypes();

        if(!preferences.contains(ca.profileId+":_combiSelectedCalendars") && !calTypes.isEmpty()){
        	
            Gson gson = new Gson();
        	String json = gson.toJson(calTypes);
    		
    		preferences.edit().putString(ca.profileId+":_combiSelectedCalendars", json).apply();
    	}
    }
    
    @Override
    public void oAuthTokenComplete(String json){
    }
    
    @Override
    public void oAuthTokenFailed(String json){
    	Dbg.d("OAUTH", "Couldn't get a new token");
    }
    
    @Override
    public void onCalTypesUpdated() {
    }

	@Override
	public void onSelectedCalTypesUpdated() {
	}
	
	@Override
	public void onPageSelected(int position) {
        handler.post(new CombiCalendarRunnable(this, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The window is reshuffled only once a swipe has fully settled, and only when it ended on
		// an outer page.
		if(state==ViewPager.SCROLL_STATE_IDLE){
			int currentItem = viewPager.getCurrentItem();
			if(currentItem != 1){
				if(currentItem == 0){
					// Swiped back: each fragment moves one slot right, so the old previous week
					// becomes the centre, and slot 0 is freed.
					for(int i=listFragments.length-1;i>0;i--){
						listFragments[i] = listFragments[i-1];
					}
				} else if(currentItem == 2){
					// Swiped forward: each fragment moves one slot left, so the old next week
					// becomes the centre, and slot 2 is freed.
					for(int i=0;i<listFragments.length-1;i++){
						listFragments[i] = listFragments[i+1];
					}
				}
				// The time argument is not used here because slot 1 is filled. The new fragment is
				// one week before or after the new centre, so a swipe from the week of 8 Jan to
				// page 0 gives the weeks 25 Dec, 1 Jan and 8 Jan.
				listFragments[currentItem] = createListFragment(currentItem, System.currentTimeMillis());

				handler.post(new CombiCalendarRunnable(this, 2));
			}
		}
	}

    /**
     * Builds the fragment for a slot and stores it there. The base week is slot 1's start, or the
     * start of the week holding initialDate when slot 1 is empty. Position 0 subtracts a week and
     * 2 adds one, and only the centre gets a focus time at midnight of its start and any pending
     * restored scroll position.
     */
    private CombiCalendarListFragment createListFragment(int position, long initialDate){
        CombiCalendarListFragment listFragment = listFragments[1];

        Calendar date = (listFragment == null) ? TTCalendarUtilKt.getStartOfWeek(initialDate) : listFragment.getStartTime();
        if (position == 0) {
            date = TTCalendarUtilKt.getDateLastWeek(date);
        } else if (position == 2) {
            date = TTCalendarUtilKt.getDateNextWeek(date);
        }

        Bundle bundle = new Bundle();
        bundle.putLong("_startTime", date.getTimeInMillis());

        if (position == 1) {
            bundle.putLong("_focusTime", TTCalendarUtilKt.getMidnight(date).getTimeInMillis());
        }

        listFragment = new CombiCalendarListFragment();
        listFragment.setArguments(bundle);

        listFragment.setStartTime(date);
        listFragment.setEndTime(TTCalendarUtilKt.getEndOfWeek(date));

        // Resetting to -1 applies a restored scroll only to the first centre fragment built after
        // a restore, not to later weeks.
        if (position == 1 && restoredScrollPosition >= 0) {
            listFragment.setRestoredScrollPosition(restoredScrollPosition);
            restoredScrollPosition = -1;
        }

        listFragments[position] = listFragment;
        return listFragment;
    }

    /**
     * Moves the view to the week holding timestamp. If that instant lies inclusively within the
     * current centre week, the fragments are kept and only the focus moves. Otherwise all three
     * slots are rebuilt.
     */
    final void showWeekAt(long timestamp){
        CombiCalendarListFragment w1 = listFragments[1];
        if (w1 != null) {
            Calendar end = TTCalendarUtilKt.getEndOfWeek(w1.getStartTime());

            if (w1.getStartTime().getTimeInMillis() <= timestamp && timestamp <= end.getTimeInMillis()) {
                w1.setFocusTime(timestamp);
                return;
            }
        }

        // Clearing slot 1 makes createListFragment use timestamp's own week instead of the old
        // centre.
        Arrays.fill(listFragments, null);

        // Recreate all three list fragments
        listFragments[1] = createListFragment(1, timestamp);
        // The centre must already be built, because both neighbours take their week from slot 1,
        // so the current-time argument has no effect.
        listFragments[0] = createListFragment(0, System.currentTimeMillis());
        listFragments[2] = createListFragment(2, System.currentTimeMillis());

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // Keeping lastDate at the centre week's start lets a later restore or time zone rebuild
        // return to this week.
        lastDate = listFragments[1].getStartTime().getTimeInMillis();
        timestamp = TTCalendarUtilKt.getStartOfWeek(timestamp).getTimeInMillis();
        Calendar startOfWeek = TTCalendarUtilKt.getStartOfWeek(timestamp);
        Calendar endOfWeek = TTCalendarUtilKt.getEndOfWeek(timestamp);
        updateDateTitle(startOfWeek, endOfWeek);
        updateLastUpdated();
    }

    /**
     * Two lines, start date then end date, in the format from the app's "dateFormat" default,
     * which is set up in onCreateView.
     */
    final void updateDateTitle(Calendar start, Calendar endOfWeek) {
        String s = dateFormat.format(start.getTime()) + "\n" + dateFormat.format(endOfWeek.getTime());
        dateTitleView.setText(s);
    }

    /**
     * Sums up the buckets spanning the three loaded weeks in four cases. Data with no error shows
     * the time since the last update. Data with an error shows the incomplete-refresh text with a
     * hazard icon. No data and no error clears the text and icon. No data with an error shows the
     * service-unavailable text with a hazard icon.
     */
    final void updateLastUpdated() {
        if (getContext() == null) {
            return;
        }

        Collection<CalendarBucket> buckets = getBuckets();

        long lastUpdate = CalendarBucketExtensionsKt.lastUpdated(buckets);
        boolean isSuccess = CalendarBucketExtensionsKt.lastError(buckets) == null;
        boolean hasDataToShow = CalendarBucketExtensionsKt.hasData(buckets);

        String witchiewoo;
        int resId;

        if (hasDataToShow) {
            if (isSuccess) {
                witchiewoo = DateHelper.getDateDiff(lastUpdate, false, getContext().getApplicationContext());
                resId = R.drawable.ic_lastrefresh;
            } else {
                witchiewoo = DataHelper.getDatabaseString(getString(R.string.lp_incompRefresh_seeCalendarForDetails));
                resId = R.drawable.ic_hazard;
            }

            lastUpdatedIcon.setImageResource(resId);
            lastUpdatedView.setText(witchiewoo);
        } else {
            if (isSuccess) {
                witchiewoo = "";
                resId = 0;
            } else {
                witchiewoo = DataHelper.getDatabaseString(getString(R.string.lp_calServiceUnavailable));
                resId = R.drawable.ic_hazard;
            }

            lastUpdatedView.setText(witchiewoo);
            // The resource id is 0 in the cleared case, so the icon is set to a null drawable
            // instead of a resource.
            lastUpdatedIcon.setImageDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
        }
    }

	@Override
	public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {
	}

    /**
     * Does nothing unless the fragment is attached. The weeks are built by showWeekAt before the
     * new adapter is attached, so it finds all three slots filled. Listeners are cleared before
     * this fragment is added so that repeated setup never registers it twice, and page 1 is
     * selected so the user starts on the centre week.
     */
    final void setupPager() {
        if (!isAdded()) {
            return;
        }
        //progress Bar
        progressBar.setVisibility(View.GONE);
        //show the more button
        moreButton.setVisibility(View.VISIBLE);

        showWeekAt(lastDate);

        pagerAdapter = new CombiCalendarPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);

        //set up the click events
        previousButton.setOnClickListener(new CombiCalendarClickListener(this, 3));
        nextButton.setOnClickListener(new CombiCalendarClickListener(this, 4));
        speedDialLayout.setOnClickListener(new CombiCalendarClickListener(this, 5));
        dateSelectLayout.setOnClickListener(new CombiCalendarClickListener(this, 0));
        calendarSelectLayout.setOnClickListener(new CombiCalendarClickListener(this, 1));
        gotoTodayLayout.setOnClickListener(new CombiCalendarClickListener(this, 2));
        moreButton.setOnClickListener(new MoreOptionsClickListener(this));

        handler.post(new CombiCalendarRunnable(this, 0));
    }

    /**
     * Covers the previous week's start through the next week's end; until both neighbours exist
     * the range collapses to the current instant.
     */
    private Collection<CalendarBucket> getBuckets() {
        if (listFragments != null && listFragments[0] != null && listFragments[2] != null) {
            return CalendarBucketUtil.INSTANCE.getBucketsInRange(listFragments[0].getStartTime(), listFragments[2].getEndTime());
        } else {
            return CalendarBucketUtil.INSTANCE.getBucketsInRange(Calendar.getInstance(), Calendar.getInstance());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_combi_calendar_agenda, container, false);
		viewPager = v.findViewById(R.id.vpPager);

		nextButton = v.findViewById(R.id.ibNext);
		previousButton = v.findViewById(R.id.ibPrevious);
		dateTitleView = v.findViewById(R.id.tvDateTitle);
		lastUpdatedView = v.findViewById(R.id.tvLUD);
		lastUpdatedIcon = v.findViewById(R.id.ivLUD);

		moreButton = v.findViewById(R.id.fabMore);
		speedDialLayout = v.findViewById(R.id.llSpeeddial);
		calendarSelectLayout = v.findViewById(R.id.llCalendarSelect);
		dateSelectLayout = v.findViewById(R.id.llDateSelect);
		gotoTodayLayout = v.findViewById(R.id.llGotoToday);
		
		calendarSelectView = v.findViewById(R.id.tvCalendarSelect);
		dateSelectView = v.findViewById(R.id.tvDateSelect);
		gotoTodayView = v.findViewById(R.id.tvGotoToday);
		
		childFragmentContainer = v.findViewById(R.id.flChildFragment);

		progressBar = v.findViewById(R.id.pbProgress);
        handler = new Handler();

        cmApp ca = (cmApp) getActivity().getApplication();
        contentDescriptionHelper = new ContentDescriptionHelper(ca);

        dateFormat = new SimpleDateFormat(ca.defaults.getProperty("dateFormat"), Locale.getDefault());

		// Keys match those written in onSaveInstanceState; the scroll position is applied when the
		// centre fragment is next created.
		if(savedInstanceState!=null){
			lastDate = savedInstanceState.getLong("lastDate", lastDate);
			restoredScrollPosition = savedInstanceState.getInt("lastTopmostScrollPosition", -1);
		}

		// Arguments must be set on this fragment, since containsKey is called on them directly.
		Bundle args = getArguments();
		if(args.containsKey("desc")){
			description = args.getString("desc", "");
		}
		speedDialLayout.setVisibility(View.GONE);

		//create the colour filter for the calendar types
		createCalendarColourFilter(getActivity());

		// When the views are stale the pager is not built here, and a refresh is started with
		// staleViewsCallback instead. With no context, neither happens.
		Boolean isDirty = TTStateManager.INSTANCE.getIsCalendarViewsStale();
        if (isDirty) {
            if (getContext() != null) {
                TTMain.INSTANCE.checkAndRefreshCalendarViews(getContext(), staleViewsCallback);
            }
        } else {
            setupPager();
        }

        calendarSelectView.setText(DataHelper.getDatabaseString(getString(R.string.lp_selectCalendar)));
        dateSelectView.setText(DataHelper.getDatabaseString(getString(R.string.lp_chooseDate)));
        gotoTodayView.setText(DataHelper.getDatabaseString(getString(R.string.lp_goto_Date)));

		if(getActivity()!=null){
			TTStateManager tt = TTStateManager.INSTANCE;

			Collection<String> calTypes = tt.getCalendarTypes();
			// Same seeding rule as createCalendarColourFilter and relies on the static preferences
			// it just set.
			if(!preferences.contains(ca.profileId+":_combiSelectedCalendars") && calTypes.size()>0){
				
				Gson gson = new Gson();
	        	String json = gson.toJson(calTypes);
	    		
	    		preferences.edit().putString(ca.profileId+":_combiSelectedCalendars", json).apply();
			}
		}

		//Insight hits
        ca.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Calendar Select");

        setHasOptionsMenu(true);

        // Records the current offset as the baseline onResume checks against; it stays 0 when the
        // pager was not built yet.
        if(listFragments != null && listFragments.length > 1 && listFragments[1] != null){
            timeZoneOffset = TimeZone.getDefault().getOffset(listFragments[1].getStartTime().getTimeInMillis());
        }

        // Set accessibility ids.
        try {
            contentDescriptionHelper.setContentDescriptionValue(dateTitleView, getString(R.string.id_week), null);

            contentDescriptionHelper.setContentDescriptionValue(lastUpdatedView, getString(R.string.id_refresh), null);
            contentDescriptionHelper.setContentDescriptionValue(speedDialLayout, getString(R.string.id_btn_settings), null);

            contentDescriptionHelper.setContentDescriptionValue(nextButton, getString(R.string.id_btn_arrow_right), DataHelper.getDatabaseString(getString(R.string.cd_btn_arrow_right)));
            contentDescriptionHelper.setContentDescriptionValue(previousButton, getString(R.string.id_btn_arrow_left), DataHelper.getDatabaseString(getString(R.string.cd_btn_arrow_left)));
            contentDescriptionHelper.setContentDescriptionValue(gotoTodayLayout, getString(R.string.id_btn_today), DataHelper.getDatabaseString(getString(R.string.cd_btn_today)));
            contentDescriptionHelper.setContentDescriptionValue(dateSelectLayout, getString(R.string.id_btn_choose_date), DataHelper.getDatabaseString(getString(R.string.cd_btn_choose_date)));
            contentDescriptionHelper.setContentDescriptionValue(calendarSelectLayout, getString(R.string.id_btn_calendar), DataHelper.getDatabaseString(getString(R.string.cd_btn_calendar)));
            contentDescriptionHelper.setContentDescriptionValue(moreButton, getString(R.string.id_btn_open_more_calendar_options), DataHelper.getDatabaseString(getString(R.string.cd_btn_open_more_calendar_options)));

        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(), "CombiCalendarFragment : setAccessbilityIds : ");
        }

        return v;
	}
	
	/**
	 * Rotates the more button back by 90 degrees and fades the speed dial to transparent over 200
	 * ms, with a listener attached to the fade.
	 */
	static void collapseSpeedDial(CombiCalendarFragment parent) {
		parent.moreButton.animate().setDuration(200).rotationBy(-90).start();
        parent.speedDialLayout.animate().setDuration(200).alpha(0).setListener(new SpeedDialAnimatorListener(parent, 1)).start();		
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout measured while still hidden; the rest is
	 * deferred to a posted runnable.
	 */
	static void showSpeedDial(CombiCalendarFragment parent) {
		parent.speedDialLayout.setVisibility(View.INVISIBLE);
        parent.handler.post(new SpeedDialRunnable(parent));
	}

    static void selectPreviousPage(CombiCalendarFragment parent) {
        parent.viewPager.setCurrentItem(0);
    }

    static void selectNextPage(CombiCalendarFragment parent) {
        parent.viewPager.setCurrentItem(2);
    }
    
	/**
	 * Registers for bucket state changes only while resumed, and sets the action bar title to the
	 * "desc" argument when it is non-empty.
	 */
	@Override
	public void onResume() {
        super.onResume();
		TTStateManager.INSTANCE.add(this);
	    ((FragmentHolder) getActivity()).setRecentMenuActive(false);
		
	    String desc = description;
		
		if(desc!=null&&desc.length()>0){
			((FragmentHolder)getActivity()).getSupportActionBar().setTitle(description);
		}else{
			((FragmentHolder)getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_Calendar)));
		}
		if(listFragments != null && listFragments.length > 1 && listFragments[1] != null){
			long tzo = TimeZone.getDefault().getOffset(listFragments[1].getStartTime().getTimeInMillis());
			
			// An offset change, for example 0 at pause and 3600000 after moving to a zone one hour
			// ahead, shifts every week boundary. Clearing the slots defeats showWeekAt's same-week
			// shortcut so all weeks are rebuilt, and the stale check and refresh flag below are
			// skipped.
			if(timeZoneOffset != tzo){
				Arrays.fill(listFragments, null);
				showWeekAt(lastDate);
				return;
			}
		}

		if (getContext() != null) {
			TTMain.INSTANCE.checkAndRefreshCalendarViews(getContext(), staleViewsCallback);
		}

		refreshOnResume = true;

		handler.post(new CombiCalendarRunnable(this, 4));
	}

	/**
	 * Unregistering stops bucket callbacks while paused; the centre's scroll position and the
	 * current offset are captured for the next resume.
	 */
	@Override
	public void onPause() {
        super.onPause();
        TTStateManager.INSTANCE.remove(this);
	    ((FragmentHolder) getActivity()).setRecentMenuActive(true);
        CombiCalendarListFragment listFrag = listFragments != null && listFragments.length > 1 ? listFragments[1] : null;
        
        if(listFrag!=null){
            restoredScrollPosition = listFrag.getScrollPosition();
            Dbg.e("COMBI", "Restore, last scroll position: "+restoredScrollPosition);
      }
        
        if(listFragments != null && listFragments.length > 0 && listFragments[1] != null){
        	timeZoneOffset = TimeZone.getDefault().getOffset(listFragments[1].getStartTime().getTimeInMillis());
        }
        
    }

	/**
	 * Drops the week fragments with the view; setupPager rebuilds them from lastDate.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Arrays.fill(listFragments, null);
	}

	/**
	 * Records the calendar in selectedDate and opens the dialog on its day; Calendar.MONTH is
	 * already zero-based as DatePickerDialog expects. Returns null if construction throws.
	 */
	public DatePickerDialog createDatePickerDialog(Calendar calendar) {
		try{
			selectedDate = calendar;
			return new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			CodeHelpers.logError(e,new StringBuilder(),"CombiCalendarFragment : createDatePickerDialog : ");
			return null;
		}
	}

	/**
	 * Refreshes events from the previous week's start to the next week's end, which is three
	 * weeks.
	 */
	public void getDataFromNetwork(){
		try {
            if (getContext() == null) {
                return;
            }

            if (fetchSemaphore.tryAcquire()) {
                Dbg.d("CombiCalendarFragment", "I am going to fetch");

				if (listFragments != null && listFragments[0] != null) {
					Calendar startTime = listFragments[0].getStartTime();
					Calendar endTime = listFragments[listFragments.length - 1].getEndTime();
                    Context ctx = getContext();

					TTMain.INSTANCE.refreshEventsForRange(ctx, startTime, endTime, new ResponseHandler(this, 0));
				} else {
					// Nothing to fetch yet, so the permit is given back at once; otherwise it
					// stays held after handing the request to TTMain.
					fetchSemaphore.release();
				}
            } else {
                Dbg.d("CombiCalendarFragment", "semaphore locked fetch cal items");
            }
		} catch (Exception e) {
            Dbg.e("CombiCalendarFragment", "getDataFromNetwork failed", e);
		}
	}

	@Override
	public void refreshComplete(String json) {
	}
	
	@Override
	public void refreshFailed(String token, int reason){
		Dbg.d("OAUTH", "Couldn't refresh token");
	}
	
	/**
	 * With the details container present, the placeholder is hidden and the details fragment
	 * replaces the child content. Without it, navigation goes through the hosting activity.
	 */
	public void showDetails(Bundle args){
		
		if(childFragmentContainer != null){
			View ph = childFragmentContainer.findViewById(R.id.ivPlaceholder);
			ph.setVisibility(View.GONE);

			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment newFrag = new CombiCalendarDetailsFragment();
			newFrag.setArguments(args);
			
			ft.replace(R.id.flChildFragment, newFrag);
			
			ft.commit();
		}else{
			((FragmentHolder)getActivity()).navigate(48, args);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Handle the date picker
        if(datePickerDialog!=null&&datePickerDialog.isShowing()){
            // A showing date picker is rebuilt from selectedDate after a configuration change,
            // with the date-changed listener attached again.
            datePickerDialog.dismiss();
            datePickerDialog = null;
            datePickerDialog = createDatePickerDialog(selectedDate);
            datePickerDialog.getDatePicker().setOnDateChangedListener(dateChangedListener);
            datePickerDialog.show();
        }
    }

    /**
     * Needs oAuthHelper set by startReauthentication first; the callback type comes from the
     * service's stored details.
     */
    @Override
    public void authComplete(String code, String serviceId) {
        HashMap<String, String> values = ((cmApp) getActivity().getApplication()).getDetailsForServiceId(serviceId);
        oAuthHelper.doUdateTokenWithCode(getActivity(), code, serviceId, values.get("oAuthCallbackType"));
    }

    /**
     * Slot 1 may be empty before the pager is built; the scroll position is then not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("lastDate", lastDate);
        if(listFragments[1]!=null){
            Dbg.e("COMBI", "Saving scroll position: "+listFragments[1].getScrollPosition());
            outState.putInt("lastTopmostScrollPosition", listFragments[1].getScrollPosition());
        }
    }

    /**
     * The SSO profile reauthorises at the service's login URL and CMAUTH with the access id, both
     * reporting to authListener. Any other profile type does nothing.
     */
    static void navigateToReauth(CombiCalendarFragment parent, String message) {
        if (parent.getActivity() == null) {
            return;
        }

        cmApp ca = (cmApp) parent.getActivity().getApplicationContext();
        TTService.ProfileType profile = TTServiceCreator.getProfileType(ca);

        switch (profile) {
            case SSO_PROFILE:
                SSOAuthoriseWebFragment.NavigateToSSOReauth((FragmentHolder) parent.getActivity(), message, SSOWebServiceHelper.getLoginUrlForService(parent.getActivity()), parent.authListener);
                return;

            case CMAUTH_PROFILE:
                CMAUTHAuthoriseWebFragment.NavigateToCMAUTHReauth((FragmentHolder) parent.getActivity(), message, TTServiceCreator.getAccessId(ca), parent.authListener);
        }
    }

    /**
     * A new helper is made on each call and this fragment receives both its login and token
     * refresh callbacks, which authComplete later relies on.
     */
    static void startReauthentication(CombiCalendarFragment parent) {
        if (parent.getActivity() == null) {
            return;
        }

        String accessID = TTServiceCreator.getAccessId((cmApp) parent.getActivity().getApplicationContext());
        parent.oAuthHelper = new OAuthHelper();
        parent.oAuthHelper.loginListener = parent;
        parent.oAuthHelper.refreshListener = parent;
        parent.oAuthHelper.doReauthentication(accessID, true, parent.getActivity());
    }

    /**
     * Reacts only when a changed bucket overlaps the three loaded weeks, and hands the update to
     * the UI thread through the activity.
     */
    @Override
    public void onBucketStateChange(@NotNull Collection<CalendarBucket> buckets) {
        if (getActivity() == null) {
            return;
        }

        Collection<CalendarBucket> myBuckets = getBuckets();
        if (!Collections.disjoint(myBuckets, buckets)) {
            getActivity().runOnUiThread(new CombiCalendarRunnable(this, 3));
        }
    }
}
