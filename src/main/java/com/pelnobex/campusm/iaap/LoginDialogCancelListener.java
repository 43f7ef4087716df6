/*
 * Implements only the cancel action of OnLoginDialogActionListener and passes it to the fragment's
 * activity as a back press.
 */
package com.pelnobex.campusm.iaap;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.dialog.OnLoginDialogActionListener;

/**
 * Goes back when the user cancels the HTTP auth login dialog.
 */
final class LoginDialogCancelListener implements OnLoginDialogActionListener
{
    final ProductsFragment fragment;
    LoginDialogCancelListener(final ProductsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel()
    {
        Fragment fragment = this.fragment;
        // A fragment no longer attached to an activity returns null here, and the cancel is then
        // ignored.
        if(fragment.getActivity() == null) return;
        fragment.getActivity().onBackPressed();
    }
}
