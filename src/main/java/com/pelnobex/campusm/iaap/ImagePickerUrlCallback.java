/*
 * Receives the URL that ImagePickerUtil produces for a picked image and loads it into the client's
 * WebView. It then unregisters and clears the client's current activity-result listener.
 */
package com.pelnobex.campusm.iaap;

import com.pelnobex.campusm.activity.FragmentHolder;

import kotlin.jvm.functions.Function1;

final class ImagePickerUrlCallback implements Function1 {
    final ImagePickerResultListener parentListener;
    ImagePickerUrlCallback(final ImagePickerResultListener parentListener) {
        this.parentListener = parentListener;
    }
    @Override
    public final Object invoke(Object obj) {
        String url = (String)obj;
        // A null URL does nothing, so the listener stays registered for another result.
        if(url != null) {
            this.parentListener.client.webView.loadUrl(url);
            //clear this listener out.
            ((FragmentHolder) this.parentListener.client.activity).removeOnActivityResultListener(this.parentListener.client.activityResultListener);
            this.parentListener.client.activityResultListener = null;
        }
        return null;
    }
}
