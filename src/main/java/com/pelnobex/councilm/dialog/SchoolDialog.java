/*
 * Lets the user pick a school. It configures one ServiceConnect from the service arguments and
 * asks the app to refresh the current location. It then loads schools for the postcode saved in
 * preferences with a SchoolLoadTask, and each press of the search button restarts a
 * SchoolFilterTask with the typed text. Each task and click handler is given this dialog and works
 * on its package-private fields, such as the adapter, both school lists, the progress bar and
 * searchTask, while the searching flag is left for them to use.
 */
package com.pelnobex.councilm.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;

public class SchoolDialog extends DialogFragment {
	public static final String ARG_ORGCODE="_orgcode";
	public static final String ARG_ORGPASSWORD="_orgpassword";
	public static final String ARG_SERVICE_USER = "_serviceUser";
	public static final String ARG_SERVICE_URL = "_serviceUrl";
	public static final String ARG_SERVICE_PASS= "_servicePass";
	private String serviceUrl = null;
	private String serviceUser = null;
	private String servicePass = null;
	SchoolAdapter adapter;
	private View rootView;
	cmApp app;
	SharedPreferences preferences;
	EditText searchEditText;
	private ImageButton searchButton;
	Handler handler;
	ListView resultList;
	ProgressBar progressBar;
	TextView errorTextView;
	LayoutInflater inflater;
	/**
	 * Configured once in onCreateView before the load task starts, with the URL and credentials
	 * from the arguments.
	 */
	ServiceConnect serviceConnect = new ServiceConnect();
	OnSchoolSelectedListener selectedListener;
	Gson gson = new Gson();
	ArrayList<School> items = new ArrayList<School>();
	ArrayList<School> filteredItems = new ArrayList<School>();
	/**
	 * Holds the running filter task so that DialogButtonClickListener can cancel it before
	 * starting the next one.
	 */
	SchoolFilterTask searchTask;
	boolean searching = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_school, null);
		app = (cmApp) getActivity().getApplication();
		// Asks the app to refresh the device location as soon as the dialog opens.
		app.updateCurrentLocation();
		preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// This has to run before DialogFragment sets the dialog's content, which happens after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new Handler();
		searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
		searchButton = (ImageButton) rootView.findViewById(R.id.ibSearch);
		resultList = (ListView) rootView.findViewById(R.id.lvList);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbProgress);
		errorTextView = (TextView) rootView.findViewById(R.id.tvError);
		// Without arguments the URL and credentials stay null, and the ServiceConnect is
		// configured with those nulls.
		if(getArguments()!=null) {
			serviceUrl = getArguments().getString(ARG_SERVICE_URL);
			serviceUser = getArguments().getString(ARG_SERVICE_USER);
			servicePass = getArguments().getString(ARG_SERVICE_PASS);
		}
		serviceConnect.app = (cmApp) getActivity().getApplication();
		serviceConnect.url = serviceUrl;
		serviceConnect.basicAuthUser = serviceUser;
		serviceConnect.basicAuthPassword = servicePass;
		adapter = new SchoolAdapter(this);
		resultList.setAdapter(adapter);
		this.resultList.setOnItemClickListener(new SchoolItemClickListener(this));
		//first load from a first postcode lookup
		new SchoolLoadTask(this).execute(preferences.getString("_postcode",null));
		// The first load uses the _postcode preference, which is null when no postcode has been
		// saved. The search button then uses action 1 of DialogButtonClickListener to filter on
		// the typed text.
		this.searchButton.setOnClickListener(new DialogButtonClickListener(this,1));
		this.inflater = inflater;
		return rootView;
	}
	
	/**
	 * Called with the school the user picks.
	 */
	public abstract static class OnSchoolSelectedListener {
		public abstract void onSelected(School school);
	}
	
	public void setOnSchoolSelectedListener(OnSchoolSelectedListener l) {
		this.selectedListener = l;
	}
	

}
