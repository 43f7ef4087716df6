/*
 * Shows the stored alerts in a list where several can be selected for deletion. onCreateView loads
 * the alerts once into the alerts list, and the inner adapter reads that list by position to draw
 * each row, styled by whether the alert has been read. Row clicks and multi-choice actions go to
 * separate listener classes that are handed this fragment. deleteAlerts runs the delete on a
 * background thread. onResume registers an update listener with the app and onPause removes it, so
 * the app only calls back while the screen is active.
 */
package com.pelnobex.campusm.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Alerts extends Fragment {
	// Data
	ArrayList alerts;

	// Adapter
	AlertAdapter adapter;

	// Views
	ListView listView;

	cmApp app;

	/**
	 * Placeholder label. onCreateView replaces this one and the two below with lookups keyed by
	 * string resources, once a context exists.
	 */
	String selectAllLabel = DataHelper.getDatabaseString("Select all");

	String unselectAllLabel = DataHelper.getDatabaseString("Unselect all");

	String deleteLabel = DataHelper.getDatabaseString("Delete");

	private View rootView;

	/**
	 * Kept from onCreateView so the adapter can inflate row views later.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_alerts, null);
		this.inflater = inflater;

		app = (cmApp) getActivity().getApplication();

		selectAllLabel = DataHelper.getDatabaseString(getContext(), R.string.lp_select_all);
		unselectAllLabel = DataHelper.getDatabaseString(getContext(), R.string.lp_unselectAll);
		deleteLabel = DataHelper.getDatabaseString(getContext(), R.string.lp_delete);

		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_alerts)));

		// Loaded once. Later changes show only if this same list is changed, because refreshList
		// does not reload it.
		alerts = app.dh.getAlerts(null);
		adapter = new AlertAdapter();

		listView = (ListView) rootView.findViewById(R.id.lvList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// In multiple modal mode a long press starts an action mode for the selection. Its
		// listener is handed this fragment.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AlertsMultiChoiceListener(this));

		com.pelnobex.campusm.control.TextView emptyText = (com.pelnobex.campusm.control.TextView) rootView
				.findViewById(R.id.tvEmpty);
		// When the list has no alerts it hides itself and this text is shown instead.
		listView.setEmptyView(emptyText);
		emptyText.setText(DataHelper.getDatabaseString(getString(R.string.lp_noAlerts)));

		refreshList();

		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_alerts)));
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the listener registered in onResume, so the app does not call back into a
		// paused screen.
		app.removeAlertListListener();
		// Choice mode is off while paused. onResume turns it back on.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Refreshes the unread count and the options menu so they reflect alerts read or deleted
		// on this screen.
		app.doRefreshUpdateAlertsCount();
		((FragmentHolder) getActivity()).supportInvalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new listener is made on each resume, and onPause removes it.
		app.setAlertListUpdateListener(new AlertsUpdateListener(this));
		adapter.notifyDataSetChanged();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		if (getActivity() instanceof FragmentHolder) {
			((FragmentHolder) getActivity()).refreshAlerts();
		}
		((FragmentHolder) getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_alerts)));

	}

	/**
	 * Row clicks go to a shared click listener created with mode 0 and this fragment.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new FragmentItemClickListener(0, this);

	/**
	 * Starts the delete of the alerts; false when it could not (offline or a monkey).
	 */
	static boolean deleteAlerts(Alerts fragment, ArrayList alertsSelected) {
		// isUserAMonkey is true when the UI is driven by the monkey test tool. Deletes are refused
		// then, so automated runs cannot remove stored alerts.
		boolean gobid = ActivityManager.isUserAMonkey();

		if (!gobid) {

			boolean connected = NetworkHelper.isNetworkConnected(fragment.getActivity());

			if (connected) {

				fragment.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "DeleteAlert");

				FragmentHolder tHolder = (FragmentHolder) fragment.getActivity();
				// AlertsTaskRunnable does the deletion off the UI thread with mode 0. True is
				// returned as soon as the thread starts, not when the delete finishes.
				Runnable deleteTask = new AlertsTaskRunnable(fragment, alertsSelected, tHolder, 0);
				new Thread(null, deleteTask, "DeleteAlertBackground").start();
				return true;

			} else {
				// When offline, the user is told that a connection is needed and false is
				// returned.
				new AlertDialog.Builder(fragment.getActivity())
						.setTitle(DataHelper.getDatabaseString(fragment.getString(R.string.lp_not_connected)))
						.setMessage(
								DataHelper.getDatabaseString(fragment.getString(R.string.lp_mustBe_connectedtoInternet_toDeleteAlerts)))
						.setPositiveButton(DataHelper.getDatabaseString(fragment.getString(R.string.lp_OK)), null).show();
			}
		} else {
			Dbg.e("ALERTS", "User is a UI Monkey. Do not delete alert.");
		}
		return false;
	}

	public void refreshList() {
		// Only redraws from the current alerts list. It does not query storage again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the fragment's alerts list. It reads the outer fields directly, so it works
	 * only after onCreateView has set alerts and inflater.
	 */
	public class AlertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alerts.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alerts.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id, so an id changes whenever rows before it are added
			// or removed.
			return arg0;
		}

		@Override
		public View getView(int pos, View cellView, ViewGroup parent) {
			View outputView = null;
			ItemViewHolder cellHolder;
			Alert showAlert = (Alert) alerts.get(pos);
			// A recycled row already carries its ItemViewHolder in its tag, so the child views are
			// looked up only once per inflated row.
			if (cellView != null) {
				outputView = cellView;
				cellHolder = (ItemViewHolder) outputView.getTag();
			} else {
				cellHolder = new ItemViewHolder();
				outputView = inflater.inflate(R.layout.listitem_alert, null);
				cellHolder.titleView = (com.pelnobex.campusm.control.TextView) outputView.findViewById(R.id.tvTitle);
				cellHolder.subtitleView = (com.pelnobex.campusm.control.TextView) outputView.findViewById(R.id.tvDate);
				cellHolder.iconView = (ImageView) outputView.findViewById(R.id.ivImage);
				outputView.setTag(cellHolder);
			}

			cellHolder.titleView.setText(showAlert.getTitle());
			// The stored date string is parsed with its time zone, then formatted with the app's
			// "timeDateFormat" pattern.
			Calendar cal = DateHelper.getCalFromStringIncludeTimeZone(showAlert.getFormattedDate());
			Date date = new Date(cal.getTimeInMillis());
			String dateStr = app.getDateFormat("timeDateFormat", date, getActivity().getBaseContext());
			cellHolder.subtitleView.setText(dateStr);

			// Read alerts get an italic grey title and date with the read icon. Unread ones get
			// bold black with the unread icon. Both branches set every style because a recycled
			// row keeps whatever the previous alert set.
			if (showAlert.isRead()) {
				cellHolder.titleView.setTypeface(cellHolder.titleView.getTypeface(), Typeface.ITALIC);
				cellHolder.titleView.setTextColor(getResources().getColor(R.color.grey_middark));
				cellHolder.subtitleView.setTextColor(getResources().getColor(R.color.grey_middark));
				cellHolder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_read));
			} else {
				cellHolder.titleView.setTypeface(cellHolder.titleView.getTypeface(), Typeface.BOLD);
				cellHolder.titleView.setTextColor(getResources().getColor(R.color.black));
				cellHolder.subtitleView.setTextColor(getResources().getColor(R.color.black));
				cellHolder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_unread));
			}

			return outputView;
		}

	}

}
