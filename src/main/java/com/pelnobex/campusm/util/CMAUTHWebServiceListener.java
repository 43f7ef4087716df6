/*
 * Base listener for CMAUTH flows. Subclasses supply CMAUTHWebViewLoadURL,
 * finishedWebPageAuthorising and handleError, while the shared finishedParsingData turns a
 * calendar views reply into rows in the app database and records when that happened.
 */
package com.pelnobex.campusm.util;

import android.os.Bundle;

import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.services.TTServiceListenerInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class CMAUTHWebServiceListener implements Serializable, TTServiceListenerInterface {
	/**
	 * Stays null when the no-argument constructor is used, and in that case finishedParsingData
	 * does nothing.
	 */
	protected cmApp app = null;
	public abstract void CMAUTHWebViewLoadURL(String url,Bundle extras);
	public abstract void finishedWebPageAuthorising();
	@Override
	public abstract void handleError(String name,String message);
	
	public CMAUTHWebServiceListener() {
    }
	
	public CMAUTHWebServiceListener(cmApp app) {
		this.app = app;
	}
	/**
	 * Ignores replies that carry a returnStatus. It expects a calendarViewsResponse map whose
	 * calViews value is either a list of entry maps or a map holding one entry under vitem. The
	 * order, desc and calType of each entry are inserted for the current profileId. calendarLUD is
	 * set to the current time even when no entry was found.
	 */
	public void finishedParsingData(HashMap<String, Object> parsedResult,Bundle callingBundle) {
		if (app==null) return;
		if(parsedResult.get("returnStatus") != null) {
			return;
		}
		HashMap<String, Object> subNode = (HashMap<String, Object>)parsedResult.get("calendarViewsResponse");
		Object vitems = subNode.get("calViews");
		ArrayList<CalendarRootPageData> dataToUpdate = new ArrayList<CalendarRootPageData>();
		if(vitems instanceof ArrayList) {
			ArrayList<HashMap<String, Object>> faveArray = (ArrayList<HashMap<String, Object>>) vitems;
			for(int l=0;l<faveArray.size();l++){
				HashMap<String, Object> tempHashMap = (HashMap<String, Object>) faveArray.get(l);
				CalendarRootPageData newFave = new CalendarRootPageData();
				newFave.setOrder((String)tempHashMap.get("order"));
				newFave.setDesc((String)tempHashMap.get("desc"));
				newFave.setCalType((String)tempHashMap.get("calType"));
				dataToUpdate.add(newFave);
			}
		} else if (vitems instanceof HashMap) {
			HashMap<String, Object> vitems1 = (HashMap<String, Object>) ((HashMap<String, Object>)vitems).get("vitem");
			CalendarRootPageData newFave = new CalendarRootPageData();
			newFave.setOrder((String)vitems1.get("order"));
			newFave.setDesc((String)vitems1.get("desc"));
			newFave.setCalType((String)vitems1.get("calType"));
			dataToUpdate.add(newFave);
		}
		
		for (CalendarRootPageData data : dataToUpdate) {
			app.getDataHelper().insertCalendarValue(data.getOrder(), data.getDesc(), data.getCalType(), app.profileId);
		}
		app.calendarLUD = System.currentTimeMillis();
	}
}
