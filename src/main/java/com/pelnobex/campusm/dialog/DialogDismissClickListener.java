/*
 * Dismisses its dialog fragment on click, casting the fragment to the dialog type that kind
 * selects.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

final class DialogDismissClickListener implements View.OnClickListener {
	public final int kind;
    final DialogFragment fragment;
    
	public DialogDismissClickListener(final DialogFragment fragment, final int kind) {
	    this.kind = kind;
	    this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view) {
	    // Kind 0 expects a BeaconAboutDialog and 1 a BeaconClassDialog; every other value, such as
	    // the 2 that TermsOfUseDialog passes, expects a TermsOfUseDialog, and a mismatched pair
	    // throws ClassCastException.
	    switch (this.kind) {
	        default: {
	            ((TermsOfUseDialog)this.fragment).dismiss();
	            break;
	        }
	        case 0: {
	            ((BeaconAboutDialog)this.fragment).dismiss();
	            break;
	        }
	        case 1: {
	            ((BeaconClassDialog)this.fragment).dismiss();
	            break;
	        }
	    }
	}
}
