/*
 * Completes a school opt-in after the school dialog. The chosen school is stored through the data
 * helper, then modifySchoolFlow switches the flow's first service on, sends the flow and notifies
 * the callback. The submitter then adds one dataset per stored school for the SCHOOLS flow.
 */
package com.pelnobex.councilm.helper;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;

final class SchoolSelectListener extends SchoolDialog.OnSchoolSelectedListener {
    final FlowServicePushNotifications owner;
    final StartupFlow flow;
    final int position;

    SchoolSelectListener(
            final FlowServicePushNotifications owner,
            final StartupFlow flow,
            final int position
    ) {
        this.owner = owner;
        this.flow = flow;
        this.position = position;
    }
    @Override
    public final void onSelected(School school) {
        Dbg.e("SCHOOL", "Selected school: " + school.getName() + " (" + school.getId() + ')');
        final FlowServicePushNotifications parent = this.owner;
        // The school must be stored before modifySchoolFlow sends, because the submitter reads
        // stored schools to fill the request.
        parent.app.dh.insertFlowSchool(school);
        parent.app.dh.getFlowSchools();
        parent.modifySchoolFlow(this.flow, this.position);
    }
}
