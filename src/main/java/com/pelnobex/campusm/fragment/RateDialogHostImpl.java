/*
 * Handles the three actions of the rate-us dialog on HomeWeb; each action first dismisses the
 * dialog. Dismiss and feedback also clear RateUsManager's last-opened count. launchRateFlow
 * instead requests an in-app review from a Play Core ReviewManager and hands the outcome to
 * ReviewFlowCompleteListener.
 */
package com.pelnobex.campusm.fragment;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.util.RateUsManager;

final class RateDialogHostImpl implements RateUsDialog.RateDialogHost {
    final HomeWeb homeWeb;

    RateDialogHostImpl(HomeWeb homeWeb) {
        this.homeWeb = homeWeb;
    }

    @Override
    public final void dismiss() {
        this.homeWeb.rateUsDialog.dismiss();
        RateUsManager.INSTANCE.clearLastOpenedCount();
    }

    @Override
    public final void launchRateFlow() {
        HomeWeb homeWeb = this.homeWeb;
        homeWeb.rateUsDialog.dismiss();
        String methodTag = Dbg.getMethodTag("HomeWeb", "launchRateFlow");
        // Without a context no review manager can be created, so the flow stops after logging.
        if (homeWeb.getContext() == null) {
            Dbg.d(methodTag, "null context");
            return;
        }
        ReviewManager reviewManagerCreate = ReviewManagerFactory.create(homeWeb.getContext());
        reviewManagerCreate.requestReviewFlow().addOnCompleteListener(new ReviewFlowCompleteListener(this, reviewManagerCreate, methodTag));
    }

    @Override
    public final void writeFeedback() {
        HomeWeb homeWeb = this.homeWeb;
        homeWeb.rateUsDialog.dismiss();
        ((FragmentHolder) homeWeb.getActivity()).showFeedbackOptionDialog();
        RateUsManager.INSTANCE.clearLastOpenedCount();
    }
}
