package com.pelnobex.campusm.fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelnobex.campusm.dialog.OnLoginDialogActionListener;
import com.pelnobex.campusm.util.RateUsManager;

/**
 * End of the in-app review flow: the user has been through the rating, so the rate-us prompt is
 * not offered again. For the browser: a cancelled HTTP auth login leaves the page.
 */
final class LoginDialogListener implements OnCompleteListener, OnLoginDialogActionListener {
    /**
     * Typed Object so that one class serves both roles; owner must be a Browser whenever onCancel
     * is called.
     */
    final Object owner;

    LoginDialogListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task task) {
        // Runs on any completion, success or failure, since the task's result is not checked.
        RateUsManager.INSTANCE.markUserHasRated();
    }

    @Override
    public void onCancel() {
        Browser browser = (Browser) owner;
        // A fragment already detached has no activity, and then nothing happens.
        if (browser.getActivity() != null) {
            browser.getActivity().onBackPressed();
        }
    }
}
