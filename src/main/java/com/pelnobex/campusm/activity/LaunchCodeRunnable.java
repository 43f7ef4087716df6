package com.pelnobex.campusm.activity;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.ATMV2Insights;
import com.pelnobex.campusm.attendanceV2.AttendanceConfigurationParameters;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import helpers.BundleHelper;

//Runnable to capture a launchcode notification action.
final class LaunchCodeRunnable implements Runnable {
    private final FragmentHolder holder;

    LaunchCodeRunnable(FragmentHolder activity) {
        this.holder = activity;
    }

    public final void run() {
        FragmentHolder activity = this.holder;
        // getExtras() must be non-null here, since it is dereferenced directly.
        if (activity.getIntent().getExtras().containsKey("launchCode")) {
            //Only process if we haven't already handled the item.
            ActionBroker ab = new ActionBroker(activity);
            String menuCode = activity.getIntent().getExtras().getString("launchCode");
            String notificationType = activity.getIntent().getExtras().getString("notificationType");
            if (menuCode.equals(ActionBroker.MENU_OPTION_ATTENDANCEV2)) {

                //Attendance Notification action
                activity.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, ATMV2Insights.HIT_DESCRIPTION_HIT_ATMV2_NOTIFICATION);

                Dbg.i("FragmentHolder : onResume() : ", "Received intent for ATM2");
                // notificationType must be non-null for equals. The URL stays empty when the type
                // is neither "lecturer" nor "student", and navigation still happens with that
                // empty "atmUrl".
                String url = "";
                if (notificationType.equals("lecturer"))
                    url = activity.app.startupData.get("webHost") + "/" + activity.app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" + AttendanceConfigurationParameters.attendanceProductName + "/" + AttendanceConfigurationParameters.attendanceScreenNameForLecturer;
                else if (notificationType.equals("student"))
                    url = activity.app.startupData.get("webHost") + "/" + activity.app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" + AttendanceConfigurationParameters.attendanceProductName + "/" + AttendanceConfigurationParameters.attendanceScreenNameForStudent;

                int fragment = ab.getFragmentFromMenuCode(menuCode);
                Bundle extras = BundleHelper.bundleOf("atmUrl", url, "screenType", notificationType);
                activity.navigate(fragment, extras);
            } else {
                int menuIndex = ab.findMenuIndexFromMCode(menuCode);
                // A negative index means the code is not in the menu, so the fragment mapping is
                // tried next.
                if (menuIndex >= 0) {
                    activity.performAction(ab.doMenuItem(menuIndex, -1));
                } else {
                    int fragment = ab.getFragmentFromMenuCode(menuCode);

                    if (fragment >= 0) {
                        activity.navigate(fragment, null);
                    } else {
                        activity.performAction(ab.parseUrlAction("campusm://menu?menucode=" + activity.getIntent().getExtras().getString("launchCode"), false));
                    }
                }
            }

            //Remove the payload from the saved intent.
            activity.getIntent().removeExtra("launchCode");
        }
    }
}
