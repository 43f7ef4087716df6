/*
 * Handles a postcode and address chosen in PostcodeDialog for a BINS step. It stores the address
 * for the step at itemIndex and then advances the pager.
 */
package com.pelnobex.councilm.activity;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;

final class PostcodeSelectListener
        extends PostcodeDialog.OnPostcodeSelectedListener
{

    final StartupFlowContainer container;
    final int itemIndex;

    public final void onPostcodeSelected(CouncilAddress counciladdress, String s)
    {
        // The address must be saved before goToNextPage, because on the last page that call
        // submits the services straight away.
        container.saveAddress(itemIndex, counciladdress, s);
        container.goToNextPage();
    }

    PostcodeSelectListener(StartupFlowContainer container, int i)
    {
        this.container = container;
        itemIndex = i;
    }
}
