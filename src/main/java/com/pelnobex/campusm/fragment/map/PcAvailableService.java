/*
 * Sends one request to a remote service and passes the outcome to a listener. The proxy, URL and
 * basic-auth values are copied from params into a ServiceConnect, and the whole params map also
 * goes with the call. A response is posted to the UI thread through MapUiTaskRunnable (mode 5). A
 * failure passes its message to listener.error. The listener has to be set before the call to
 * receive anything.
 */
package com.pelnobex.campusm.fragment.map;

import android.app.Activity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;

import java.util.HashMap;

/**
 * Calls the PC availability service and passes the result to a listener
 * 
 */
public class PcAvailableService {

	private HashMap						params;
	private Activity					activity;

	IPcAvailableServiceListener			listener;

	/**
	 * Initialise fields
	 * 
	 * @param params
	 * @param activity
	 */
	public PcAvailableService(HashMap<String, String> params, Activity activity) {
		this.params = params;
		this.activity = activity;
	}

	public void callServiceAndUpdateData()
	{
		ServiceConnect connect = new ServiceConnect();

		connect.proxyUrl = (String)params.get("proxyUrl");
		connect.proxyAddress = (String)params.get("proxyAddress");
		connect.proxyKey = (String)params.get("proxyKey");

		connect.url = (String)params.get("serviceURL");
		connect.basicAuthUser = (String)params.get("authUser");
		connect.basicAuthPassword = (String)params.get("authPass");

		connect.app = (cmApp)activity.getApplication();
		try
		{
			//call service
			HashMap<String, String> response = connect.callPCAvailabilityService(params);
			// A response is dropped when no listener is set.
			if(listener != null && activity != null)
			{
				activity.runOnUiThread(new MapUiTaskRunnable(5,this,response));
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			// This error callback runs on the calling thread, not through runOnUiThread.
			if(listener != null)
			{
				listener.error(e.getMessage());
			}
		}

	}

	/**
	 * Set listener for callback to update ui components
	 * 
	 * @param listener
	 */
	public void setPcAvailableServiceListener(IPcAvailableServiceListener listener)
	{
		this.listener = listener;
	}
}
