/*
 * Forwards the address typed into the email input dialog to FlowWrapper.saveEmailAddress for the
 * wrapper it was built with.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.councilm.dialog.EmailInputDialog;

final class EmailInputListener extends EmailInputDialog.OnEmailInputListener {
    final FlowWrapper wrapper;

    EmailInputListener(FlowWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    public final void onEmailInput(String emailAddress) {
        FlowWrapper.saveEmailAddress(this.wrapper, emailAddress);
    }
}
