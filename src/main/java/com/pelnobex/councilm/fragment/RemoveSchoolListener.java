/*
 * Click handler that removes the entry at a fixed index from a StartupFlowItem's items. If the
 * entry is a School, it first removes it through the app's data helper, then refreshes.
 */
package com.pelnobex.councilm.fragment;

import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.councilm.object.School;

final class RemoveSchoolListener implements View.OnClickListener
{
    final StartupFlowItem item;
    final int index;

    RemoveSchoolListener (StartupFlowItem startupflowitem, int i)
    {
        super ();
        item = startupflowitem;
        index = i;
    }

    @Override
    public final void onClick (View view)
    {
        if (item.items.get (index) instanceof School)
        {
            ((cmApp)item.getActivity ().getApplication ()).dh.removeFlowSchool ((School)item.items.get (index));
        }
        // The index is fixed when the listener is created, so it must still match the list when
        // the click arrives.
        item.items.remove (index);
        item.refreshItems ();
    }
}
