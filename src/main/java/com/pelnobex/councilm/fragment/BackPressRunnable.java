/*
 * Runnable that, when run, sends a back press to the activity hosting the given FlowWrapper.
 */
package com.pelnobex.councilm.fragment;

final class BackPressRunnable implements Runnable {
    final FlowWrapper wrapper;

    BackPressRunnable(FlowWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    public final void run() {
        this.wrapper.getActivity().onBackPressed();
    }
}
