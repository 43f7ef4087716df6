package com.pelnobex.councilm.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.councilm.object.School;

/**
 * OnItemClickListener for the listview for displaying the list of schools.
 */
final class SchoolItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * The object to which this object is a sub-object.
	 */
	final SchoolDialog dialog;

	/**
	 * Initializes a new instance of the Listener.
	 *
	 * @param dialog The object to which this object is a sub-object.
	 */
	SchoolItemClickListener(final SchoolDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id)
	{
		final SchoolDialog dialog = this.dialog;

		// With no listener the tap is ignored and the dialog stays open.
		if (dialog.selectedListener != null) {
			final School school;

			// The position refers to whichever list the adapter is showing, so it must be looked
			// up in the same list as the adapter uses.
			if (dialog.searching) {
				school = (School)dialog.filteredItems.get(position);
			} else {
				school = (School)dialog.items.get(position);
			}

			dialog.selectedListener.onSelected(school);
			dialog.dismiss();
		}
	}
}
