package com.pelnobex.campusm.dialog;

import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.ActionBroker;

import java.util.HashMap;

final class OpenCalendarClickListener implements View.OnClickListener
{
    final BeaconClassDialog dialog;
    
    OpenCalendarClickListener(final BeaconClassDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view) {
        final cmApp app = (cmApp)this.dialog.getActivity().getApplication();
        HashMap<String, String> menu = app.dh.getMenuItemFromRefCode("CAL");
        // Without a menu entry or a "code" key no action runs, and only the dismissal happens.
        if(menu != null && menu.containsKey("code")) {
            String url = "campusm://menu?menucode=" + (String)menu.get("code");
            ActionBroker.ActionInstance action = new ActionBroker(this.dialog.getActivity()).parseUrlAction(url, true);
            ((FragmentHolder)this.dialog.getActivity()).performAction(action);
        }
        this.dialog.dismiss();
    }
}
