/*
 * Lists the calendars a user can open, loading them from the network or from locally stored root
 * data. onResume posts a mode-1 CalendarSelectRunnable to the UI handler and, while no network
 * load has started, runs a mode-3 runnable on a new thread. loadCalendars picks a request path
 * from the "CAL" service details: SSO host, then CMAUTH, then OAuth, then stored credentials. When
 * offline or not due a refresh, it posts the cached rows instead. applyCalendarList refills the
 * same list the adapter wraps. The loaded flag and the handler, created in onCreateView, are
 * shared between these steps.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.calendar.CalendarViewControllerListViewAdpter;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CMAUTHWebServiceHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.OAuthWebServiceHelper;
import com.pelnobex.campusm.util.SSOWebServiceHelper;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarSelect extends Fragment implements Serializable, OAuthHelper.oAuthRefreshHelperListener, OAuthHelper.OAuthLoginListener
{
  public static final String CALENDARITEM_KEY = "calendarItems";
  public static final String ROOTDATA_KEY = "root";
  public static boolean hasrun = false;
  
  ProgressBar progressBar;
  
  private View rootView;
  
  private Handler handler;
  
  OAuthHelper oAuthHelper;
  
  ListView listView;
  
  /**
   * Raw list shared with the list adapter; applyCalendarList fills it in place.
   */
  ArrayList calendars = new ArrayList();

  private ActionBar actionBar;

  cmApp app;

  /**
   * Set false on each view creation and true once loadCalendars takes the network path. onResume
   * starts a background load only while it is false.
   */
  private Boolean loaded;

  /**
   * Queues a mode-1 CalendarSelectRunnable on the handler, so it runs on the thread that created
   * the handler in onCreateView.
   */
  static void postUiUpdate(CalendarSelect select)
  {
    select.handler.post(new CalendarSelectRunnable(select, 1));
  }

  /**
   * Starts a mode-3 CalendarSelectRunnable on a fresh thread, the same background start onResume
   * does when nothing has loaded yet.
   */
  static void startBackgroundLoad(CalendarSelect select)
  {
    CalendarSelectRunnable calendarSelectRunnable = new CalendarSelectRunnable(select, 3);
    new Thread(calendarSelectRunnable).start();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    loaded = false;
    // A no-argument Handler binds to the looper of the creating thread, here the main thread, so
    // runnables posted from the background load run on the UI thread.
    handler = new Handler();    
    rootView = inflater.inflate(R.layout.fragment_calendar_select, container, false);
    
    actionBar = ((FragmentHolder) getActivity()).getSupportActionBar();
    
    progressBar = (ProgressBar)rootView.findViewById(R.id.pbLoading);
    
    app = (cmApp) getActivity().getApplication();
    
    listView = (ListView)rootView.findViewById(R.id.listView);
    
    // The adapter wraps the calendars list itself, so applyCalendarList must change that list rather
    // than assign a new one.
    listView.setAdapter(new CalendarViewControllerListViewAdpter(getActivity(),-1,-1,calendars));
    
    listView.setOnItemClickListener(new BlendedViewItemClickListener(this));       

    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Calendar Select");
    
    return rootView;
  }
    
  @Override
  public void onResume()
  {          
    actionBar.setTitle("Select Calendar");
    // The mode-1 runnable is posted on every resume, whether or not a load follows.
    handler.post(new CalendarSelectRunnable(this, 1));
    if(!loaded)
    {
      CalendarSelectRunnable calendarSelectRunnable = new CalendarSelectRunnable(this, 3);
      Thread backgroundRootLoadThread = new Thread(calendarSelectRunnable);
      backgroundRootLoadThread.start();
    }
    super.onResume();
  }
  
  final void loadCalendars()
  {
    // Refreshes only when online and startupTime times 1000 exceeds calendarLUD; the L suffix
    // keeps the product in long arithmetic. For example, startupTime 1,700,000 gives
    // 1,700,000,000, so a calendarLUD of 1,699,000,000 fetches, while 1,700,000,000 or more falls
    // to the cached rows.
    if(NetworkHelper.isNetworkConnected(this.getActivity())
       && app.startupTime * 1000L - app.calendarLUD >0L)
        {
          // Marked before any request is sent, so a resume during the request does not start a
          // second load.
          loaded = true;
          handler.post(new CalendarSelectRunnable(this, 0));
          
          HashMap<String, String> serviceDetails = app.getDetailsForService("CAL");
          
          new CalendarSelectWebListener(this);
          // Stays null when the CAL details carry no userid, and that null is passed on to the
          // token lookup and the OAuth listener.
          String userName = null;
          if (serviceDetails.containsKey("userid"))
          {
            userName = serviceDetails.get("userid");
          }
          
          //update local time table, and load in new time table for current week
          TTMain.INSTANCE.timeTableStartupRefresh(getContext(), Calendar.getInstance(), new ResponseCallback(0, this));        
          // Left while the refresh ran: no activity to send the requests from or show them in.
          if (getActivity() == null) return;
          
          // The branches are tried in order: an ssoHost entry wins over any accessType, and CMAUTH
          // is checked before OAUTH.
          if (serviceDetails.containsKey("ssoHost"))
          {
            SSOWebServiceHelper ssoWebServiceHelper = new SSOWebServiceHelper(new CalendarSelectListener(this),getActivity());
            ssoWebServiceHelper.callSSOGetCalendar("CAL");                              
          }
          else
          {
            if(serviceDetails.containsKey("accessType") && serviceDetails.get("accessType").equals("CMAUTH"))
            {
              CMAUTHWebServiceHelper cmAUTHWebServiceHelper = new CMAUTHWebServiceHelper(new CalendarViewsListener(this), getActivity());
              cmAUTHWebServiceHelper.callCMAUTHGetCalendar("CAL");
            }
            else
            {
              //OAuth Code
              if(serviceDetails.containsKey("accessType") && serviceDetails.get("accessType").equals("OAUTH"))
              {
                // Reads the stored access token for this user and the service's OAuth scope. The
                // OAuth call returns early, so none of the runnables below are posted for it.
                HashMap<String, Object> tokenSet = app.getToken(userName, "accessToken", serviceDetails.get("oAuthScope"));
                OAuthWebServiceHelper oAuthWebServiceHelper = new OAuthWebServiceHelper(new CalendarAuthListener(this, userName), getActivity());
                oAuthWebServiceHelper.callOAuthGetCalendar("CAL", (String)tokenSet.get("token"));
                return;
              }
              
              // Without stored credentials the password prompt is queued instead of a request.
              // doDialogReturn posts the same mode-2 runnable that the credentialed branch posts.
              if(app.getCredentialsForService("CAL") == null)
              {                            
                handler.post(new CalendarPasswordPromptRunnable(this));   
                handler.post(new CalendarSelectRunnable(this, 1));
              }
              else
              {
                try 
                {
                  handler.post(new CalendarSelectRunnable(this, 2));
                }
                catch (Exception e) 
                {
                  e.printStackTrace();
                }
              }
              
              // Runs after either credential branch, so the no-credentials case queues mode 1
              // twice after the prompt.
              handler.post(new CalendarSelectRunnable(this, 1));
            }
          }
          
        }
        else
        {        
          ArrayList<CalendarRootPageData> data = 
            app.getDataHelper().getCalendarRootData(app.profileId);
        
          // Nothing is posted when the profile has no cached rows, so the list stays as it was.
          if(data.size()>0)
          {
            handler.post(new DispatchRunnable2(0, this, data));
          }
        }
  }

  @Override
  public void authComplete(String code, String serviceAccessId)
  {
    HashMap<String, String> serviceDetails = app.getDetailsForServiceId(serviceAccessId);
    // Hands the returned code, the service access id and the service's oAuthCallbackType to the
    // OAuth helper.
    oAuthHelper.doUdateTokenWithCode(getActivity(), code, serviceAccessId, serviceDetails.get("oAuthCallbackType"));
  }
  
  public void doDialogReturn() 
  {
    try 
    {
      handler.post(new CalendarSelectRunnable(this, 2));
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }    
  }

  @Override
  public void oAuthTokenComplete(String token)
  {
    // A new token reruns the whole load, including the online and refresh-time check.
    loadCalendars();
  }

  @Override
  public void oAuthTokenFailed(String token)
  {
    // Failure is only logged; the list and the loaded flag are left unchanged.
    Dbg.d("OAUTH", "Couldn't get a new token");
  }

  @Override
  public void refreshComplete(String token)
  {
    // A refreshed token reruns the whole load, just as a new token does.
    loadCalendars();
  }

  @Override
  public void refreshFailed(String token, int statusCode)
  {
    Dbg.d("OAUTH", "Couldn't refresh token");
  }
  
  // Replaces the listed calendars and adds the blended view entry when it is enabled
  static void applyCalendarList(CalendarSelect select, ArrayList calendarList)
  {
    select.calendars.clear();
    select.calendars.addAll(calendarList); 
    
    // The blended entry is added only with two or more calendars and the startup flag exactly "Y".
    // Two calendars with the flag give three rows; one calendar gives one row.
    if(select.calendars.size()>1)
    {
      if(select.app.startupData.containsKey("showBlendedViewInCalendar")
         && select.app.startupData.get("showBlendedViewInCalendar") != null
         && select.app.startupData.get("showBlendedViewInCalendar").equals("Y"))
      {
        //Add blended view item
        CalendarRootPageData item = new CalendarRootPageData();
        // The row is built locally with an empty order, a localised description and a fixed type
        // string.
        item.setOrder("");
        item.setDesc(DataHelper.getDatabaseString(select.getString(R.string.lp_blendedView)));
        item.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
        select.calendars.add(item);
      }
    }
    ((CalendarViewControllerListViewAdpter)select.listView.getAdapter()).notifyDataSetChanged();      
  }
}
