/*
 * Fetches the user's calendar views from the CAL service and shows them in the CalendarSelect
 * list. The calls must run in this order. onPreExecute builds the XML request into the
 * ServiceConnect field s on the main thread. doInBackground runs s.callService() and keeps the
 * reply map in h. onPostExecute reads h on the main thread to handle faults, credential prompts or
 * the parsed calendars. The parsed calendars are also written to the local database and stamped
 * with a load time.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.calendar.CalendarViewControllerListViewAdpter;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class CalendarLoadTask extends AsyncTask<Void, Integer, Void>
{
	final CalendarSelect calendarSelect;
	/**
	 * Must be set up by onPreExecute before doInBackground calls it.
	 */
	ServiceConnect s;
	/**
	 * The reply map from the service, or an empty map when the call threw; onPostExecute reads it.
	 */
	HashMap h;
	
	CalendarLoadTask(CalendarSelect cs)
	{
		calendarSelect=cs;
	}
	@Override
	protected Void doInBackground(Void...params)
	{
		try
		{
			h = s.callService();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An empty map has no faultstring, returnStatus or calendarViewsResponse key, so
			// onPostExecute ends in its last else branch and shows the connection-error toast.
			h = new HashMap();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void v)
	{
		ArrayList<CalendarRootPageData> calCache = new ArrayList<CalendarRootPageData>();
		CalendarRootPageData calendar;
		
		
		// A null reply or a fault key gives the connection-error path. The toast is shown only
		// while the fragment still has an activity.
		if (h == null || h.get("faultstring") != null)
		{
			if(calendarSelect.getActivity() != null){
				CalendarSelect.postUiUpdate(calendarSelect);
				Toast.makeText(calendarSelect.getActivity(),DataHelper.getDatabaseString(calendarSelect.getString(R.string.lp_connectionError)),Toast.LENGTH_SHORT).show();
			}
		}
		else{
			if(h.get("returnStatus")!=null)
			{
				CalendarSelect.postUiUpdate(calendarSelect);
				if(((HashMap<String,String>)h.get("returnStatus")).get("type").equals("E"))
				{
					if((((HashMap<String,String>)h.get("returnStatus")).get("desc").equals("Not authorised"))  || (((HashMap<String,String>)h.get("returnStatus")).get("desc").equals("password is empty")))
					{
						// No list update happens in this pass; the completion listener wraps a
						// CalendarPasswordPromptRunnable for this fragment.
						calendarSelect.app.createPasswordPromptForCalendarView("CAL",calendarSelect.getActivity(),new CalendarDialogCompleteListener(new CalendarPasswordPromptRunnable(calendarSelect)));
						return;
					}

					
				}
				else if(((HashMap<String,String>)h.get("returnStatus")).get("type").equals("I"))
				{
					CalendarSelect.postUiUpdate(calendarSelect);
					Toast.makeText(calendarSelect.getActivity(),DataHelper.getDatabaseString(calendarSelect.getString(R.string.lp_Error1))+((HashMap<String,String>)h.get("returnStatus")).get("desc"),Toast.LENGTH_SHORT).show();
					return;
				}
				
			 }
			if(h.get("calendarViewsResponse")!=null)
			{
		   
				// calViews comes back either as a list of entry maps or as a map that holds a
				// single entry under vitem. Each entry supplies order, desc and calType.
				Object calendarsResponseObj =  ((HashMap) h.get("calendarViewsResponse")).get("calViews");
	   
				if (calendarsResponseObj instanceof ArrayList)
				{
	   
					ArrayList<HashMap> vector = (ArrayList<HashMap>) calendarsResponseObj;
					for(int i=0;i<vector.size();i++)
					{
	          
						HashMap entry = vector.get(i);
	          
	          
						calendar = new CalendarRootPageData();
						calendar.setOrder((String) entry.get("order"));
						calendar.setDesc((String) entry.get("desc"));
						calendar.setCalType((String) entry.get("calType"));
						calCache.add(calendar);
					}
	   
				}
				else
				{
					// For example, calViews = {vitem: {order, desc, calType}} yields a calCache of
					// exactly one calendar.
					HashMap map = (HashMap)calendarsResponseObj;
					HashMap entry =  ((HashMap) map.get("vitem"));
	   
					calendar = new CalendarRootPageData();
					calendar.setOrder((String) entry.get("order"));
					calendar.setDesc((String) entry.get("desc"));
					calendar.setCalType((String) entry.get("calType"));
					calCache.add(calendar);
				}
				
				// The shown list is replaced, not merged. Each calendar is also saved locally
				// under the current profileId.
				calendarSelect.calendars.clear();
				for (CalendarRootPageData c:calCache)
				{
					
					calendarSelect.app.getDataHelper().insertCalendarValue(c.getOrder(), c.getDesc(), c.getCalType(), calendarSelect.app.profileId);
					calendarSelect.calendars.add(c);
				}
				// Records when this successful load finished.
				calendarSelect.app.calendarLUD = System.currentTimeMillis();
				
				// The blended-view row is added only when more than one calendar came back and
				// showBlendedViewInCalendar is "Y". It is shown but not saved to the database,
				// with an empty order and a fixed calType string.
				if (calendarSelect.calendars.size()>1)
				{
					if (calendarSelect.app.startupData.containsKey("showBlendedViewInCalendar"))
					{
						if (calendarSelect.app.startupData.get("showBlendedViewInCalendar") !=null &&  calendarSelect.app.startupData.get("showBlendedViewInCalendar").equals("Y") )
						{
							CalendarRootPageData calendar2 = new CalendarRootPageData();
							calendar2.setOrder("");
							calendar2.setDesc(DataHelper.getDatabaseString(calendarSelect.getString(R.string.lp_blendedView)));
							calendar2.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
							calendarSelect.calendars.add(calendar2);
						}
					}
				}
	  
				((CalendarViewControllerListViewAdpter)calendarSelect.listView.getAdapter()).notifyDataSetChanged();
				CalendarSelect.postUiUpdate(calendarSelect);
	   
			}
			else
				{
				// Also reached when the call failed, because the empty map from doInBackground has
				// no calendarViewsResponse.
				if(calendarSelect.getActivity() != null){
					CalendarSelect.postUiUpdate(calendarSelect);
					Toast.makeText(calendarSelect.getActivity(),DataHelper.getDatabaseString(calendarSelect.getString(R.string.lp_connectionError)),Toast.LENGTH_SHORT).show();
				}
					
				}
		}
	}
	@Override
	protected void onPreExecute()
	{
		// The request document has a calendarViews root in the gateway namespace, with username
		// and password child elements.
		Document mDoc = DocumentHelper.createDocument();
		Element root;

		
		// Both maps are used without null checks, so CAL must have credentials and service details
		// available.
		HashMap<String,String> auth = calendarSelect.app.getCredentialsForService("CAL");
		HashMap<String,String> proxy = calendarSelect.app.getDetailsForService("CAL");

		
		s = new ServiceConnect();
		
		Namespace ns = new Namespace("","http://gateway.example/ns");
	    root = mDoc.addElement(new QName("calendarViews", ns));

	    NetworkHelper.createdom4jElementWithContent(root, "username", auth.get("username"));
	    NetworkHelper.createdom4jElementWithContent(root, "password", auth.get("password"));
	    
	    
		s.app = calendarSelect.app;

		s.dom4jpayload = mDoc;
		s.proxyAddress = proxy.get("proxyAddress");
		s.proxyKey = proxy.get("proxyKey");
		s.proxyUrl = proxy.get("proxyUrl");
		s.uniProxy=true;
		// Basic authentication is set only when both authUser and authPass are present.
		if (proxy.get("authUser") != null && proxy.get("authPass") != null)
		{
			s.basicAuthUser = proxy.get("authUser");
			s.basicAuthPassword = proxy.get("authPass");
		}
		// A missing or empty serviceURL falls back to the default base URL. For example, a baseURL
		// of B gives B + "/calendarViews".
		if (!(proxy.containsKey("serviceURL")) || (proxy.get("serviceURL").equals("")))
		{
			s.url = calendarSelect.app.defaults.getProperty("baseURL")+"/calendarViews";
		}
		else
		{
			s.url = proxy.get("serviceURL");
		}
	}
	}
