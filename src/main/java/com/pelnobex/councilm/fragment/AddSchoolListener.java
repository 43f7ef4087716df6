package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.object.School;

final class AddSchoolListener extends SchoolDialog.OnSchoolSelectedListener {
    final FlowServiceDetailForSchool school;

    AddSchoolListener(FlowServiceDetailForSchool fragment) {
        super();
        this.school = fragment;
    }

    /**
     * Adds the school both to the list shown and through app.dh, sends the flow, then redraws the
     * adapter.
     */
    public final void onSelected(School selectedSchool) {
        Dbg.e("SCHOOL", "Selected school: " + selectedSchool.getName() + " (" + selectedSchool.getId() + ")");
        FlowServiceDetailForSchool fragment = this.school;
        cmApp app = (cmApp) fragment.getActivity().getApplication();
        // The schools header goes in at position 2 before the first school is added
        if (fragment.items.get(2) == fragment.schoolsHeader) {
            fragment.items.add(3, new SchoolAddressRow(fragment, selectedSchool));
        } else {
            fragment.items.add(2, fragment.schoolsHeader);
            fragment.items.add(3, new SchoolAddressRow(fragment, selectedSchool));
        }

        app.dh.insertFlowSchool(selectedSchool);
        // The stored schools are sent to the server with the flow.
        fragment.pushNotifications.modifySchoolFlow(fragment.pushNotifications.getStartupFlow(), fragment.pushNotifications.getFlowPos());
        fragment.adapter.notifyDataSetChanged();
    }
}
