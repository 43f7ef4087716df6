/*
 * Handles a radius chosen in PlanningApplicationDialog. It stores the radius for the step at
 * itemIndex and then moves the flow to the next page, or submits it on the last page.
 */
package com.pelnobex.councilm.activity;

import com.pelnobex.councilm.dialog.PlanningApplicationDialog;

final class RadiusSelectListener
        extends PlanningApplicationDialog.OnRadiusSelectedListener
{

    final StartupFlowContainer container;
    final int itemIndex;

    public final void onRadiusSelected(double d)
    {
        StartupFlowContainer.saveRadius(container, itemIndex, d);
        container.goToNextPage();
    }

    RadiusSelectListener(StartupFlowContainer container, int i)
    {
        this.container = container;
        itemIndex = i;
    }
}
