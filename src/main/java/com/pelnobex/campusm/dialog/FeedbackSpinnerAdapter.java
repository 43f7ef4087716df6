/*
 * Supplies the feedback dialog's spinners with rows built from FeedbackOption items. Closed and
 * drop-down rows are drawn by one shared binder, so both show the same title layout. Callers fill
 * items directly, and every entry must be a FeedbackOption because bindView casts it.
 */
package com.pelnobex.campusm.dialog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

final class FeedbackSpinnerAdapter implements SpinnerAdapter
{
	final FeedbackDialog dialog;

	/**
	 * Raw list whose entries are cast to FeedbackOption when bound.
	 */
	ArrayList items;

	FeedbackSpinnerAdapter(final FeedbackDialog dialog)
	{
		this.dialog = dialog;
		items       = new ArrayList();
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The position serves as the id, so ids move when items shift; hasStableIds reports false
		// to match.
		return position;
	}

	@Override
	public final boolean hasStableIds()
	{
		return false;
	}

	@Override
	public final int getItemViewType(int position)
	{
		return 1;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public final boolean isEmpty()
	{
		return items.size() == 0;
	}
	
	/**
	 * Binds the option at the given position to a new or recycled spinner row.
	 */
	private View bindView(int position, View view)
	{
		// The holder is kept in the view's tag, so a recycled row skips findViewById and only has
		// its text replaced.
		SpinnerItemHolder holder;
		if (view == null)
		{
			// new view, not a recycled one
			holder = new SpinnerItemHolder();
			
			// Rows are inflated with the dialog's inflater and a null parent.
			view = dialog.inflater.inflate(R.layout.spinneritem_feedback, null);

			holder.titleView  = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(holder);
		}
		else
		{
			// recycled view, just grab the holder
			holder = (SpinnerItemHolder) view.getTag();
		}
		
		FeedbackOption option = (FeedbackOption) items.get(position);
		// Only the label is shown; detail and value are not drawn here.
		holder.titleView.setText(option.getLabel());
		
		return view;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		// The parent is not used; the row comes from bindView.
		return bindView(position, view);
	}

	@Override
	public final View getDropDownView(int position, View view, ViewGroup parent)
	{
		return bindView(position, view);
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver data)
	{}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver data)
	{}
}
