/*
 * Passes the address typed into EmailInputDialog to StartupFlowContainer.saveEmail. It does not
 * change the page.
 */
package com.pelnobex.councilm.activity;

import com.pelnobex.councilm.dialog.EmailInputDialog;

final class EmailInputListener
        extends EmailInputDialog.OnEmailInputListener
{

    final StartupFlowContainer container;

    public final void onEmailInput(String s)
    {
        StartupFlowContainer.saveEmail(container, s);
    }

    EmailInputListener(StartupFlowContainer container, int i)
    {
        this.container = container;
    }
}
