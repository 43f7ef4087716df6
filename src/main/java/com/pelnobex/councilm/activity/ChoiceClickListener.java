/*
 * Click handler for a startup-flow page's yes and no buttons. It sends the page index to
 * StartupFlowContainer's accept handler when action is 0, and to its decline handler otherwise.
 */
package com.pelnobex.councilm.activity;

import android.view.View;

final class ChoiceClickListener
        implements android.view.View.OnClickListener
{

    public final int action;
    final StartupFlowContainer container;
    final int itemIndex;

    public ChoiceClickListener(StartupFlowContainer container, int i, int j)
    {
        this.container = container;
        itemIndex = i;
        action = j;
    }

    public final void onClick(View view)
    {
        switch(action)
        {
            // Every action value except 0 ends here; onCreate builds the "no" listener with 1.
            default:
                StartupFlowContainer.onItemDeclined(container, itemIndex);
                return;

            case 0:
                StartupFlowContainer.onItemAccepted(container, itemIndex);
                break;
        }
    }
}
