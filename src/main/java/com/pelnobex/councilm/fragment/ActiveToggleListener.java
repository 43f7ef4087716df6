/*
 * Click handler for a row that holds a chkActive check box: it passes its stored item and text to
 * StartupFlowItem.toggleService, then flips that check box.
 */
package com.pelnobex.councilm.fragment;

import android.view.View;
import android.widget.CheckBox;

import com.pelnobex.campusm.keele.R;

final class ActiveToggleListener implements View.OnClickListener
{
    final StartupFlowItem item;
    final String text;

    ActiveToggleListener (StartupFlowItem startupflowitem, String s)
    {
        super ();
        item = startupflowitem;
        text = s;
    }

    @Override
    public final void onClick (View view)
    {
        StartupFlowItem.toggleService (item, text);
        // The lookup runs inside the clicked view, so the listener must be set on a view that
        // contains chkActive; otherwise the result is null and isChecked throws.
        CheckBox checkbox = (CheckBox)view.findViewById (R.id.chkActive);
        boolean flag;
        if (!checkbox.isChecked ())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        checkbox.setChecked (flag);
    }
}
