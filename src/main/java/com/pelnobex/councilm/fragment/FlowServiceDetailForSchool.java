/*
 * Builds the list for a school push-notification screen. It starts with a push-notification header
 * and item. When the database holds selected schools, a schools header follows with one row per
 * school. A header and an item for adding schools come last. All rows are put into items before
 * the adapter is attached to the list view, and the "flowid" argument is passed to a
 * FlowServicePushNotifications helper.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.helper.FlowServicePushNotifications;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;

public class FlowServiceDetailForSchool extends Fragment {

	String flowId;
	String flowComponent;
	ItemAdapter adapter;
	ArrayList items;	
	FlowServicePushNotifications pushNotifications;
	ListView listView;
	LayoutInflater inflater;
    /**
     * Created on every view creation but added to items only when at least one school is stored,
     * so it can exist without being shown.
     */
    ReportItHeaderRow schoolsHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_flow_service_list, container, false);
		
		adapter  = new ItemAdapter(this);
		
		listView = (ListView)rootView.findViewById(R.id.lvList);					
		
		this.inflater = inflater;		
		
		items = new ArrayList();
		
		items.add(new ReportItHeaderRow(DataHelper.getDatabaseString(getString(R.string.lp_push_notification))));

        items.add(new PushNotificationItem(this));

        ArrayList<School> schools = ((cmApp)getActivity().getApplication()).dh.getFlowSchools();
        schoolsHeader = new ReportItHeaderRow(DataHelper.getDatabaseString(getString(R.string.lp_SELECTED_SCHOOLS)));
        // With two stored schools, items ends with seven rows: header, push item, schools header,
        // two school rows, select header and add item. With no schools it holds four.
        if(schools.size() > 0) {
            items.add(schoolsHeader);
            for (School school : schools) {
                items.add(new SchoolAddressRow(this, school));
            }
        }

        items.add(new ReportItHeaderRow(DataHelper.getDatabaseString(getString(R.string.lp_SELECT_YOUR_SCHOOLS_FROM_LIST))));
        items.add(new AddSchoolItem(this));

		// The arguments are read without a null check, so this fragment must be created with a
		// bundle holding "flowid" and "flowcomponent".
		Bundle args = getArguments();
		
		flowComponent = args.getString("flowcomponent");	
		flowId = args.getString("flowid");			
		pushNotifications = new FlowServicePushNotifications(getActivity(), getFragmentManager(), flowId);					
		
		listView.setAdapter(adapter);	
		
		return rootView;
	}	
}
