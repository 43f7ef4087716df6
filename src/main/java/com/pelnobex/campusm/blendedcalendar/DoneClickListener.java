/*
 * Confirms the calendar selection sheet: it gathers the calendar types of the selected items in
 * list order, stores them in the shared TTStateManager and persists it, saves them as JSON in the
 * sheet's preferences under a key prefixed by the profile id, notifies the sheet's listener if one
 * is set, then dismisses the sheet.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import java.util.ArrayList;

final class DoneClickListener implements View.OnClickListener {

    final CombiCalendarSelectSheet sheet;
    final cmApp                    app;

    DoneClickListener(CombiCalendarSelectSheet sheet, cmApp app) {
        this.sheet = sheet;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {

        ArrayList<String> selectedCalTypes = new ArrayList<>();

        CombiCalendarSelectSheet sheet = this.sheet;

        for (CalendarItem2 item : (ArrayList<CalendarItem2>) sheet.calendarItems) {
            if (item.isSelected()) {
                selectedCalTypes.add(item.getCalendarType());
            }
        }

        TTStateManager sm = TTStateManager.INSTANCE;

        sm.setSelectedCalTypes(selectedCalTypes);

        sm.persist(sheet.getContext());

        Gson gson = new Gson();

        SharedPreferences.Editor editor = sheet.preferences.edit();
        // The profile prefix keeps the selections of different profiles apart, e.g. profile 7 uses
        // the key 7:_combiSelectedCalendars.
        editor.putString(app.profileId + ":_combiSelectedCalendars", gson.toJson(selectedCalTypes));
        editor.apply();

        if (sheet.selectedCalendarsListener != null) {
            sheet.selectedCalendarsListener.onCalendarsSelected(selectedCalTypes.toArray(new String[selectedCalTypes.size()]));
        }

        sheet.dismiss();
    }
}
