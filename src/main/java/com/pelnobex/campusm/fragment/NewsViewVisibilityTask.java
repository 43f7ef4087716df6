/*
 * Toggles the NewsView loading spinner for the first load only. Mode 0 shows it; any other mode
 * hides it and clears initialLoad, so later loads never show it. The holder's target must be a
 * NewsView.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

final class NewsViewVisibilityTask implements Runnable {

    public final int mode;
    final DispatchRunnable2 holder;

    public NewsViewVisibilityTask(DispatchRunnable2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (((NewsView) holder.target).initialLoad) {
                    ((NewsView) holder.target).loadingProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (((NewsView) holder.target).initialLoad) {
                    ((NewsView) holder.target).loadingProgressBar.setVisibility(View.GONE);
                    ((NewsView) holder.target).initialLoad = false;
                }
                break;
        }
    }
}
