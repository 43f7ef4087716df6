/*
 * Builds the rows of a calendar list from two row kinds behind the Item interface: date headers
 * with view type 1, and event rows with type 0 by default. Each kind inflates its own layout when
 * no view is recycled and caches its text views in a holder set as the view tag. It then fills
 * those views from its data on every call. Dates and times are formatted through the app's
 * getDateFormat using named format keys.
 */
package com.pelnobex.campusm.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListItemHelper { 
    public class HeaderHolder{
      public TextView headingDate;
      public TextView headingDay;
    }
    public class CalendarDateHolder{
      public TextView date;
      public TextView topText;
      public TextView bottomText;
    }

    /**
     * Lets one adapter treat headers and events alike. getViewType tells which layout a recycled
     * view belongs to.
     */
    public interface Item {
      public int getViewType();
      public View getView(LayoutInflater inflater, View convertView);
    }

    public class Header implements Item {
        /**
         * Fixed at 1, distinct from the event row default of 0.
         */
        private int viewType = 1;
        private String dateText;
        private String dateFormat;
        private String dayText;
        private Date date;
        cmApp app;

        public Header(String dateText, String dayText, cmApp app, Date date) {
            this.dateText = dateText;
            this.dayText = dayText;
            this.app = app;
            this.date = date;
            // Reads the dateFormat property from the app defaults. contains is called on it
            // straight away, so the property is expected to be present.
            dateFormat = app.defaults.getProperty("dateFormat");
            if(dateFormat.contains(",")){
                String[] dateFormatSplit = dateFormat.split(", ");
            }
        }

        public int getViewType() {
            return this.viewType;
        }

        public View getView(LayoutInflater inflater, View convertView) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.listitem_calendar_item_heading, null);
                HeaderHolder holder = new HeaderHolder();
                holder.headingDate = (TextView) view.findViewById(R.id.tvHeadingDate);
                holder.headingDay = (TextView) view.findViewById(R.id.tvHeadingDay);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            // The tag is read back in both branches, so a recycled view must carry a HeaderHolder.
            HeaderHolder holder = (HeaderHolder) view.getTag();
            // The heading is reformatted from the stored date on each call, replacing the text
            // given to the constructor.
            dateText = app.getDateFormat("dateFormat", date, app.getBaseContext());
            // Split a leading day name off the formatted date
            if(dateText.matches(".*,.*,.*") || dateText.matches(".*,.*")){
                holder.headingDay.setVisibility(View.VISIBLE);
                dayText = dateText.split(",")[0];
                dateText = dateText.substring(dateText.indexOf(','));
            }

            holder.headingDay.setText(dayText);
            holder.headingDate.setText(dateText);
            return view;
        }
    }

    public class ListItem implements Item {

        private CalendarItem item;
        /**
         * Defaults to 0. setType can change it, and getViewType reports the current value.
         */
        private int type = 0;
        cmApp app;

        public ListItem(CalendarItem item, String desc, cmApp app) {
            new SimpleDateFormat("HH:mm", Locale.getDefault());
            this.app = app;
            this.item = item;
        }

        public int getViewType() {
            return this.type;
        }

        public int getType() {
            return this.type;
        }

        public CalendarItem getItem(){
          return item;
        }

        public View getView(LayoutInflater inflater, View convertView) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.listitem_calendar_date_cell, null);
                CalendarDateHolder holder = new CalendarDateHolder();
                holder.date = (TextView) view.findViewById(R.id.timelabel);
                holder.topText = (TextView) view.findViewById(R.id.toptext);
                holder.bottomText = (TextView) view.findViewById(R.id.bottomtext);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            CalendarDateHolder holder = (CalendarDateHolder) view.getTag();

            CalendarItem item = getItem();

            // Start and end are formatted with the calendarTimeFormat key. The range is shown only
            // when both results are non-null, for example "09:00 - 10:00".
            String timePeriod = "";
            String startTime = app.getDateFormat("calendarTimeFormat", item.getStart(), app.getBaseContext());
            String endTime = app.getDateFormat("calendarTimeFormat", item.getEnd(), app.getBaseContext());
            if(startTime != null && endTime != null){
              timePeriod = startTime + " - " + endTime;
            }

            // The bottom line shows the teacher name with a leading space, or nothing when the
            // name is null.
            String location = item.getTeacherName();
            if(location != null){
              location = " " + location;
            } else {
              location = "";
            }

            // The first address line is always appended. With times 09:00 and 10:00 and address
            // "Room 1" the label reads "09:00 - 10:00, Room 1"; without times it begins with the
            // comma.
            timePeriod = timePeriod + ", " + item.getLocAdd1();

            holder.date.setText(timePeriod);
            holder.topText.setText(item.getDesc1());
            holder.bottomText.setText(location);
            return view;
        }

        public void setType(int type){
          this.type = type;
        }

        /**
         * Replaces the event this row draws, so the next getView call shows the new item's data.
         */
        public void setItem(CalendarItem ci){
          this.item = ci;
        }

    }
}
