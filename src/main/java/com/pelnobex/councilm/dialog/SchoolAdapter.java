package com.pelnobex.councilm.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.School;

import java.text.DecimalFormat;

/**
 * Adapter for the list of schools that is in the dialog.
 */
final class SchoolAdapter extends BaseAdapter
{
	/**
	 * The instance of the dialog with which the Adapter is associated.
	 */
	final SchoolDialog dialog;

	/**
	 * Initializes a new instance of the Adapter.
	 *
	 * @param dialog The instance of the dialog with which the Adapter is associated.
	 */
	SchoolAdapter(final SchoolDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount()
	{
		final SchoolDialog dialog = this.dialog;

		// The searching flag chooses the list that the count, the item and the view all read, so
		// all three must agree.
		if (dialog.searching) {
			return dialog.filteredItems.size();
		} else {
			return dialog.items.size();
		}
	}

	@Override
	public final Object getItem(final int i)
	{
		final SchoolDialog dialog = this.dialog;

		if (dialog.searching) {
			return dialog.filteredItems.get(i);
		} else {
			return dialog.items.get(i);
		}
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(final int position, final View view, final ViewGroup viewGroup)
	{
		View v = view;
		final SchoolDialog dialog = this.dialog;
		SchoolViewHolder holder;

		if (v == null) {
			holder = new SchoolViewHolder();
			v = dialog.inflater.inflate(R.layout.listitem_school, null);

			holder.titleView = (TextView)v.findViewById(R.id.tvTitle);
			final TextView subtitleView = (TextView)v.findViewById(R.id.tvSubtitle);
			holder.distanceView = (TextView)v.findViewById(R.id.tvDistance);

			v.setTag(holder);
		} else {
			holder = (SchoolViewHolder)v.getTag();
		}

		// items is read even while searching, so a position beyond its size throws before the
		// filtered item replaces it.
		School schoolItem = (School)dialog.items.get(position);

		if (dialog.searching) {
			schoolItem = (School)dialog.filteredItems.get(position);
		}

		holder.titleView.setText(schoolItem.getName());

		double distance = schoolItem.getDistance();
		// Up to two decimals with no trailing zeros: 1.5 shows "1.5m" and 2.0 shows "2m".
		DecimalFormat df2 = new DecimalFormat("#.##");
		holder.distanceView.setText(df2.format(distance)+"m");

		return v;
	}
}
