/*
 * Dismiss listener for PostcodeDialog that tells the calling web fragment the postcode entry was
 * cancelled. It runs a JavaScript call named by callbackName with the argument "cancel" through
 * the fragment's loadData.
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.fragment.PostActionBrokerInterface;
import com.pelnobex.councilm.dialog.PostcodeDialog;

import helpers.BundleHelper;

final class PostcodeDismissCallback extends PostcodeDialog.OnDialogDismissedListener {

    final String callbackName;

    final Fragment fragment;

    PostcodeDismissCallback(Fragment caller, String script) {
        this.callbackName = script;
        this.fragment = caller;
    }

    @Override
    public final void onDialogDismissed() {
        // The script is built from the javascript: prefix, the callback name and ("cancel"); the
        // fragment must implement PostActionBrokerInterface or the cast throws.
        String jsScript = BundleHelper.buildCallScript(new StringBuilder("javascript:"), this.callbackName, "(\"cancel\")");
        ((PostActionBrokerInterface) this.fragment).loadData(jsScript);
    }
}
