/*
 * Handles checkbox toggles for three kinds of push-notification rows, chosen by index. For index 0
 * and 1, the row's fragment holds a FlowServicePushNotifications helper: ticking calls tickbox
 * with that fragment's flow component, flow and position, and unticking switches the service off
 * and leaves with a back press. Any other index treats the target as a FlowServiceRow, subscribes
 * its flow through a new helper and then starts a LoadFlowsTask for the list.
 */
package com.pelnobex.councilm.fragment;

import android.view.View;
import android.widget.CompoundButton;

import com.pelnobex.councilm.helper.FlowServicePushNotifications;
import com.pelnobex.councilm.object.StartupFlow;

final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cast in onCheckedChanged to the row type that index selects, so a mismatched pair throws
     * ClassCastException.
     */
    final Object target;
    // Selects which kind of row the target is
    public final int index;

    public CheckedChangeHandler(Object target, int index) {
        super();
        this.index = index;
        this.target = target;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int index = this.index;
        Object target = this.target;
        switch (index) {
            case 0: {
                PushNotificationItem item = (PushNotificationItem) target;
                if (isChecked) {
                    FlowServicePushNotifications notifications = item.school.pushNotifications;
                    // The final false is passed through as tickbox's last flag, while the address
                    // row in SwitchClickListener passes true.
                    notifications.tickbox(item.school.flowComponent, notifications.getStartupFlow(), item.school.pushNotifications.getFlowPos(), false);
                } else {
                    ((PushNotificationItem) target).school.pushNotifications.switchoffservice();
                    ((PushNotificationItem) target).school.getActivity().onBackPressed();
                }

                return;
            }

            case 1: {
                PushNotificationRow row = (PushNotificationRow) target;
                if (isChecked) {
                    FlowServicePushNotifications notifications = row.detail.pushNotifications;
                    notifications.tickbox(row.detail.flowComponent,
                            notifications.getStartupFlow(),
                            row.detail.pushNotifications.getFlowPos(), false);
                } else {
                    ((PushNotificationRow) target).detail.pushNotifications.switchoffservice();
                    ((PushNotificationRow) target).detail.getActivity().onBackPressed();
                }

                return;
            }

            // Any index other than 0 or 1 is taken as a FlowServiceRow, and only ticking does
            // anything; a ticked row hides its own checkbox (GONE).
            default: {
                if (isChecked) {
                    ((FlowServiceRow) target).holder.checkBox.setVisibility(View.GONE);
                    StartupFlow startupFlow = ((FlowServiceRow) target).entry.getFlow();
                    // pos defaults to 0, so a flow missing from list.items is reported at position
                    // 0. With no break, the last match wins if ids repeat.
                    int i = 0;
                    int pos = i;
                    FlowServicesList list = ((FlowServiceRow) target).list;
                    // Find the position of the ticked flow among all flows
                    while (i < list.items.size()) {
                        if (((StartupFlow) list.items.get(i)).getFlowId()
                                .equals(startupFlow.getFlowId())) {
                            pos = i;
                        }

                        ++i;
                    }

                    // A new helper is built for each tick, tied to the list fragment's activity,
                    // its child fragment manager and the flow id.
                    FlowServicePushNotifications push = new FlowServicePushNotifications(list.getActivity(),
                            list.getChildFragmentManager(),
                            startupFlow.getFlowId());
                    push.passInterface(list);
                    push.tickbox(startupFlow.getNativeComponent(), startupFlow, pos, false);
                    // The LoadFlowsTask for the list starts right after tickbox returns and takes
                    // no parameters.
                    new LoadFlowsTask(list).execute(new Void[0]);
                }
            }
        }
    }
}
