/*
 * Shows the TouchPoints fragment's touchPoints list, each entry a RecentTouchPoint, as rows with
 * its location reference and creation time. Count and items are read from that list on every call,
 * so changes show after notifyDataSetChanged.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentTouchPoint;

import java.util.Date;

final class TouchPointAdapter extends BaseAdapter {
	
	final TouchPoints touchPoints;

	TouchPointAdapter(final TouchPoints touchPoints) {
		this.touchPoints = touchPoints;
	}

	@Override
	public final int getCount() {
		return this.touchPoints.touchPoints.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.touchPoints.touchPoints.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		TextViewPair toHolder = null;
		View v = null;
		final RecentTouchPoint item = (RecentTouchPoint) this.touchPoints.touchPoints.get(position);

		// A new row caches its two text views in a TextViewPair tag; a recycled row reuses them.
		if (null == convertView) {
			toHolder = new TextViewPair();
			v = this.touchPoints.inflater.inflate(R.layout.listitem_touchpoint, null);

			toHolder.firstView = (TextView) v.findViewById(R.id.tvTitle);
			toHolder.secondView = (TextView) v.findViewById(R.id.tvDate);
			final ImageView ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			v.setTag(toHolder);
		}
		else {
			v = convertView;
			toHolder = (TextViewPair) v.getTag();
		}

		toHolder.firstView.setText(item.getLocRef());
		final cmApp app = this.touchPoints.app;
		// createDate is used as epoch milliseconds through new Date(long) and formatted by the app
		// under the key "timeDateFormat".
		toHolder.secondView.setText(app.getDateFormat("timeDateFormat", new Date(item.getCreateDate()), this.touchPoints.getActivity().getBaseContext()));
		
		return v;
	}
}
