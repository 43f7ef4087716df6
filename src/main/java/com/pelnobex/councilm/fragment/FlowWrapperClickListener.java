/*
 * Click handler for FlowWrapper buttons. Index 0 calls onYesClicked, and any other index clears
 * the wrapper's flow state through FlowWrapper.clearFlowState.
 */
package com.pelnobex.councilm.fragment;

import android.view.View;

final class FlowWrapperClickListener implements View.OnClickListener {
    final FlowWrapper wrapper;
    public final int index;

    public FlowWrapperClickListener(FlowWrapper wrapper, int index) {
        super();
        this.index = index;
        this.wrapper = wrapper;
    }

    public final void onClick(View v) {
        int index = this.index;
        FlowWrapper wrapper = this.wrapper;
        switch (index) {
            case 0:
                wrapper.onYesClicked();
                break;

            // Any index besides 0, not only 1, takes this branch.
            default:
                FlowWrapper.clearFlowState(wrapper);
                break;
        }
    }
}
