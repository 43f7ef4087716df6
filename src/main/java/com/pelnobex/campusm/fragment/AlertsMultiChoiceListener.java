/*
 * Drives the contextual action bar for the alerts list while rows are multi-selected. Check
 * changes on the list view retitle the bar with the selected count and invalidate it, so
 * onPrepareActionMode rebuilds the menu with either a select-all or an unselect-all item, plus a
 * delete item. Clicks on those items act on the list view's checked positions and on the Alerts
 * fragment's alerts list, whose indexes are taken to match list positions.
 */
package com.pelnobex.campusm.fragment;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.util.DataHelper;

import helpers.BundleHelper;

import java.util.ArrayList;

final class AlertsMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	
	final Alerts alerts;

	AlertsMultiChoiceListener(final Alerts alerts) {
		this.alerts = alerts;
	}
	
	@Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {
		final CharSequence menuTitle = menuItem.getTitle();
		
		// Menu titles are compared by identity, so a branch matches only if getTitle returns the
		// very label object that was passed to menu.add.
		if (menuTitle == this.alerts.unselectAllLabel) {
			
			final SparseBooleanArray checkedItems = this.alerts.listView.getCheckedItemPositions();
			
			for (int n = 0; n < this.alerts.listView.getCount(); n++) {
				
				if (checkedItems.get(n)) {
					this.alerts.listView.setItemChecked(n, false);
				}
			}
		}
		else if (menuItem.getTitle() == this.alerts.selectAllLabel) {
			
			for (int n = 0; n < this.alerts.listView.getCount(); n++) {
				this.alerts.listView.setItemChecked(n, true);
			}
		}
		else if (menuItem.getTitle() == this.alerts.deleteLabel) {
			final SparseBooleanArray checkedItems = this.alerts.listView.getCheckedItemPositions();
			
			final ArrayList<Alert> alertsToDelete = new ArrayList<Alert>();
			
			for (int i = 0; i < this.alerts.listView.getCount(); i++) {
				
				if (checkedItems.get(i)) {
					// Positions index straight into alerts, so the list and the adapter must stay
					// in step; e.g. checked positions 1 and 3 pick the second and fourth alerts.
					alertsToDelete.add((Alert) this.alerts.alerts.get(i));
				}
			}
			
			// The rows go only when the delete was started (online, not a monkey).
			if (Alerts.deleteAlerts(this.alerts, alertsToDelete)) {
				for (final Alert alertToDelete : alertsToDelete) {
					this.alerts.alerts.remove(alertToDelete);
				}
			}
			
			// Runs whether or not the delete started, so the adapter refreshes and the action mode
			// closes either way.
			this.alerts.adapter.notifyDataSetChanged();
			mode.finish();
		}
		
		this.alerts.listView.invalidate();
		
		return true;
	}

	@Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		menu.clear();
		
		// The first item flips by count: with 4 rows all checked it offers unselect-all, and with
		// 3 of 4 checked it offers select-all. The ids 1 and 2 are not read by the click handler,
		// which goes by title.
		menu.add(0, 1, 0, this.alerts.listView.getCheckedItemCount() == this.alerts.listView.getCount() ? this.alerts.unselectAllLabel : this.alerts.selectAllLabel);
		menu.add(0, 2, 0, this.alerts.deleteLabel);
		
		return true;
	}

	@Override
	public final void onDestroyActionMode(final ActionMode mode) {
		
	}

	@Override
	public final void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
		
		// Set the title of the action mode, {X} selected
		final StringBuilder stringBuilder = BundleHelper.textWithCount("", this.alerts.listView.getCheckedItemCount(), " ");
		stringBuilder.append(DataHelper.getDatabaseString(this.alerts.getContext(), R.string.lp_selected));
		
		mode.setTitle(stringBuilder.toString());
		// Invalidating makes the action mode call onPrepareActionMode again, which swaps
		// select-all and unselect-all as the count changes.
		mode.invalidate();
	}

	@Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		menu.clear();
		
		menu.add(0, 1, 0, this.alerts.listView.getCheckedItemCount() == this.alerts.listView.getCount() ? this.alerts.unselectAllLabel : this.alerts.selectAllLabel);
		menu.add(0, 2, 0, this.alerts.deleteLabel);
		
		return true;
	}
}
