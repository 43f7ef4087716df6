/*
 * Shows the list of push-notification flow services and reloads it each time the fragment resumes.
 * onCreateView wires the list view to an ItemAdapter and a FlowServicesClickListener and keeps the
 * application object. onResume sets the action bar title and starts a LoadFlowsTask. setPostcode,
 * called back through DialogCallback, starts the same task, so the list reflects a newly chosen
 * postcode.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.helper.DialogCallback;
import com.pelnobex.councilm.helper.FlowServiceSubmitter;

import java.util.ArrayList;

public class FlowServicesList extends Fragment implements DialogCallback
{
	private View view;

	ItemAdapter adapter;
	ListView listView;
	
	ProgressBar progressBar;
	
	/**
	 * Both lists start empty and are not filled in this class. They are package-visible, and the
	 * adapter, listener and task all receive this fragment.
	 */
	ArrayList items = new ArrayList();
    ArrayList extraItems = new ArrayList();
	
	LayoutInflater inflater;
	
	cmApp app;
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

    	this.inflater = inflater;

    	view = inflater.inflate(R.layout.fragment_flow_service_list, container, false);

   	 	FlowServiceSubmitter submitter = new FlowServiceSubmitter(getActivity());

		listView = (ListView)view.findViewById(R.id.lvList);
		progressBar = (ProgressBar)view.findViewById(R.id.pbLoading);
		
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

		adapter = new ItemAdapter(this);
    	
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new FlowServicesClickListener(this));
    	
    	// app is assigned here, before onResume can start the task.
    	app = (cmApp)getActivity().getApplication();   	  

        return view;
    } 
	
	@Override
	public void onResume()
	{
		super.onResume();
		((FragmentHolder)getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_push_notifications)));
		String postcode = DataHelper.getDatabaseString("");
		new LoadFlowsTask(this).execute(new Void[0]);
	}

	@Override
	public void setPostcode() 
	{
		new LoadFlowsTask(this).execute(new Void[0]);		
	}
}
