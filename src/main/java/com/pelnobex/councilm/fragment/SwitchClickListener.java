/*
 * Click handler for three row kinds, picked by index. Index 0 opens the school dialog with the
 * first flow service's URL and HTTP credentials, and hands the chosen school to AddSchoolListener.
 * Index 1 removes a school from storage, resends the flow and drops the row from the list. Any
 * other index treats the target as an AddressRow and ticks its flow with the last flag set to
 * true.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.helper.FlowServicePushNotifications;
import com.pelnobex.councilm.object.FlowService;

final class SwitchClickListener implements View.OnClickListener {
    final Object target;
    // Selects which kind of row the target is
    public final int index;

    public SwitchClickListener(Object target, int index) {
        super();
        this.index = index;
        this.target = target;
    }

    public final void onClick(View v) {
        int index = this.index;
        Object target = this.target;
        switch (index) {
            case 0: {
                AddSchoolItem item = (AddSchoolItem) target;
                // Assumes the flow has at least one service, since get(0) on an empty list throws.
                FlowService service = (FlowService) item.school.pushNotifications.getStartupFlow()
                        .getFlowServices().get(0);
                Dbg.d("FindSchool", service.getServiceURL());
                String serviceUrl = service.getServiceURL();
                String serviceUsername = service.getHttpUsername();
                String servicePassword = service.getHttpPassword();
                FlowServiceDetailForSchool fragment = item.school;
                SchoolDialog dialog = new SchoolDialog();
                dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
                // The URL, user and password reach the dialog under the keys _serviceUrl,
                // _serviceUser and _servicePass.
                Bundle bundle = helpers.BundleHelper.createBundle("_serviceUrl", serviceUrl,
                        "_serviceUser", serviceUsername);
                bundle.putString("_servicePass", servicePassword);
                dialog.setArguments(bundle);
                dialog.setOnSchoolSelectedListener(new AddSchoolListener(fragment));
                dialog.show(fragment.getFragmentManager(), "_SCHOOLDIALOG");
                break;
            }

            case 1: {
                SchoolAddressRow row = (SchoolAddressRow) target;
                cmApp app = (cmApp) row.detail.getActivity().getApplication();
                app.dh.removeFlowSchool(row.school);
                FlowServiceDetailForSchool fragment = row.detail;
                // The remaining schools are sent to the server with the flow.
                fragment.pushNotifications.modifySchoolFlow(fragment.pushNotifications.getStartupFlow(), fragment.pushNotifications.getFlowPos());
                // The row is dropped after modifySchoolFlow is called, then the list is redrawn.
                // The schools header stays in place even when no school is left.
                fragment.items.remove(row);
                fragment.adapter.notifyDataSetChanged();
                break;
            }
            default: {
                AddressRow row = (AddressRow) target;
                FlowServicesDetail detail = row.detail;
                // The detail fragment is registered as the helper's interface before tickbox runs.
                detail.pushNotifications.passInterface(detail);
                detail = row.detail;
                FlowServicePushNotifications notifications = detail.pushNotifications;
                // Passes true as tickbox's last flag, where the checkbox handlers pass false.
                notifications.tickbox(detail.flowComponent, notifications.getStartupFlow(),
                        row.detail.pushNotifications.getFlowPos(), true);
            }
        }
    }
}
