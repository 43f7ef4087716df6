package com.pelnobex.campusm.util;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pelnobex.campusm.Dbg;

/**
 * Logs failures to fetch dynamic link data.
 */
final class DynamicLinkListener implements OnFailureListener, OnSuccessListener {
    @Override
    public void onFailure(Exception e) {
        Dbg.e("handleDynamicLinks", "error getting dynamic link data: " + e.toString());
    }

    @Override
    public void onSuccess(Object result) {
        PendingDynamicLinkData data = (PendingDynamicLinkData) result;
        if(data != null) {
            // The link is read, but its result is discarded.
            data.getLink();
        }
    }
}
