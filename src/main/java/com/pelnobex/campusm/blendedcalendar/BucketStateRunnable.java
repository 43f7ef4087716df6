/*
 * Runs deferred UI work chosen by an integer type: the caller packs a target object and a data
 * payload, and run() casts both according to that type. Type 0 sets a details fragment's
 * description text, type 1 reacts to a timetable response for a ResponseHandler, and any other
 * value refreshes a list fragment when its week buckets were affected. The target and data must be
 * of the classes the type expects, or run() throws ClassCastException.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketExtensionsKt;
import com.pelnobex.campusm.util.timetable.data.TTResponse;

import java.util.Collection;
import java.util.Collections;

final class BucketStateRunnable implements Runnable {

    public final int  type;
    final        Object target;
    final        Object data;

    public BucketStateRunnable(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {

        final int    type   = this.type;
        final Object data   = this.data;
        final Object target = this.target;

        switch (type) {
            case 0: {
                final CombiCalendarDetailsFragment fragment = (CombiCalendarDetailsFragment) target;
                fragment.descriptionView.setText((String) data);
                // More than 15 lines: the description is clamped to 15 and the show-more toggle
                // appears, which ShowMoreClickListener later flips.
                if(fragment.descriptionView.getLineCount() > 15){
                    fragment.descriptionView.setMaxLines(15);
                    fragment.showMoreView.setVisibility(View.VISIBLE);
                }else{
                    fragment.showMoreView.setVisibility(View.GONE);
                }
                break;
            }

            case 1: {
                final TTResponse response = (TTResponse) data;

                // The redirect, reauthentication and error checks are independent, so one response
                // can trigger more than one of them.
                if (response.getRedirect() != null) {
                    CombiCalendarFragment.navigateToReauth(((ResponseHandler) target).fragment, response.getRedirect());
                }

                if (response.getReauthRequired()) {
                    CombiCalendarFragment.startReauthentication(((ResponseHandler) target).fragment);
                }

                if (response.getError() != null) {
                    Dbg.e("CombiCalendarFragment", "Get Items Error: " + response.getError());
                }

                break;
            }

            default: {
                final CombiCalendarListFragment fragment    = (CombiCalendarListFragment) target;
                Collection                      dataBuckets = (Collection) data;

                Collection buckets = CombiCalendarListFragment.getWeekBuckets(fragment);

                // The list is touched only when the updated buckets overlap the fragment's current
                // week buckets; an update for another week leaves it unchanged.
                if (!Collections.disjoint(buckets, dataBuckets)) {
                    CombiCalendarListFragment.updateRefreshing(fragment, CalendarBucketExtensionsKt.isFetching(buckets));

                    fragment.populateList();
                }

                break;
            }
        }
    }
}
