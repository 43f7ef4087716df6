/*
 * Shows Report It categories as a list, each category as a header row followed by its entry rows.
 * onCreateView wires an ItemAdapter and a ReportItemClickListener to the list, keeps the
 * application object and starts a FlowAsyncTask. loadCategories rebuilds items from the database's
 * report categories for the current profile. The instance is retained across configuration
 * changes.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.ReportItCategory;
import com.pelnobex.councilm.object.ReportItEntry;

import java.util.ArrayList;

public class ReportProblem extends Fragment
{
	private View view;
	ItemAdapter adapter;
	ListView listView;
	 
	ProgressBar progressBar;
	 
	ArrayList items = new ArrayList();

	LayoutInflater inflater;
 
	private cmApp app; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;		
		this.view = inflater.inflate(R.layout.fragment_reportit, null);
		progressBar = (ProgressBar)this.view.findViewById(R.id.pbLoading);
		listView = (ListView)view.findViewById(R.id.lvList);
		adapter = new ItemAdapter(this); 
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ReportItemClickListener(this));
		
		// app is set before the task is started, and loadCategories reads it through the fragment.
		app = (cmApp)getActivity().getApplication();
		
		new FlowAsyncTask(this).execute(new Void[0]);	
	      
		// Retaining the instance keeps items and app when the activity is recreated.
		setRetainInstance(true);
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		((FragmentHolder)getActivity()).getSupportActionBar().setTitle("Report It");
	}

	/**
	 * Only items is rebuilt; the adapter is not notified here. Two categories with three entries
	 * and one entry give six rows: header, three entries, header, one entry.
	 */
	static void loadCategories(ReportProblem reportProblem) 
	{
		reportProblem.items.clear();
		for(ReportItCategory category : reportProblem.app.dh.getReportCategories(reportProblem.app.profileId)) 
		{
			reportProblem.items.add(new PlainHeaderRow(category.getDescription()));
			for(ReportItEntry entry : category.getEntries()) 
			{
				reportProblem.items.add(new ReportItemRow(reportProblem, entry));
			}
		}
	}
}
