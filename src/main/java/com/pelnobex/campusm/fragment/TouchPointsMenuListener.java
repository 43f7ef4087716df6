/*
 * Handles the TouchPoints popup menu: the help item shows help through TouchPoints.showHelp, and
 * every click, handled or not, returns true as consumed.
 */
package com.pelnobex.campusm.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.pelnobex.campusm.keele.R;

final class TouchPointsMenuListener implements PopupMenu.OnMenuItemClickListener {
	
	final TouchPoints touchPoints;

	TouchPointsMenuListener(final TouchPoints touchPoints) {
		this.touchPoints = touchPoints;
	}
	
	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
						
			TouchPoints.showHelp(this.touchPoints);
		}
		
		return true;
	}
}
