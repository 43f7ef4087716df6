/*
 * Completes a planning opt-in after the radius dialog: the chosen radius goes through applyRadius
 * on the captured flow, and the result is sent with sendData at the captured position, as tickbox
 * does when a radius is already saved.
 */
package com.pelnobex.councilm.helper;

import com.pelnobex.councilm.dialog.PlanningApplicationDialog;
import com.pelnobex.councilm.object.StartupFlow;

final class PlanningRadiusListener extends PlanningApplicationDialog.OnRadiusSelectedListener {
    final FlowServicePushNotifications owner;
    final StartupFlow flow;
    final int position;

    PlanningRadiusListener(
            final FlowServicePushNotifications owner,
            final StartupFlow flow,
            final int position
    ) {
        this.owner = owner;
        this.flow = flow;
        this.position = position;
    }
    @Override
    public final void onRadiusSelected(double radius) {
        this.owner.sendData(this.owner.applyRadius(radius, this.flow), this.position);
    }
}
