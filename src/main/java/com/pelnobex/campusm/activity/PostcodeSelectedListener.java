/*
 * Forwards a chosen postcode address from the postcode dialog to
 * FragmentHolder.handlePostcodeAddress, together with the fragment and tag captured at
 * construction. The message argument is not used.
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class PostcodeSelectedListener extends PostcodeDialog.OnPostcodeSelectedListener {
    final FragmentHolder holder;
    final Fragment fragment;
    final String tag;

    PostcodeSelectedListener(Fragment fragment, FragmentHolder holder, String tag)
    {
        this.holder = holder;
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void onPostcodeSelected(CouncilAddress address, String message)
    {
        FragmentHolder.handlePostcodeAddress(holder, address, fragment, tag);
    }
}
