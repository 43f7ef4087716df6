/*
 * Shows push-notification settings for one flow: a header and a push-notification row, plus, for
 * the BINS component, a selected-address header and a row for the stored address. The address
 * comes from a FlowServicePushNotifications helper built from the "flowid" argument, which is why
 * the helper is created before the BINS check. When a postcode dialog reports back through
 * DialogCallback, setPostcode swaps in a new address row and refreshes the adapter.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.helper.DialogCallback;
import com.pelnobex.councilm.helper.FlowServicePushNotifications;

import java.util.ArrayList;

public class FlowServicesDetail extends Fragment implements DialogCallback {

	String flowId;
	String flowComponent;
	ItemAdapter adapter;
	ArrayList items;
	FlowServicePushNotifications pushNotifications;
	ListView listView;	
	LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_flow_service_list, container, false);
		
		adapter  = new ItemAdapter(this);
		
		listView = (ListView)rootView.findViewById(R.id.lvList);					
		
		this.inflater = inflater;		
		
		Bundle args = getArguments();
		
		flowComponent = args.getString("flowcomponent");	
		flowId = args.getString("flowid");			
		boolean isJob = args.getBoolean("isJob");
		
		items = new ArrayList();
		
		FlowHeaderRow headerItem = new FlowHeaderRow("Push Notification");
		
		items.add(headerItem);
		
		items.add(new PushNotificationRow(this));	
		
		pushNotifications = new FlowServicePushNotifications(getActivity(),getFragmentManager(), flowId);		

		// contentEquals throws on a null receiver, so the "flowcomponent" argument must be
		// present.
		if (flowComponent.contentEquals("BINS")) {
			items.add(new FlowHeaderRow(DataHelper.getDatabaseString(getString(R.string.lp_selected_address))));
						
			String addr[] =pushNotifications.getAddress();
			items.add(new AddressRow(this, addr[0]));
		}
		
		listView.setAdapter(adapter);	
		
		return rootView;
	}

	@Override
	public void setPostcode() {
		String addr[] = pushNotifications.getAddress();
		
		//remove previous address row
		items.remove(items.size() - 1); //remove last item
		// The swap relies on the address row being the last entry, which onCreateView arranges
		// only for BINS. Only element 0 of the address array is shown.
		items.add(new AddressRow(this, addr[0]));
		adapter.notifyDataSetChanged();		
	}	
}
