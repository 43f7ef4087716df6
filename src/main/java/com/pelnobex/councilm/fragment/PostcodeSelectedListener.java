/*
 * When a postcode and council address are picked in the dialog, saves them on the FlowWrapper and
 * then calls finishThis(true).
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class PostcodeSelectedListener extends PostcodeDialog.OnPostcodeSelectedListener {
    final FlowWrapper wrapper;

    PostcodeSelectedListener(FlowWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    public final void onPostcodeSelected(CouncilAddress address, String postcode) {
        this.wrapper.saveAddress(address, postcode);
        this.wrapper.finishThis(true);
    }
}
