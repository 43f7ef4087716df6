/*
 * A Kotlin Function1 callback whose mode decides both the argument type and the fragment class
 * expected. Mode 0 takes a TTResponse for a CalendarSelect and, if the fragment still has an
 * activity, posts dispatch 4 to its UI thread. Any other mode takes a string and loads it into a
 * WebApp, skipping null. Both modes return null.
 */
package com.pelnobex.campusm.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.util.timetable.data.TTResponse;

import kotlin.jvm.functions.Function1;

final class ResponseCallback implements Function1 {
    public final int mode;
    final Fragment fragment;

    public ResponseCallback(int i, Fragment fragment2) {
        this.mode = i;
        this.fragment = fragment2;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        Fragment fragment2 = this.fragment;
        switch (i) {
            case 0:
                TTResponse tTResponse = (TTResponse) obj;
                tTResponse.getRedirect();
                FragmentActivity activity = ((CalendarSelect) fragment2).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DispatchRunnable(this, 4));
                }
                return null;
            default:
                String str = (String) obj;
                if (str != null) {
                    ((WebApp) fragment2).loadData(str);
                }
                return null;
        }
    }
}
