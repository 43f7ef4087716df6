/*
 * Lists the calendars offered by the select sheet, one row per entry in calendarItems, each
 * showing a name, a colour circle, a tick for the selection state, and a last-updated line. The
 * tick's rotation and alpha are applied with zero duration, so a rebound row shows its state at
 * once. When the timetable state manager has data, the last-updated text and icon come from the
 * sheet's buckets. Otherwise they show a service-unavailable message with a hazard icon. Row
 * clicks go to a CalendarItemClickListener holding this adapter and the holder.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketExtensionsKt;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

final class CombiCalendarSelectAdapter extends RecyclerView.Adapter {

	final CombiCalendarSelectSheet sheet;

	CombiCalendarSelectAdapter(CombiCalendarSelectSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public final int getItemCount() {
		return sheet.calendarItems.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CombiCalendarSelectViewHolder holder2 = (CombiCalendarSelectViewHolder) holder;
		CombiCalendarSelectSheet sheet = this.sheet;

		CalendarItem2 item = (CalendarItem2) sheet.calendarItems.get(position);

		holder2.title.setText(item.getName());
		// Content descriptions carry the row position as a suffix; for example, position 2 gives
		// calendar_type_name_2.
		holder2.title.setContentDescription("calendar_type_name_" + position);

		int color = item.getColour();
		Drawable bg = sheet.getContext().getResources().getDrawable(R.drawable.bg_combi_calendar_circle);
		// SRC_ATOP keeps the circle's shape but fills it with this calendar's colour.
		bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		holder2.checkFrame.setBackground(bg);
		holder2.colourView.setBackgroundColor(item.getColour());
		holder2.colourView.setContentDescription("calendar_type_color_" + position);
		holder2.checkIcon.setImageResource(R.drawable.ic_combi_tick);

		if (item.isSelected()) {
			// Selected rows show the tick upright and opaque. Unselected rows turn it to -30
			// degrees and hide it, with zero duration so there is no visible motion.
			holder2.checkIcon.animate().setDuration(0L).rotation(0F).start();
			holder2.checkIcon.setAlpha(1F);
		} else {
			holder2.checkIcon.animate().setDuration(0L).rotation(-30F).start();
			holder2.checkIcon.setAlpha(0F);
		}

		holder2.checkIcon.setContentDescription("tick_" + position);

		if (TTStateManager.INSTANCE.hasData()) {
			// The time comes from all of the sheet's buckets, not from this item, while the hazard
			// icon depends on this item's type.
			holder2.lastUpdatedText.setText(DateHelper.getDateDiff(CalendarBucketExtensionsKt.lastUpdated(sheet.buckets),
					false, sheet.getContext().getApplicationContext()));

			if (CalendarBucketExtensionsKt.lastError(sheet.buckets, item.type) != null) {
				holder2.lastUpdatedIcon.setImageResource(R.drawable.ic_hazard);
			} else {
				holder2.lastUpdatedIcon.setImageResource(R.drawable.ic_lastrefresh);
			}
		} else {
			holder2.lastUpdatedText.setText(DataHelper
					.getDatabaseString(sheet.getContext().getString(R.string.lp_calServiceUnavailable)));
			holder2.lastUpdatedIcon.setImageResource(R.drawable.ic_hazard);
		}

		holder2.itemView.setContentDescription("calendar_type_cell_" + position);
		holder2.itemView.setOnClickListener(new CalendarItemClickListener(this, holder2));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = sheet.layoutInflater.inflate(R.layout.listitem_combi_calendar_select, parent, false);
		return new CombiCalendarSelectViewHolder(view);
	}

}
