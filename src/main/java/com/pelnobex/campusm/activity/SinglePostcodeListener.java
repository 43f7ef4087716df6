/*
 * Forwards the address from the postcode dialog's single-result callback to
 * FragmentHolder.handlePostcodeAddress with the captured fragment and tag, the same path
 * PostcodeSelectedListener uses. The message is ignored.
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class SinglePostcodeListener extends PostcodeDialog.OnOnePostcodeReturnListener {
    final FragmentHolder holder;
    final Fragment fragment;
    final String tag;

    SinglePostcodeListener(Fragment fragment, FragmentHolder holder, String tag)
    {
        this.holder = holder;
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void onOnPostcodeReturn(CouncilAddress address, String message)
    {
        FragmentHolder.handlePostcodeAddress(holder, address, fragment, tag);
    }
}
