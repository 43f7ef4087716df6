/*
 * Handles a school picked in SchoolDialog. It stores the school through app.dh, reads back the
 * full school list, and hands that list to the page showing now. Unlike the other dialog
 * listeners, it does not advance the pager.
 */
package com.pelnobex.councilm.activity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.fragment.StartupFlowItem;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;

final class SchoolSelectListener
        extends SchoolDialog.OnSchoolSelectedListener
{

    final StartupFlowContainer container;

    public final void onSelected(School school)
    {
        Dbg.e("SCHOOL", (new StringBuilder("Selected school: ")).append(school.getName()).append(" (").append(school.getId()).append(")").toString());
        container.app.dh.insertFlowSchool(school);
        // The whole list is read back, so the page shows every stored school and not just the new
        // one.
        ArrayList arraylist = container.app.dh.getFlowSchools();
        ((StartupFlowItem)container.items.get(container.viewPager.getCurrentItem())).setItems(arraylist);
    }

    SchoolSelectListener(StartupFlowContainer container)
    {
        this.container = container;
    }
}
