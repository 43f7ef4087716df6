/*
 * Binds the details fragment's items list into a RecyclerView with two row kinds. DetailItem rows,
 * view type 1, show a title, a description, and a strip of tinted icon buttons, one per action.
 * ActionItem rows, view type 2, show one tappable label. Each row reports its own view type
 * through DetailRow, and onCreateViewHolder inflates a different layout for each. Clicks go to
 * listener objects built from this adapter and the bound item. Button size, background, and tint
 * colour all come from fields on the fragment.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

final class CombiCalendarDetailsAdapter extends RecyclerView.Adapter {

	final CombiCalendarDetailsFragment fragment;

	CombiCalendarDetailsAdapter(CombiCalendarDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int getItemCount() {
		return fragment.items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		// Only types 1 and 2 get a layout in onCreateViewHolder.
		return ((DetailRow) fragment.items.get(position)).getViewType();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		CombiCalendarDetailsFragment fragment = this.fragment;

		int viewType = ((DetailRow) fragment.items.get(position)).getViewType();

		// Only the last row hides its divider. For example, with 3 items position 2 gets GONE, and
		// positions 0 and 1 get VISIBLE.
		int dividerVis = position == fragment.items.size() - 1 ? View.GONE : View.VISIBLE;

		if (viewType == 1) {
			DetailViewHolder holder2 = (DetailViewHolder) holder;
			DetailItem detailItem = (DetailItem) fragment.items.get(position);

			holder2.title.setText(detailItem.getTitle());
			holder2.description.setText(detailItem.getDescription());
			holder2.divider.setVisibility(dividerVis);

			cmApp cmApp = (com.pelnobex.campusm.cmApp) fragment.getActivity().getApplication();

			// Item types 1, 2 and 3 set accessibility values for location, phone and lecturer. Any
			// other type sets none, so a recycled holder keeps whatever values it had before.
			if (detailItem.getType() == 1) {
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.title,
						fragment.getString(R.string.id_lbl_location), null);
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.description,
						fragment.getString(R.string.id_event_location), null);
			} else if (detailItem.getType() == 2) {
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.title,
						fragment.getString(R.string.id_lbl_phone), null);
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.description,
						fragment.getString(R.string.id_phone), null);
			} else if (detailItem.getType() == 3) {
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.title,
						fragment.getString(R.string.id_lbl_lecturer), null);
				fragment.contentDescriptionHelper.setContentDescriptionValue(holder2.description,
						fragment.getString(R.string.id_event_lecturer), null);
			}

			// Recycled holders keep the click listener and buttons of the row they showed before,
			// so both are cleared before binding.
			holder2.itemView.setOnClickListener(null);
			holder2.actions.removeAllViews();

			if (detailItem.getActions() != null) {
				// With exactly one action the whole row is clickable as well as its button; with
				// several actions, only the separate buttons respond.
				if (detailItem.getActions().size() == 1) {
					holder2.itemView.setOnClickListener(new DetailItemClickListener(this, detailItem));
				}

				for (int i = 0; i < detailItem.getActions().size(); i++) {

					CombiCalendarDetailsFragment.Action action = (CombiCalendarDetailsFragment.Action) detailItem.getActions().get(i);

					ImageButton imageButton = new ImageButton(fragment.getActivity());
					// Each button is a square minTouchArea wide, truncated to whole pixels.
					imageButton.setLayoutParams(new ViewGroup.LayoutParams((int) fragment.minTouchArea,
							(int) fragment.minTouchArea));

					imageButton.setBackgroundResource(fragment.selectableItemBackgroundRes);

					Drawable icon = fragment.getResources().getDrawable(action.getDrawableRes());
					// SRC_ATOP keeps the icon's shape and transparency but paints it in the
					// fragment's colour.
					icon.setColorFilter(fragment.colour, PorterDuff.Mode.SRC_ATOP);

					imageButton.setImageDrawable(icon);

					// The action's hint doubles as the button's spoken label.
					imageButton.setContentDescription(action.getHint());

					imageButton.setOnClickListener(new ActionClickListener(this, action));

					holder2.actions.addView(imageButton);
				}
			}
		} else if (viewType == 2) {
			ActionViewHolder viewHolder = (ActionViewHolder) holder;
			ActionItem actionItem = (ActionItem) fragment.items.get(position);

			viewHolder.title.setText(actionItem.getText());
			viewHolder.divider.setVisibility(dividerVis);

			// Action rows are always clickable as a whole, unlike detail rows.
			viewHolder.itemView.setOnClickListener(new ActionRowClickListener(this, actionItem));

			// Codes 1 to 5 each set one or more accessibility values on the title. Any other code
			// sets none.
			switch (actionItem.getCode()) {
				case 1:
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Show_on_Map), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_SMS), null);
					break;

				case 2:
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Dial), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_Email), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Show_on_Map), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_SMS), null);
					break;

				case 3:
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_SMS), null);
					break;

				case 4:
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_Email), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Show_on_Map), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_SMS), null);
					break;

				case 5:
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_btn_add_to_calendar), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Dial), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_Email), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Show_on_Map), null);
					fragment.contentDescriptionHelper.setContentDescriptionValue(viewHolder.title,
							fragment.getString(R.string.id_Send_SMS), null);
					break;

			}

			viewHolder.title.setContentDescription("");
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any view type other than 1 or 2.
		RecyclerView.ViewHolder holder = null;
		Fragment fragment = this.fragment;

		if (viewType == 1) {// detail item
			View view = fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.listitem_combi_detail_item, parent, false);
			holder = new DetailViewHolder(this, view);
		} else if (viewType == 2) {// action item
			View view = fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.listitem_combi_detail_action, parent, false);
			holder = new ActionViewHolder(this, view);
		}

		return holder;
	}
}
