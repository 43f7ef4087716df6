/*
 * Takes the parsed reply of the calendar-views service for CalendarSelect and hands the results to
 * the UI thread. A reply with a returnStatus entry runs CalendarSelectTask with code 0; an "E"
 * status saying "Not authorised" or "password is empty" also queues a reauthentication with the
 * stored password. Otherwise each view is saved through the data helper under the current profile
 * and collected in shown, an optional blended view is appended, and CalendarSelectTask runs with
 * code 1. Errors reported through handleError are logged and passed to DispatchRunnable2 with code
 * 3.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class CalendarAuthListener extends TTWebServiceListener {
	
	final CalendarSelect select;
	/** The views parsed here, put into the shown list on the UI thread. */
	final ArrayList shown = new ArrayList();
	final String password;

	CalendarAuthListener(final CalendarSelect select, final String password) {
		this.select = select;
		this.password = password;
	}

	@Override
	public final void finishedParsingData(final Map returnDataMap, final Bundle bundle) {

		if (returnDataMap.get("returnStatus") != null) {
			this.select.getActivity().runOnUiThread(new CalendarSelectTask(this, 0));

			if (((HashMap) returnDataMap.get("returnStatus")).get("type").equals("E")	&& (((HashMap) returnDataMap.get("returnStatus")).get("desc").equals("Not authorised") 
					|| ((HashMap) returnDataMap.get("returnStatus")).get("desc").equals("password is empty"))) 
			{
				this.select.getActivity().runOnUiThread(new ReauthRunnable(this));
			}
		}
		else {
			
			Object calViews = ((HashMap) returnDataMap.get("calendarViewsResponse")).get("calViews");
			ArrayList<CalendarRootPageData> calViewArray = new ArrayList<CalendarRootPageData>();
			
			// calViews arrives as a list when there are several views and as a map holding a
			// single "vitem" map otherwise; both paths build the same CalendarRootPageData.
			if (calViews instanceof ArrayList) {
				ArrayList<HashMap> tempCalViews = (ArrayList<HashMap>) calViews;
				for (int i = 0; i < tempCalViews.size(); i++) {
					HashMap calViewData = tempCalViews.get(i);
					CalendarRootPageData currCalendarHoldingsData = new CalendarRootPageData();
					
					currCalendarHoldingsData.setOrder(((String) calViewData.get("order")));
					currCalendarHoldingsData.setDesc((String) calViewData.get("desc"));
					currCalendarHoldingsData.setCalType((String) calViewData.get("calType"));
					calViewArray.add(currCalendarHoldingsData);
				}
			}
			else {
				HashMap calViewData = (HashMap) ((HashMap)calViews).get("vitem");
				CalendarRootPageData currCalendarHoldingsData = new CalendarRootPageData();
				currCalendarHoldingsData.setOrder(((String) calViewData.get("order")));
				currCalendarHoldingsData.setDesc((String) calViewData.get("desc"));
				currCalendarHoldingsData.setCalType((String) calViewData.get("calType"));
				calViewArray.add(currCalendarHoldingsData);
			}
			// The list is replaced on the UI thread only once parsing has succeeded, so a parse
			// exception leaves the old list in place.
			this.shown.clear();
			
			for (CalendarRootPageData currObj : calViewArray) {
				this.select.app.getDataHelper().insertCalendarValue(currObj.getOrder(), currObj.getDesc(), currObj.getCalType(), this.select.app.profileId);
				this.shown.add(currObj);
			}
			
			// Stamps calendarLUD with the current time in milliseconds once the views are stored.
			this.select.app.calendarLUD = System.currentTimeMillis();
			
			// Size is counted before the blended entry is added: two parsed views gain a third,
			// blended entry, while a single view gets none. The null check keeps equals from
			// throwing on a flag that is present but null.
			if (this.shown.size() > 1 && this.select.app.startupData.containsKey("showBlendedViewInCalendar") && this.select.app.startupData.get("showBlendedViewInCalendar") != null && this.select.app.startupData.get("showBlendedViewInCalendar").equals("Y"))
			{
				final CalendarRootPageData blendedCal = new CalendarRootPageData();
				blendedCal.setOrder("");
				blendedCal.setDesc(DataHelper.getDatabaseString(this.select.getString(R.string.lp_blendedView)));
				// A fixed calType string and an empty order are used here in place of values from
				// the service.
				blendedCal.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
				
				this.shown.add(blendedCal);
			}
			
			this.select.getActivity().runOnUiThread(new CalendarSelectTask(this, 1));
		}
	}

	@Override
	public final void handleError(final String errorName, final String errorDesc) {

		Dbg.v("OAuth", errorName);
		this.select.getActivity().runOnUiThread(new DispatchRunnable2(3, this, errorName));
	}

	@Override
	public final void onReauthRequired() {
		// Does the same as ReauthRunnable but on the calling thread: a new OAuthHelper reports
		// both login and refresh results back to the CalendarSelect.
		this.select.oAuthHelper = new OAuthHelper();
		this.select.oAuthHelper.loginListener = this.select;
		this.select.oAuthHelper.refreshListener = this.select;
		this.select.oAuthHelper.doReauthentication(this.password, true, this.select.getActivity());
	}
}
