/*
 * Supplies the add-school button row of the school detail list. It inflates its layout or reuses
 * one, then wires the button to SwitchClickListener, whose index 0 branch opens the school picker
 * dialog.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelnobex.campusm.keele.R;

final class AddSchoolItem extends ListItemRow {
    final FlowServiceDetailForSchool school;

    AddSchoolItem(FlowServiceDetailForSchool fragment) {
        super();
        this.school = fragment;
    }

    public final View getView(LayoutInflater inflater, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_add_school_button, null);
        }

        Button button = view.findViewById(R.id.addSchool);
        // A recycled view of another row type has no button
        if (button == null) {
            view = inflater.inflate(R.layout.listitem_add_school_button, null);
            button = view.findViewById(R.id.addSchool);
        }

        // Index 0 makes the click open the school dialog. The listener is set on every bind so
        // that a reused view gets this row's handler.
        button.setOnClickListener(new SwitchClickListener(this, 0));
        return view;
    }

    public final int getViewType() {
        return 0;
    }
}
