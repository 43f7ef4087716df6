/*
 * Handles a tap on a recents entry, using the item at the tapped position and the profile chosen
 * in the spinner. For the current app profile, "_HOME" brings the home screen forward, and any
 * other code becomes a menu index whose action is performed after the back stack is cleared. For
 * another profile, the item goes to Recents.selectProfile. In every case the list is refreshed and
 * the sliding menu is closed.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.recent.RecentProfile;

import java.util.ArrayList;

final class RecentsItemClickListener implements AdapterView.OnItemClickListener {
	final Recents recents;

	RecentsItemClickListener(Recents recentsIn) {
		recents = recentsIn;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Recents rec = recents;
		FragmentHolder activity = (FragmentHolder) rec.getActivity();
		// The position indexes recentMenuItems directly, so the adapter must list the items in
		// that same order.
		RecentMenuItem recentItem = (RecentMenuItem) rec.recentMenuItems.get(position);
		ArrayList<RecentProfile> profiles = rec.recentProfiles;
		RecentProfile profile = profiles.get(rec.profileSpinner.getSelectedItemPosition());
		if (profile.getProfileID().equals(rec.app.profileId)) {
			if (recentItem.getMCode().equals("_HOME")) {
				activity.forceHomeScreenOnTop();
			} else {
				ActionBroker actions = new ActionBroker(rec.getActivity());
				int menuIndex = actions.findMenuIndexFromMCode(recentItem.getMCode());
				activity.voidBackStack();
				activity.performAction(actions.doMenuItem(menuIndex, -1));
			}
		} else {
			Dbg.e("RECENTS", "item menucode: " + recentItem.getMCode());
			Recents.selectProfile(rec, profile.getProfileID(), recentItem);
		}
		rec.showSelectedProfileItems();
		activity.closeSlidingMenu();
	}
}
