/*
 * Completes a BINS opt-in after the postcode dialog. It saves the chosen address, postcode and
 * property id to preferences and makes the property id the captured service's value with the
 * service on. It then moves that service to the end of the flow's list, sends the flow at the
 * captured position and notifies the callback if one is set.
 */
package com.pelnobex.councilm.helper;

import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.StartupFlow;

final class PostcodeSelectListener extends PostcodeDialog.OnPostcodeSelectedListener {
    final FlowServicePushNotifications owner;
    final StartupFlow flow;
    final FlowService service;
    final int position;

    PostcodeSelectListener(
            final FlowServicePushNotifications owner,
            final StartupFlow flow,
            final FlowService service,
            final int position
    ) {
        this.owner = owner;
        this.flow = flow;
        this.service = service;
        this.position = position;
    }

    @Override
    public final void onPostcodeSelected(CouncilAddress address, String postcode) {
        this.owner.prefsEditor.putString("_address", address.getAddress());
        this.owner.prefsEditor.putString("_postcode",postcode);
        this.owner.prefsEditor.putString("_propid", address.getPropertyId());

        String a = address.getPropertyId();
        service.setCaptureValue(a);
        service.setOn(true);

        // A single apply writes all three keys together before the flow is sent.
        this.owner.prefsEditor.apply();
        // tickbox captured the flow's first service, so removing index 0 and adding the service
        // back moves it to the end.
        flow.getFlowServices().remove(0);
        flow.getFlowServices().add(service);
        this.owner.sendData(flow, this.position);
        if(this.owner.callback != null) {
            this.owner.callback.setPostcode();
        }
    }
}
