package com.pelnobex.councilm.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.ReportItem;

/**
 * Adapter for the Report IT dialog listview.
 */
final class ReportItAdapter extends BaseAdapter
{
	/**
	 * The instance of the dialog with which the Adapter is associated.
	 */
	final ReportItDialog dialog;

	/**
	 * Initializes a new instance of the Adapter.
	 *
	 * @param dialog The instance of the dialog with which the Adapter is associated.
	 */
	ReportItAdapter(final ReportItDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount()
	{
		// Every row comes from the dialog's items list, so the count follows that list as it
		// stands when the list view asks.
		return this.dialog.items.size();
	}

	@Override
	public final Object getItem(final int i)
	{
		return this.dialog.items.get(i);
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
		ListItemViewHolder holder;
		final ReportItDialog dialog = this.dialog;

		// A recycled row already holds its view holder in its tag, so the lookups by id run only
		// once for each inflated row.
		if (v == null) {
			holder = new ListItemViewHolder();
			v = dialog.inflater.inflate(R.layout.listitem_reportit_entry, null);

			holder.icon = (ImageView)v.findViewById(R.id.ivCompleted);
			holder.title = (TextView)v.findViewById(R.id.tvTitle);
			holder.subtitle = (TextView)v.findViewById(R.id.tvRequired);
			v.setTag(holder);
		} else {
			holder = (ListItemViewHolder)v.getTag();
		}

		final ReportItem item = (ReportItem)dialog.items.get(position);

		// Both branches set the visibility because recycled rows keep the state of whichever item
		// they last showed.
		if (item.isMandatory()) {
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row height and layout the same whether or not
			// the item is mandatory.
			holder.subtitle.setVisibility(View.INVISIBLE);
		}

		// The icon is shown only once the item holds data, whatever type that data is.
		if (item.getData() != null) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}

		holder.title.setText(item.getTitle());

		return v;
	}
}
