/*
 * Completes the review request started by RateDialogHostImpl. When the request succeeded and
 * HomeWeb still has an activity, it launches the in-app review with the returned ReviewInfo and
 * gives that flow's completion to a LoginDialogListener. Otherwise it logs any exception and, if a
 * context exists, opens the app's store page. It tries a market intent first, then the web store
 * page.
 */
package com.pelnobex.campusm.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.pelnobex.campusm.Dbg;

final class ReviewFlowCompleteListener implements OnCompleteListener {
    final RateDialogHostImpl host;
    final ReviewManager reviewManager;
    final String tag;

    ReviewFlowCompleteListener(RateDialogHostImpl rateDialogHostImpl, ReviewManager reviewManager, String str) {
        this.host = rateDialogHostImpl;
        this.reviewManager = reviewManager;
        this.tag = str;
    }

    @Override
    public final void onComplete(Task task) {
        boolean zIsSuccessful = task.isSuccessful();
        RateDialogHostImpl rateDialogHostImpl = this.host;
        // A successful request whose fragment has no activity also falls through to the store
        // page, since the review flow needs an activity.
        if (zIsSuccessful && rateDialogHostImpl.homeWeb.getActivity() != null) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            FragmentActivity activity = rateDialogHostImpl.homeWeb.getActivity();
            this.reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new LoginDialogListener(this));
            return;
        }
        Throwable exception = task.getException();
        if (exception != null) {
            Dbg.d(this.tag, exception.getMessage());
        }
        if (rateDialogHostImpl.homeWeb.getContext() == null) {
            return;
        }
        // The package name fills the id parameter; for example, package "a.b" gives
        // "details?id=a.b".
        String packageName = rateDialogHostImpl.homeWeb.getContext().getPackageName();
        try {
            rateDialogHostImpl.homeWeb.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            rateDialogHostImpl.homeWeb.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
