/*
 * Shows one alert in full: title, formatted date, a delete button and the message body in a
 * WebView. The alert is chosen from the fragment arguments. If it is unread and the device is
 * online, it is marked read locally and a background task reports it. deleteAlert removes the
 * alert locally, starts a background task and leaves the screen. The delete click listener and the
 * web view client are both handed this fragment.
 */
package com.pelnobex.campusm.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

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

public class AlertsDetail extends Fragment {

	cmApp app;

	/**
	 * Stays null when the arguments name no alert. The screen is then left blank and only the page
	 * hit is logged.
	 */
	Alert alert;

	private View rootView;
	public static final int DEFAULT_MODE = 0;
	/**
	 * Starts empty, so the action bar title and the page hit still get a value when no alert is
	 * found.
	 */
	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_alert_detail, null);
		app = (cmApp) getActivity().getApplication();

		// The keys are read in order and each match overwrites the last. So selectedCode wins over
		// selectedAlert, which wins over alert.
		if (getArguments() != null) {
			if (getArguments().containsKey("alert")) {
				alert = (Alert) getArguments().getSerializable("alert");
			}
			// campusm://alerts?selectIndex=N gives the alert's position in the list.
			if (getArguments().containsKey("selectedAlert")) {
				ArrayList<Alert> all = app.dh.getAlerts(null);
				int index = getArguments().getInt("selectedAlert", -1);
				// An out-of-range index is ignored. With two stored alerts, selectedAlert 2 leaves
				// alert as it was.
				if (index >= 0 && index < all.size()) {
					alert = all.get(index);
				}
			}
			if (getArguments().containsKey("selectedCode")) {
				alert = app.dh.getAlert(getArguments().getString("selectedCode"));
			}
		}

		if (alert != null) {
			title = alert.getTitle();
			com.pelnobex.campusm.control.TextView tvTitle = (com.pelnobex.campusm.control.TextView) rootView
					.findViewById(R.id.msgtitle);
			if (tvTitle != null) {
				tvTitle.setText(alert.getTitle());
			}
			com.pelnobex.campusm.control.TextView tvDate = (com.pelnobex.campusm.control.TextView) rootView
					.findViewById(R.id.msgdate);
			if (tvDate != null) {
				Calendar cal = DateHelper.getCalFromStringIncludeTimeZone(alert.getFormattedDate());
				Date date = new Date(cal.getTimeInMillis());
				String dateStr = app.getDateFormat("timeDateFormat", date, getActivity().getBaseContext());
				tvDate.setText(dateStr);
			}
			ImageButton deleteAlert = (ImageButton) rootView.findViewById(R.id.deletealert);
			if (deleteAlert != null) {
				// The button is tagged "DEL" and given the localised delete text as its
				// accessibility description before the click listener takes over.
				deleteAlert.setTag("DEL");
				deleteAlert.setOnClickListener(new AlertDeleteClickListener(this));
				deleteAlert.setContentDescription(DataHelper.getDatabaseString(getString(R.string.lp_deleteAlert)));
			}

			// Two forms of the same body rule. The full head block is for bare messages, and the
			// rule alone is inserted into a message that already has its own style element.
			String style = "<head><style>body { direction: "+alert.getDirection().toLowerCase()+"; background-color:#f2f2f2; font-family:Helvetica,sans-serif;vertical-align: middle;}</style></head>";
			String styleAdd = "body { direction: "+alert.getDirection().toLowerCase()+"; background-color:#f2f2f2; font-family:Helvetica,sans-serif;vertical-align: middle;}";

			WebView wv = (WebView) rootView.findViewById(R.id.webview);
			WebSettings s = wv.getSettings();
			s.setSupportZoom(true);
			s.setJavaScriptEnabled(true);
			wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(wv, true);

			String action = alert.getAction();
			String message = alert.getMessage();

			// When there is an action, the whole message is wrapped in one link to it, so a tap
			// anywhere on the text follows the action.
			if (action != null) {
				message = "<a href='" + action + "'>" + message + "</a>";
			}

			// A message containing "</head>" is treated as a full page. The body rule goes in
			// before its first "</style>", if there is one, and a viewport meta tag goes in before
			// its first "</head>". Any other message is wrapped in a minimal page that has the
			// style head.
			if (message.contains("</head>")) {
					wv.setInitialScale(100);
				String mod = message;
				if (message.contains("</style>")) {
					mod = message.replaceFirst("</style>", styleAdd + "</style>");
				}
				mod = mod.replaceFirst("</head>",
						"<meta name='viewport' content='width=width=device-width, initial-scale=1.0' /></head>");
				message = mod;
			} else {
				message = "<html>" + style + "<body>" + message + "</body></html>";
			}
			// The base URL lets relative links in the message resolve.
			wv.loadDataWithBaseURL("http://www.mobileportal.example", message, "text/html", "UTF-8", "");

			// Marking read needs the network. The flag is saved locally and the unread count
			// refreshed at once, then AlertActionRunnable with mode 0 runs on its own thread.
			// Offline, the alert stays unread, so opening it later while online marks it.
			if (!alert.isRead() && NetworkHelper.isNetworkConnected(getActivity())) {
				alert.setRead(true);
				ArrayList<Alert> tempList = new ArrayList<Alert>();
				tempList.add(alert);
				app.dh.updateAlerts(tempList);
				app.doRefreshUpdateAlertsCount();
				readTask = new AlertActionRunnable(this, 0);
				new Thread(null, readTask, "ReadAlertBackground").start();
			}

			// Link taps are handled by AlertWebViewClient.
			wv.setWebViewClient(new AlertWebViewClient(this));

		}
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,title);
		return rootView;
	}

	/**
	 * Deletes the shown alert. It is removed from local storage first, then AlertActionRunnable
	 * with mode 1 runs on its own thread and the host goes back, so the screen closes without
	 * waiting for the background work. Offline, a dialog explains why and nothing changes. Under
	 * the monkey test tool only a log line is written.
	 */
	public void deleteAlert() {

		boolean gobid = ActivityManager.isUserAMonkey();

		if (!gobid) {
			boolean connected = NetworkHelper.isNetworkConnected(getActivity());

			if (connected) {

				app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "DeleteAlert");

				ArrayList<Alert> tempList = new ArrayList<Alert>();
				tempList.add(alert);
				app.dh.removeAlerts(tempList);
				deleteTask = new AlertActionRunnable(this, 1);
				new Thread(null, deleteTask, "DeleteAlertBackground").start();
				((FragmentHolder) getActivity()).onBackPressed();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_not_connected)))
						.setMessage(
								DataHelper.getDatabaseString(this.getString(R.string.lp_mustBe_connectedtoInternet_toDeleteAlerts)))
						.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), null).show();
			}
		} else {
			Dbg.e("ALERTS", "User is a UI Monkey. Do not delete alert.");
		}
	}

	/**
	 * Set just before each background thread starts. Nothing else in this class reads these two
	 * fields.
	 */
	private Runnable deleteTask;

	private Runnable readTask;

	/**
	 * Puts the alert title in the shared action bar on every resume. The title is empty when no
	 * alert was found.
	 */
	public void onResume() {
		super.onResume();
		((FragmentHolder) getActivity()).getSupportActionBar().setTitle(title);
	}

}
