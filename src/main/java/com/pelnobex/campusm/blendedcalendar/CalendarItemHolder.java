/*
 * Adapts the combined calendar list for a RecyclerView, reading rows directly from the fragment's
 * listItems. getItemViewType maps header items to 1, event items to 2 and anything else to 3, and
 * onCreateViewHolder inflates the matching header, event or loading layout for those codes.
 * Binding fills header titles and event text, colour and accessibility descriptions, attaches an
 * EventClickListener, and when the fragment's showCheckin flag is set, bindCheckIn picks an
 * attendance icon through getCheckInDrawable. Binding errors are caught and logged, so a failing
 * row stays partly bound instead of crashing the list.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.CombiCalendarHeaderItem;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.CombiCalendarListItem;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.EventItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ModuleSettingHelper;

import java.util.Date;

final class CalendarItemHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final CombiCalendarListFragment fragment;

    CalendarItemHolder(CombiCalendarListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Maps a check-in type number to an icon: -1 and unlisted values give the grey tick, 1 auto, 2
     * to 8 green, 9 yellow, 10 web, 11 no icon, and 0 a red cross only when the attendance setting
     * history_not_checked_in_visible is Y, otherwise null. Returns null when the fragment has no
     * context.
     */
    private Drawable getCheckInDrawable(int iconNumber){
        
        CombiCalendarListFragment fragment = this.fragment;
            
        if (fragment.getContext() == null) {
            return null;
        }
        
        cmApp app = (cmApp)fragment.getContext().getApplicationContext();
    	final int ICON_00_AUTO = 1;              //Auto check in
    	final int ICON_01_QR = 2;
    	final int ICON_07_GEO = 8;
    	final int ICON_08_MOODLE = 9;
    	final int ICON_09_WEB = 10;
    	final int ICON_10_NONE = 11;             //No icon shown
    	final int ICON_11_ABSENT = 0;            //Not checked in

    	Drawable markerIcon;

    	// For example type 5 falls in the 2 to 8 range and gets the green tick, while type 12
    	// reaches the final branch and gets the grey tick.
    	if (iconNumber == -1)
    		markerIcon = fragment.getResources().getDrawable(R.drawable.ic_grey_tick);
    	else if (iconNumber == ICON_00_AUTO)
    		markerIcon = fragment.getResources().getDrawable(R.drawable.ic_auto_check_in);
    	else if (iconNumber >= ICON_01_QR && iconNumber <= ICON_07_GEO)
    		markerIcon = fragment.getResources().getDrawable(R.drawable.ic_green_tick);
    	else if (iconNumber == ICON_08_MOODLE){
    		markerIcon = fragment.getResources().getDrawable(R.drawable.ic_yellow_tick);
    	} else if (iconNumber == ICON_11_ABSENT) {
    		if ("Y".equalsIgnoreCase(ModuleSettingHelper.getModuleSetting(app, app.profileId, "attendance", "history_not_checked_in_visible"))) {
    			markerIcon = fragment.getResources().getDrawable(R.drawable.ic_red_cross);
    		} else {
    			markerIcon = null;
    		}
    	} else if (iconNumber == ICON_09_WEB){
    		markerIcon = fragment.getResources().getDrawable(R.drawable.ic_web_tick);
    	}
     
        else
    		markerIcon = (iconNumber == ICON_10_NONE ? null
                        : fragment.getResources().getDrawable(R.drawable.ic_grey_tick));
    	return markerIcon;

    }
    
    /**
     * Hides the check-in slot when the event's attendanceExclude is set to anything other than
     * false (ignoring case); otherwise the icon is chosen in order: a recorded check-in's type,
     * then an hourglass for a queued check-in, then absent or no icon depending on the time.
     */
    private void bindCheckIn(EventViewHolder viewHolder, EventItem item){
        
        CombiCalendarListFragment fragment = this.fragment;
            
        if (fragment.getContext() == null) {
            return;
        }
            
        cmApp app = (cmApp)fragment.getContext().getApplicationContext();
        if ((item.getCalendarItem().getAttendanceExclude() != null) && !item.getCalendarItem().getAttendanceExclude().equalsIgnoreCase("false")){
            viewHolder.llCheckInType.setVisibility(View.GONE);
        }else {
            
            viewHolder.llCheckInType.setVisibility(View.VISIBLE);
            Drawable iconToDraw = null;
            AttendanceCheckin checkInItem = null;
            
            // A null event ref becomes empty so the check-in lookup gets a non-null key; the queue
            // lookup below tests the raw ref instead.
            String eventRef = item.getCalendarItem().getEventRef();
            if (eventRef == null){
                eventRef = "";
            }
            if (app == null){
                app = (cmApp)fragment.getActivity().getApplication();
            }    
            // Without an attendanceCheckinRef no recorded check-in is looked up, so the code falls
            // through to the queue and time checks.
            if (fragment.attendanceCheckinRef != null) {
                checkInItem = app.dh.getAttendanceCheckinItems(fragment.attendanceCheckinRef.getId(), eventRef);
            }
            if (checkInItem != null){
                // The stored check-in type is text; a non-numeric value leaves no icon rather than
                // failing the bind.
                try{
                iconToDraw = getCheckInDrawable(Integer.parseInt(checkInItem.getTypeOfCheckIn()));
                } catch (NumberFormatException nfe){
                    iconToDraw = null;
                    nfe.printStackTrace();
                }
            } else {
                // check if it was in the queue
                boolean isInTheQueue = false;
                if (item.getCalendarItem().getEventRef() != null) {
                    Object queueItem = app.dh.getAttendanceQueueItem(app.profileId,item.getCalendarItem().getEventRef());
                    if (queueItem != null){
                        isInTheQueue = true;
                    }
                }
                // A queued check-in shows an hourglass and skips the time-based choice below.
                if (isInTheQueue) {
                       iconToDraw = fragment.getResources().getDrawable(R.drawable.ic_hourglass);
                }
                if (iconToDraw == null){
                    // has the end time passed?
                    long now = System.currentTimeMillis();
                    // if not then do not show an icon
                    long checkinPadding;
                    try {
                        // attendanceEndPadding is in seconds and converted to milliseconds; a
                        // missing or unparsable value means no padding.
                        checkinPadding = Long.parseLong((String)app.defaults.get("attendanceEndPadding"));
                        checkinPadding = checkinPadding * 1000;
                    } catch (Exception ee){
                        checkinPadding = 0;
                        ee.printStackTrace();
                    }
                    Date endTime = item.getCalendarItem().getEnd();
                        // Once now reaches the end time minus the padding the event counts as
                        // missed, e.g. end 10:00 with padding 600 gives the absent icon from
                        // 09:50; before that no icon is shown.
                        if (now >= (endTime.getTime() - checkinPadding)) {
                            // Absent  Display icon 0
                            iconToDraw = getCheckInDrawable(0);
                        } else {
                            // No icon yet
                            iconToDraw = getCheckInDrawable(11);
                        }
                }
                    
                }
            viewHolder.ivCheckInType.setImageDrawable(iconToDraw);
        }       
    }
    
    @Override
    public int getItemCount() {
        // The count reads the fragment's live list, so the fragment must notify this adapter after
        // changing listItems.
        return fragment.listItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        CombiCalendarListItem item = (CombiCalendarListItem) fragment.listItems.get(position);
        
        if (item instanceof CombiCalendarHeaderItem)
            return 1;
        
        if (item instanceof EventItem)
            return 2;
        
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        CombiCalendarListFragment fragment = this.fragment;
            
        try {

            CombiCalendarListItem item = (CombiCalendarListItem) fragment.listItems.get(position);
            
            if (item instanceof CombiCalendarHeaderItem) {

                HeaderViewHolder h = (HeaderViewHolder) holder;
                
                CombiCalendarHeaderItem i = (CombiCalendarHeaderItem) item;
                
                h.title.setText(i.getTitle());
                // Content descriptions join a string resource prefix with the row's index, and for
                // events also its section id, giving each cell a distinct id.
                fragment.contentDescriptionHelper.setContentDescriptionValue(h.title,fragment.getString(R.string.id_day_cell_) +  i.getIndex(), null);
            }
            
            else if (item instanceof EventItem) {
                
                EventViewHolder h = (EventViewHolder) holder;
                
                EventItem i = (EventItem) fragment.listItems.get(position);

                // The meeting label falls back to the localized online-meeting string when the
                // calendar item has no meeting description, and it is visible only for meeting
                // items.
                String defaultTitle = DataHelper.getDatabaseString(fragment.getString(R.string.lp_onlineMeeting));
                String meetingTitle = ((EventItem)item).getCalendarItem().getMeetingDescription();
                
                h.date.setText(i.getDate());
                h.title.setText(i.getTitle());
                h.description.setText(i.getDescription());
                h.colourView.setBackgroundColor(i.getColor());
                h.meetingText.setText(meetingTitle != null ? meetingTitle : defaultTitle);
                h.meetingText.setVisibility(i.getCalendarItem().isMeeting() ? View.VISIBLE : View.GONE);

                fragment.contentDescriptionHelper.setContentDescriptionValue(h.date,fragment.getString(R.string.id_event_time_) +  i.getSectionId() +"_" +  i.getIndex(), null);
                fragment.contentDescriptionHelper.setContentDescriptionValue(h.title,fragment.getString(R.string.id_event_name_) +  i.getSectionId() +"_" + i.getIndex(), null);
                fragment.contentDescriptionHelper.setContentDescriptionValue(h.description,fragment.getString(R.string.id_event_detail_) +  i.getSectionId() +"_" + i.getIndex(), null);
                fragment.contentDescriptionHelper.setContentDescriptionValue(h.colourView,fragment.getString(R.string.id_calendar_type_color_) + CombiCalendarHelper.getCalendarPositionForType(fragment.getActivity(),i.getCalendarItem().getCalendarName()), null);
                fragment.contentDescriptionHelper.setContentDescriptionValue(h.itemView,fragment.getString(R.string.id_btn_event_details_) + i.getSectionId(), null);

                // A new listener is attached on every bind because a recycled view would otherwise
                // keep the listener of the previous item.
                h.itemView.setOnClickListener(new EventClickListener(this, i));
                
                if(fragment.showCheckin){
                    bindCheckIn(h, i);
                }
            }
            
        } catch (Exception ee) {
            // Any exception, including a view holder of the wrong type for the item, is logged and
            // the row is left as it is.
            Dbg.e("CombiCalendarListFragment", "onBindViewHolder throws an error: " + ee);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        CombiCalendarListFragment fragment = this.fragment;
        
        // These codes must match getItemViewType; type 3 and any other value get the loading
        // layout.
        if (viewType == 1) {
            View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.listitem_combi_calendar_header, parent, false);
            return new HeaderViewHolder(view);
        }
        
        else if (viewType == 2) {
            View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.listitem_combi_calendar_item, parent, false);
            return new EventViewHolder(view);
        }
        
        else {
            View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.listitem_combi_calendar_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }
}
