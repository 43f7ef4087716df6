/*
 * Stores a school chosen in the school dialog, reloads the full stored school list into the
 * wrapper's flow item and turns on that item's first service.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;

final class SchoolSelectedListener extends SchoolDialog.OnSchoolSelectedListener {
    final FlowWrapper wrapper;

    SchoolSelectedListener(FlowWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    public final void onSelected(School school) {
        Dbg.e("SCHOOL", "Selected school: " + school.getName() + " (" + school.getId() + ")");
        FlowWrapper wrapper = this.wrapper;
        wrapper.app.dh.insertFlowSchool(school);
        // The list is read back from storage after the insert, so the flow item shows every stored
        // school, not just the new one.
        ArrayList schools = wrapper.app.dh.getFlowSchools();
        wrapper.flowItem.setItems(schools);
        ((FlowService) wrapper.flowItem.getServices().get(0)).setOn(true);
    }
}
