/*
 * Opens the About page from Settings by building a pocket guide URL and running it through the
 * action broker of the activity, which must be a FragmentHolder. The pg_code starts as the
 * aboutMenu startup value.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;

import java.util.ArrayList;
import java.util.HashMap;

final class SettingsAboutClickListener implements View.OnClickListener {
    final Settings settings;

    SettingsAboutClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        String aboutMenuCode = this.settings.app.startupData.get("aboutMenu");
        ArrayList<Object> itemsFromMenuCode = this.settings.app.dh.getPGItemsFromMenuCode(aboutMenuCode, this.settings.app.profileId);
        // If pocket-guide items exist for that code and profile, the first item's itemNo replaces
        // it: items [{itemNo 7}] give pg_code=7, while no items keep the aboutMenu value.
        if (itemsFromMenuCode.size() > 0) {
            aboutMenuCode = (String) ((HashMap) itemsFromMenuCode.get(0)).get("itemNo");
        }
        String sb = "campusm://pocketguide?pg_code=" + aboutMenuCode;
        ActionBroker.ActionInstance action = this.settings.actionBroker.parseUrlAction(sb, false);
        FragmentHolder fragmentHolder = (FragmentHolder) this.settings.getActivity();
        fragmentHolder.performAction(action);
    }
}
