/*
 * Handles taps on notifications built by CampusmMessagingService, routes them into the app, and
 * then finishes itself. If either startup flag is set, it runs StartupTask on a new thread in mode
 * 0 or 1 and returns at once. Otherwise it copies the "_data" text, category and action onto the
 * application object. It then skips navigation only when a task based on FragmentHolder exists and
 * an action was seen. In every other case it starts Main if this activity is the task root, or
 * else calls the application's GoHomeListener.
 */
package com.pelnobex.campusm.FCM;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.GoHomeListener;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.Iterator;
import java.util.List;

public class FCMNotificationBroker extends Activity
{

    /**
     * This matches the "_data" key that CampusmMessagingService puts on the tap intent.
     */
    public static final String EXTRA_DATA = "_data";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            cmApp mApp = (cmApp) this.getApplication();
            String category = getIntent().getStringExtra("category");
            String action = getIntent().getStringExtra("action");
            boolean hasSeenNewMEPActionExtra = false;
            boolean hasReview = false;
            if( category != null && action != null)
            {
                mApp.setNotificationCategory(category);
                mApp.setNotificationAction(action);
                // Overwrites the intent action with the pushed action, which also replaces
                // SHOWALERTS. As a result, the SHOWALERTS check below can only match when category
                // or action is null.
                getIntent().setAction( action );
                hasSeenNewMEPActionExtra = true;
            }

            // Startup flags take priority: doStartup runs off the main thread and the activity
            // finishes at once, and the "_data" extra is not stored on this path.
            if (getIntent().getBooleanExtra("runStartupMEP", false))
            {
                Thread notificationThread = new Thread(new StartupTask(this, mApp, 0));
                notificationThread.start();
                finish();
                return;
            }
            else if (getIntent().getBooleanExtra("runStartupMEP_MenusOnly", false))
            {
                Thread notificationThread = new Thread(new StartupTask(this, mApp, 1));
                notificationThread.start();
                finish();
                return;
            }

            if (getIntent().getExtras() != null)
            {
                if (getIntent().getExtras().containsKey(EXTRA_DATA))
                {
                    mApp.setNotificationData(getIntent().getExtras().getString(EXTRA_DATA));
                }
                else
                {
                    Dbg.e("NOTI", "Intent doesn't contain data key.");
                }
            }
            else
            {
                Dbg.e("NOTI", "Intent has no extras. :(");
            }

            // Check for the 'SHOWALERTS' action
            if (getIntent().getAction() != null)
            {
                if (getIntent().getAction().equals("com.pelnobex.campusm.SHOWALERTS"))
                {
                    Dbg.i("FCMNotificationBroker : onCreate : ", "Got extras com.pelnobex.campusm.SHOWALERTS");
                    mApp.setNotificationAction(getIntent().getAction());
                    hasSeenNewMEPActionExtra = true;
                }
            }

            // Check whether FragmentHolder is already running
            ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // From API 21, getRunningTasks returns at most the caller's own tasks, so only this
            // app's tasks are searched.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);

            Iterator<ActivityManager.RunningTaskInfo> itr = tasks.iterator();
            while (itr.hasNext())
            {
                ActivityManager.RunningTaskInfo next = itr.next();
                if (next.baseActivity.getClassName().equals("com.pelnobex.campusm.activity.FragmentHolder"))
                {
                    // We're already in FragmentHolder activity
                    hasReview = true;
                    break;
                }
            }

            // Example: FragmentHolder is running and SHOWALERTS was seen, so the activity only
            // finishes. If either condition is missing, it navigates.
            if (!hasReview || !hasSeenNewMEPActionExtra)
            {
                // As task root there is no activity of the app beneath this one, so Main is
                // started.
                if (isTaskRoot())
                {
                    Intent i = new Intent(this, Main.class);

                    startActivity(i);
                }
                else
                {
                    GoHomeListener mGoHomeListener = mApp.mGoHomeListener;

                    if (mGoHomeListener != null)
                    {
                        mGoHomeListener.GoHome();
                    }
                }
            }
            finish();
        }
        catch (Exception ex)
        {
            CodeHelpers.logError(ex, new StringBuilder(""), "FCMNotificationBroker : onCreate : ");
        }
    }
}
