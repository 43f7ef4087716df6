/*
 * Takes the radius picked in the planning application dialog, stores it on the FlowWrapper through
 * savePlanningRadius, then calls finishThis(true).
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.councilm.dialog.PlanningApplicationDialog;

final class RadiusSelectedListener extends PlanningApplicationDialog.OnRadiusSelectedListener {
    final FlowWrapper wrapper;

    RadiusSelectedListener(FlowWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    public final void onRadiusSelected(double radius) {
        FlowWrapper.savePlanningRadius(this.wrapper, radius);
        this.wrapper.finishThis(true);
    }
}
