/*
 * Loads the user's alert subscriptions from the web service into a list with a header row per
 * group, lets the user tick them, and sends the ticked state back. onCreateView sets up the
 * adapter over the shared items list, shows a progress dialog and starts
 * SettingsNotificationsRunnable on a new thread. loadSubscriptions and saveSubscriptions build
 * SOAP payloads with dom4j and call ServiceConnect. They hand results, faults and errors back to
 * the UI through the fragment's handler. subscriptionGroups holds the maps returned by the load
 * and is what the save serializes, and onCheckedChanged writes each ticked state into the HashMap
 * tagged on a button.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class SettingsNotifications extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private cmApp app;
	NotificationAdapter adapter;
	private Handler handler;
	private LayoutInflater inflater = null;
	private ProgressDialog progressDialog = null;
	private ListView listView = null;
	private ArrayList items = new ArrayList();
	private View rootView;
	private ArrayList subscriptionGroups;

	/**
	 * Sends personId and password to baseURL + "/retrieveAlertSubscriptions" and turns the reply
	 * into rows. A fault posts a fault dialog and adds no rows, and a reply without
	 * retrieveAlertSubscriptionsResponse posts nothing, leaving the list as it was. The progress
	 * dialog is dismissed on every path, including an exception, which posts an error dialog with
	 * the exception message (possibly null).
	 */
	static void loadSubscriptions(SettingsNotifications notif) {
		try {
			ServiceConnect sc = new ServiceConnect();
			Document payload = DocumentHelper.createDocument();
	        org.dom4j.Namespace xmlns = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
	        Element infoEl = payload.addElement(new QName("retrieveAlertSubscriptions", xmlns));
	        NetworkHelper.createdom4jElementWithContent(infoEl, "personId", notif.app.personId);
	        NetworkHelper.createdom4jElementWithContent(infoEl, "password", notif.app.password);
	        sc.app = notif.app;
			sc.dom4jpayload = payload;
			sc.url = notif.app.defaults.getProperty("baseURL") + "/retrieveAlertSubscriptions";
			HashMap resp = sc.callService();
			
			if (resp.get("faultstring") != null) {
				notif.handler.post(new ShowFaultDialogRunnable(notif,resp));
				
			} else {
	            	if (resp.get("retrieveAlertSubscriptionsResponse")!=null) {
	            		// Starts as an empty list, so a missing or unexpected
	            		// alertSubscriptionGroups value gives no groups and no rows.
	            		notif.subscriptionGroups = new ArrayList();
	            		Object ob = ((HashMap)resp.get("retrieveAlertSubscriptionsResponse")).get("alertSubscriptionGroups");
	            		// may be a list of groups or a single group map
	            		ArrayList rows = new ArrayList();
	            		if (ob instanceof ArrayList) {
	            			notif.subscriptionGroups = (ArrayList)ob;
	            		} else if (ob instanceof HashMap) {
	            			// A single group arrives wrapped in a map under
	            			// alertSubscriptionGroup; unwrapping it here lets the loop below treat
	            			// one group and many alike.
	            			notif.subscriptionGroups.add(((HashMap)ob).get("alertSubscriptionGroup"));
	            		}
        				
        				// Rows are flattened in order: for two groups with 3 and 1 subscriptions
        				// the list gets a header, 3 rows, a header and 1 row, 6 rows in all.
        				for(int count=0; count < notif.subscriptionGroups.size(); count++){
        					 HashMap subscription = (HashMap) notif.subscriptionGroups.get(count);
        					 ArrayList subscriptions = new ArrayList();
        					 // may be a list of subscriptions or a single subscription map
        					 if (subscription.get("alertSubscriptions") instanceof ArrayList) {
        						 subscriptions = (ArrayList)subscription.get("alertSubscriptions");
        					 } else if (subscription.get("alertSubscriptions") instanceof HashMap) {
        						 subscriptions.add(((HashMap)subscription.get("alertSubscriptions")).get("alertSubscription"));
        					 }
        					rows.add(new HeaderRowFactory(notif,(String) subscription.get("description")));
				        	 
				        	 for(Object sub : subscriptions){
				        		 // Each row is built from the very map object that
				        		 // subscriptionGroups still refers to.
				        		 rows.add(new NotificationRowFactory(notif,(HashMap)sub));
				        	 }
				         }
        				// the rows are added to the list on the UI thread
        				notif.handler.post(new NotifyAdapterRunnable(notif, rows));
	            	}
			}
			// Dismissed right after the rows are posted, which can be before the UI thread has
			// added them.
			notif.progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			notif.progressDialog.dismiss();
			String msg=e.getMessage();
			notif.handler.post(new ShowErrorDialogRunnable(notif,msg));
		}
	}

	/**
	 * Sends every subscription of every group as one flat alertSubscriptions list to baseURL +
	 * "/updateAlertSubscriptions", with id, description and subscribed for each; the group
	 * structure is not sent. It reads subscriptionGroups, so it relies on a completed load. While
	 * that field is still null the size call throws, and the catch dismisses the dialog and posts
	 * an error dialog.
	 */
	static void saveSubscriptions(SettingsNotifications notif) {
		try {
			ServiceConnect sc = new ServiceConnect();
			Document payload = DocumentHelper.createDocument();
	        org.dom4j.Namespace xmlns = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
	        Element infoEl = payload.addElement(new QName("updateAlertSubscriptions", xmlns));
	        NetworkHelper.createdom4jElementWithContent(infoEl, "personId", notif.app.personId);
	        NetworkHelper.createdom4jElementWithContent(infoEl, "password", notif.app.password);

			Object subs = infoEl.addElement("alertSubscriptions");
				for(int count=0; count < notif.subscriptionGroups.size(); count++){
				 HashMap subscription = (HashMap) notif.subscriptionGroups.get(count);
				 ArrayList subscriptions = new ArrayList();
				 
					// may be a list of subscriptions or a single subscription map
					 if (subscription.get("alertSubscriptions") instanceof ArrayList) {
						 subscriptions = (ArrayList)subscription.get("alertSubscriptions");
					 } else if (subscription.get("alertSubscriptions") instanceof HashMap) {
						 subscriptions.add(((HashMap)subscription.get("alertSubscriptions")).get("alertSubscription"));
					 }
							 
		        	 for(int i=0; i < subscriptions.size(); i++){
		        		 HashMap hm = (HashMap) subscriptions.get(i);
		        		 Element alEl =	((Branch) subs).addElement("alertSubscription");
		        		 NetworkHelper.createdom4jElementWithContent(alEl, "id", (String)hm.get("id"));
		        		 NetworkHelper.createdom4jElementWithContent(alEl, "description", (String)hm.get("description"));
		        		 // subscribed is sent as stored: "true" or "false" after onCheckedChanged
		        		 // has written to that map, otherwise whatever string the load returned.
		        		 NetworkHelper.createdom4jElementWithContent(alEl, "subscribed", (String)hm.get("subscribed"));
		        		} 
			         }
	        sc.app = notif.app;
			sc.dom4jpayload = payload;
			sc.url = notif.app.defaults.getProperty("baseURL") + "/updateAlertSubscriptions";
			HashMap resp = sc.callService();
			// A SOAP fault in the reply is shown, as when loading
			if (resp != null && resp.get("faultstring") != null) {
				notif.handler.post(new ShowFaultDialogRunnable(notif,resp));
			}
			
			notif.progressDialog.dismiss();
		} catch (Exception e) {
			notif.progressDialog.dismiss();
			String msg=e.getMessage();
			notif.handler.post(new ShowErrorDialogRunnable(notif,msg));
		}
		// Posted after the try and catch, so it follows success, fault and exception alike, and
		// runs after any dialog runnable posted above from this same thread.
		notif.handler.post(new SettingsNotificationsRunnable(notif,1));
	}

	@Override
	public View onCreateView(LayoutInflater inflateRef, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflateRef, container, savedInstanceState);
		rootView = inflateRef.inflate(R.layout.fragment_notifications, null);
		this.inflater = inflateRef;
		app = (cmApp) this.getActivity().getApplication();
		handler = new Handler();
		// The fragment object keeps this list across view re-creation, so it is emptied to make a
		// new view start with no rows.
		this.items.clear();

		TextView tv = (TextView) rootView.findViewById(androidx.appcompat.R.id.message);
		tv.setText("");
		// The banner shows startupData's receiveAlertsMessage only when it is present and
		// non-empty; otherwise the text stays empty and the view is removed from the layout with
		// GONE.
		if (this.app.startupData != null) {
			if (this.app.startupData.containsKey("receiveAlertsMessage") && this.app.startupData.get("receiveAlertsMessage") != null && !this.app.startupData.get("receiveAlertsMessage").equals("")) {
				tv.setText(this.app.startupData.get("receiveAlertsMessage"));
			}
		}
		if (tv.getText().equals("")) {
			tv.setVisibility(View.GONE);
		}
		// The adapter is given this.items itself, which ArrayAdapter keeps by reference, so rows
		// added to items are what the list shows. The -1 resource id is not used because getView
		// is overridden.
		adapter = new NotificationAdapter(getActivity(),-1, this.items);
        listView = (ListView) rootView.findViewById(R.id.profilenotificationslist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SubscriptionItemClickListener());

		// progressDialog is assigned before the thread starts, so code run by that thread sees it
		// set.
		progressDialog = ProgressDialog.show(getActivity(), DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(this.getString(R.string.lp_loading)), true);
		new Thread(new SettingsNotificationsRunnable(this,0)).start();
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,"Alert Settings");

		return rootView;
	}
	
	
	//divide in to two rows
		protected class NotificationAdapter extends ArrayAdapter<ListRowFactory>{
			 /**
			  * The same list object as the fragment's items, read directly by the overrides below.
			  */
			 private ArrayList items;
			 
				public NotificationAdapter(Context context, int textViewResourceId, ArrayList<ListRowFactory> items) {
				 super(context, textViewResourceId, items);
				 this.items = items;
				}
				 

			 @Override
			 public int getViewTypeCount() {
			   // There are two row kinds, so each row's getViewType must return 0 or 1; ListView
			   // then only recycles a convertView into a row of the same kind.
			   return 2;
			 }
			 
			 @Override
			 public int getItemViewType(int position) {
			   return ((ListRowFactory) this.items.get(position)).getViewType();
			 }

			 @Override
			 public int getCount() {
			    // A null list counts as empty.
			    if (this.items != null) {
		            // ...return the number of items in your adapter
		            return this.items.size();
		        } else {
		            return 0;
		        } 
			 }

		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		 
			   // return your custome view
			   return ((ListRowFactory) this.items.get(position)).getView(inflater,convertView);
		   }
		 }
	 /**
	  * Repeats the dialog-then-thread sequence of onCreateView, passing mode 2 to
	  * SettingsNotificationsRunnable.
	  */
	 final void reloadSubscriptions() {
		progressDialog = ProgressDialog.show(getActivity(), DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(this.getString(R.string.lp_loading)), true);
		new Thread(new SettingsNotificationsRunnable(this,2)).start();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag must be a HashMap; the tick is stored as the string "true" or "false",
		// the form saveSubscriptions sends as subscribed.
		HashMap at = (HashMap)buttonView.getTag();
		at.put("subscribed",Boolean.toString(isChecked));
		
	}
	@Override
	public void onClick(View v) {
		// Any view that uses this fragment as its click listener triggers a full reload.
		this.reloadSubscriptions();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The two listeners differ only in their mode, 0 or 1, and are handed to the action bar in
		// that order; onPause resets the bar.
		NotificationsActionBarListener listener = new NotificationsActionBarListener(this, 0);
		NotificationsActionBarListener listener2 = new NotificationsActionBarListener(this, 1);
		((FragmentHolder) getActivity()).setDoneDiscardActionBar(listener, listener2);

	}
	@Override
	public void onPause() {
		super.onPause();
   		((FragmentHolder) getActivity()).resetActionBar();
	}

}
