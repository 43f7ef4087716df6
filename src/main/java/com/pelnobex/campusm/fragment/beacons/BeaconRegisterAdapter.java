/*
 * Feeds the register fragment's listItems to a list view and adds one footer row of attendance
 * buttons after them. Positions below the list size are entry rows (view type 0) and the last
 * position is the footer (type 1). getView inflates or reuses a row of that type and caches its
 * views in a holder stored as the row's tag. An entry row shows either a reminder for its calendar
 * item or the entry's texts and a coloured circle icon, and each bound entry row also shows or
 * hides the fragment's shared reminder header.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ModuleSettingHelper;

import helpers.BundleHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class BeaconRegisterAdapter extends BaseAdapter {

   BeaconRegisterAdapter(BeaconRegisterFragment registerFragment) {
      this.registerFragment = registerFragment;
   }
   /**
    * The owning fragment, whose listItems, app and views are read on every call.
    */
   final BeaconRegisterFragment registerFragment;

   /**
    * Add attendance capture buttons
    */
   @Override
   public final int getCount() {
      // One more than the entry count, so an empty list still shows the footer row.
      return this.registerFragment.listItems.size()+1;
   }

   @Override
   public final Object getItem(int position) {
      // Valid only for entry positions; the footer position has no element in listItems.
      return this.registerFragment.listItems.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long) position;
   }

   @Override
   public final int getItemViewType(int position) {
      // With 3 entries, positions 0 to 2 are type 0 and position 3 is the footer, type 1.
      if (position < this.registerFragment.listItems.size()) {
         return 0;
      }
      else {
         return 1;
      }
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ClassItemHolder holder;
      AttendanceButtonsHolder buttonsHolder;
      int type = this.getItemViewType(position);

      if (type == 0) {
         // The tag check rejects a recycled footer row, which carries an AttendanceButtonsHolder
         // and would otherwise be cast wrongly.
         if (convertView != null && convertView.getTag() instanceof ClassItemHolder) {
            holder = (ClassItemHolder)convertView.getTag();
         }
         else {
            holder = new ClassItemHolder();
            convertView = this.registerFragment.getActivity().getLayoutInflater().inflate(R.layout.listitem_ibeacon_registration_class, parent, false);
            holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.subtitle = (TextView)convertView.findViewById(R.id.tvSubtitle);
            holder.date = (TextView)convertView.findViewById(R.id.tvDate);
            holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
            holder.icon.setContentDescription(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_classFromYourTimetable)));
            convertView.setTag(holder);
         }

         RegisterEntry item = (RegisterEntry)this.registerFragment.listItems.get(position);
         String title = item.getName();
         String subtitle = item.getTitle();
         // Reminder layout applies only when the fragment asks for reminders and this entry has a
         // calendar item; otherwise the plain entry layout below is used.
         if (this.registerFragment.shouldShowReminder() && item.getCalendarItem() != null) { //Show reminder for the calendar item
            holder.date.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.VISIBLE);

            CalendarItem calendarItem = item.getCalendarItem();

            String startDayOfMonth;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendarItem.getStart());
            // Picks the English ordinal suffix: 11, 12 and 13 take th, and for other days the last
            // digit decides, so 1 and 21 give st, 22 gives nd, 3 gives rd and 24 gives th.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (day >= 11 && day <= 13) {
               startDayOfMonth = "th";
            } else {
               int digit = day % 10;
               if (digit == 1) {
                  startDayOfMonth = "st";
               } else if (digit == 2) {
                  startDayOfMonth = "nd";
               } else if (digit == 3) {
                  startDayOfMonth = "rd";
               } else {
                  startDayOfMonth = "th";
               }
            }

            // The % and @ characters are not pattern letters, so SimpleDateFormat copies them as
            // they are and the replace swaps them for the suffix; day 5 prints as 05th followed by
            // the month name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd%@ MMMM");
            String dateString = sdf.format(calendar.getTime()).replace("%@",startDayOfMonth);
            sdf = new SimpleDateFormat("HH:mm");
            String startTime = sdf.format(calendar.getTime());
            calendar.setTime(calendarItem.getEnd());
            sdf = new SimpleDateFormat("HH:mm");
            // Start and end use the 24-hour clock, so the text reads like the day and month, then
            // at 09:00 - 10:30.
            String time = dateString + " at " + startTime + " - " + sdf.format(calendar.getTime());

            holder.title.setText(time);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            // A null description or location is passed as an empty string.
            String subTitleStr = BundleHelper.concat((calendarItem.getDesc1()==null?"":calendarItem.getDesc1()), " - ",
                  (calendarItem.getLocAdd1()==null?"":calendarItem.getLocAdd1()));
            holder.subtitle.setText(subTitleStr);


            //Align text center
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            holder.subtitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The header is one fragment view, so it follows whichever entry row was bound last.
            this.registerFragment.reminderTitleView.setVisibility(View.VISIBLE);
         }
         else {
            holder.title.setTypeface(Typeface.DEFAULT); //Need to reset typeface
            // Gravity and icon visibility that the reminder branch set on a recycled row are reset
            // here as well.
            holder.title.setGravity(Gravity.LEFT);
            holder.subtitle.setGravity(Gravity.LEFT);
            holder.icon.setVisibility(View.VISIBLE);
            // Unchecked entries show only the name beside a plain circle. Checked ones add the
            // title, the date text and a building icon.
            if (!item.checked) {
               title = item.getName();
               subtitle = "";
               holder.icon.setImageResource(R.drawable.bg_primary_circle);
               holder.subtitle.setVisibility(View.GONE);
               holder.date.setVisibility(View.GONE);
            }
            else {
               holder.subtitle.setVisibility(View.VISIBLE);
               holder.date.setVisibility(View.VISIBLE);
               holder.icon.setImageResource(R.drawable.ic_building_tag);
            }
            holder.title.setText(title);
            holder.subtitle.setText(subtitle);
            holder.date.setText(item.getDateText());

            //Create circle icon
            try {
               int defaultColour = this.registerFragment.getActivity().getResources().getColor(R.color.attendance_light_grey_bg);

               //Search calendar colour if is class item
               int circleColour = defaultColour;
               // Only entries with a non-empty code look up a calendar colour by their unique id;
               // the rest keep the light grey default.
               if (item.getCode() != null && item.getCode().length() > 0) {
                  circleColour = BeaconRegisterFragment.findCalendarColour(this.registerFragment, item.getUniqueId());
               }

               holder.icon.setBackground(BeaconRegisterFragment.createCircleDrawable(this.registerFragment, circleColour));
            }
            catch (Exception e) {
               // On failure the icon keeps whatever background it had, which on a recycled row is
               // the previous entry's circle.
               e.printStackTrace();
            }
            this.registerFragment.reminderTitleView.setVisibility(View.GONE);
         }
      }
      else {
         // Mirrors the entry-row check, so a recycled entry row is never reused as the footer.
         if (convertView != null && convertView.getTag() instanceof AttendanceButtonsHolder) {
            buttonsHolder = (AttendanceButtonsHolder)convertView.getTag();
         }
         else {
            //Init button holder
            convertView = this.registerFragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_beacon_attendance_buttons, parent, false);

            buttonsHolder = new AttendanceButtonsHolder();

            TextView tvFindoutTitle = (TextView)convertView.findViewById(R.id.tvFindoutMore);
            buttonsHolder.roomNotDisplayText = (TextView)convertView.findViewById(R.id.tvRoomNotDisplay);
            buttonsHolder.classNotDisplayText = (TextView)convertView.findViewById(R.id.tvClassNotDisplay);
            buttonsHolder.checkPreviousText = (TextView)convertView.findViewById(R.id.tvCheckYourPreviousCheckin);
            buttonsHolder.reportProblemText = (TextView)convertView.findViewById(R.id.tvReportAProblem);

            buttonsHolder.checkPreviousLayout = (LinearLayout)convertView.findViewById(R.id.llCheckPreviouseCheckin);
            buttonsHolder.classNotDisplayLayout = (LinearLayout)convertView.findViewById(R.id.llClssNotDisplay);
            buttonsHolder.findOutMoreLayout = (LinearLayout)convertView.findViewById(R.id.llFindout);
            buttonsHolder.roomNotDisplayLayout = (LinearLayout)convertView.findViewById(R.id.llRoomNotDisplay);
            buttonsHolder.reportProblemLayout = (LinearLayout)convertView.findViewById(R.id.llReportProblem);

            convertView.setTag(buttonsHolder);
         }

         //Add lp and settings for report problem button
         buttonsHolder.reportProblemText.setText(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_reportProblem_with_checkin)));
         buttonsHolder.reportProblemLayout.setOnClickListener(new AttendanceMenuClickListener(this, 0));

         //Add lp and settings for can't find room button
         buttonsHolder.roomNotDisplayText.setText(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_myRoomNotDisplayed)));
         buttonsHolder.roomNotDisplayLayout.setOnClickListener(new AttendanceMenuClickListener(this, 1));

         //Add lp and settings for can't find class button
         buttonsHolder.classNotDisplayText.setText(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_myClassNotDisplayed)));
         buttonsHolder.classNotDisplayLayout.setOnClickListener(new AttendanceMenuClickListener(this, 2));

         //Add lp and settings for checkin history button
         String history = ModuleSettingHelper.getModuleSetting(this.registerFragment.app,this.registerFragment.app.profileId, "attendance", "history_visible");
         // The history button shows only when the attendance setting history_visible is Y, in any
         // letter case; a missing or other value hides it.
         if ("Y".equalsIgnoreCase(history)) {
            buttonsHolder.checkPreviousLayout.setVisibility(View.VISIBLE);
         }
         else {
            buttonsHolder.checkPreviousLayout.setVisibility(View.GONE);
         }

         buttonsHolder.checkPreviousText.setText(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_checkPrevCheckins)));
         buttonsHolder.checkPreviousLayout.setOnClickListener(new AttendanceMenuClickListener(this, 3));

         //Tint history icon white
         ImageView iv = (ImageView)convertView.findViewById(R.id.ivhistory);
         iv.setColorFilter(0xFFFFFFFF);
         buttonsHolder.findOutMoreLayout.setOnClickListener(new AttendanceMenuClickListener(this, 4));
      }

      return convertView;
   }

}
