/*
 * Shows a report entry's description as the title and lists one ReportItem per option of the
 * entry, with Cancel, OK and Done buttons that pass codes 0, 1 and 2 to
 * ReportItDialogClickListener. onCreateView only inflates the layout, and onActivityCreated then
 * looks up the views and builds the list. For that reason setReportEntry must be called before the
 * fragment's activity is created.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.ReportItEntry;
import com.pelnobex.councilm.object.ReportItOption;
import com.pelnobex.councilm.object.ReportItem;

import java.util.ArrayList;

public class ReportItDialog extends DialogFragment {
	/**
	 * The entry is held only in this field, so a fragment recreated by the system has none and
	 * dismisses itself in onActivityCreated.
	 */
	ReportItEntry reportEntry = null;
	LinearLayout contentLayout, thanksLayout;
	ProgressBar progressBar;
	Handler handler;
	private View rootView;
	LayoutInflater inflater;
	private ListView listView;
	/**
	 * Rebuilt from the entry's options in each onActivityCreated, and cleared first so options are
	 * not listed twice.
	 */
	ArrayList<ReportItem> items = new ArrayList<ReportItem>();
	ReportItAdapter adapter;
	
	public void setReportEntry(ReportItEntry entry) {
		reportEntry = entry;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);		
		rootView = inflater.inflate(R.layout.dialog_reportit, null);
		this.inflater = inflater;
		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tv = (com.pelnobex.campusm.control.TextView) rootView.findViewById(R.id.tvTitle);
		if (reportEntry != null) {
			tv.setText(reportEntry.getDescription());
		}
		handler = new Handler();
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.llContent);
		thanksLayout = (LinearLayout) rootView.findViewById(R.id.llThanks);
		listView = (ListView) rootView.findViewById(R.id.lvList);
		adapter = new ReportItAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ReportItemClickListener(this));
		//iterate over each option and create a reportitem for it
		if (reportEntry != null) {
			items.clear();
			for (ReportItOption option : reportEntry.getOptions())
				items.add(new ReportItem(option));
			// Invalidating the adapter after items is refilled makes the list redraw from the new
			// options.
			adapter.notifyDataSetInvalidated();
		} else {
			// With no entry the dialog closes, but the buttons below are still wired.
			dismiss();
		}
		((Button) rootView.findViewById(R.id.btnCancel)).setOnClickListener(new ReportItDialogClickListener(this, 0));
		((Button) rootView.findViewById(R.id.btnOK)).setOnClickListener(new ReportItDialogClickListener(this, 1));
		((Button) rootView.findViewById(R.id.btnDone)).setOnClickListener(new ReportItDialogClickListener(this, 2));
	}
}
