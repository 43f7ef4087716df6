/*
 * Looks up addresses for a postcode: the typed text is checked against POST_CODE_PATTERN, then
 * PerformLookup sends it in an XML request to the configured service and turns the reply into
 * CouncilAddress objects. When several addresses come back they fill a list, and the tapped row
 * goes to OnPostcodeSelectedListener; exactly one address goes straight to
 * OnOnePostcodeReturnListener when that is set. When it opens, it may show an
 * AutomaticPostCodeDialog as a child fragment that offers a postcode from the device location. The
 * shared results list is filled on a worker thread and read on the main thread, and
 * lookupInProgress keeps lookups from overlapping.
 */
package com.pelnobex.councilm.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class PostcodeDialog extends DialogFragment {
	/**
	 * PostcodeItemClickListener clears this before dismissing, so a later cancel no longer calls
	 * the dismissed listener.
	 */
	boolean notifyOnCancel = true;
	/**
	 * These are keys of the argument bundle; ARG_AUTO_POSTCODE is also the key under which the
	 * auto-lookup flag is saved in the instance state.
	 */
	public static final String ARG_SERVICE_PASS = "_sevicepass";
	public static final String ARG_SERVICE_USER = "_serviceuser";
	public static final String ARG_SERVICE_URL = "_serviceUrl";
	public static final String ARG_AUTO_POSTCODE = "_postcode";
	private String serviceUrl;
	private String serviceUser;
	private String servicePass;
	private View rootView;
	private cmApp app;
	private Handler handler;
	SharedPreferences preferences;
	/**
	 * Full width and one third of the screen height, computed in onCreateView.
	 */
	LinearLayout.LayoutParams listLayoutParams;
	private OnOnePostcodeReturnListener oneReturnListener;
	OnPostcodeSelectedListener postcodeSelectedListener;
	AutomaticPostCodeDialog autoPostcodeDialog;
	private ProgressBar progressBar;
	private TextView errorTextView;
	EditText searchEditText;
	ImageButton searchButton;
	ListView resultList;
	private OnDialogDismissedListener ddl;
	TextView filterTextView;
	LayoutInflater inflater;
	AddressListAdapter adapter;
	/**
	 * Holds the uppercased postcode of the latest lookup, which is passed to both listeners along
	 * with the address.
	 */
	String lastPostcode = "";
	/**
	 * True from onPreExecute to onPostExecute of a lookup; lookupPostcode will not start another
	 * while it is set.
	 */
	private boolean lookupInProgress = false;
	/**
	 * PerformLookup fills this on its worker thread, and it is read on the main thread in
	 * onPostExecute and by the item click handler; each lookup clears it first.
	 */
	ArrayList<CouncilAddress> results = new ArrayList<CouncilAddress>();
	int sdkVersion = android.os.Build.VERSION.SDK_INT;	

	/**
	 * Matches uppercase UK-style postcodes with an optional single whitespace between the two
	 * halves, plus a few fixed special forms, and the whole string must match. For example "A1
	 * 2DE" matches while "a1 2de" does not, so input is uppercased before matching.
	 */
	public static final Pattern POST_CODE_PATTERN = Pattern.compile("(^([A-PR-UWYZ]([0-9]{1,2}|([A-HK-Y][0-9]|[A-HK-Y][0-9]([0-9]|[ABEHMNPRV-Y]))|[0-9][A-HJKS-UW])\\s?[0-9][ABD-HJLNP-UW-Z]{2}|(GIR\\s0AA)|(SAN\\sTA1)|(BFPO\\s(C\\/O\\s)?[0-9]{1,4})|((ASCN|BBND|[BFS]IQQ|PCRN|STHL|TDCU|TKCA)\\s1ZZ))$)");
	
	/**
	 * Says whether to offer the automatic postcode dialog; the arguments, then the saved state,
	 * then the network provider check and the permission check can each turn it off.
	 */
	boolean autoLookupEnabled = true;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Any exception from the dismissed listener, including the case where none was set, is
		// caught and logged so that super.onCancel still runs.
		try{
			if (notifyOnCancel){
				ddl.onDialogDismissed();
				Dbg.i("PostcodeDialog", "onDismissedCalled");
			}
		}catch (Exception e) {
			Dbg.e("PostcodeDialog: onCancel", "error in onCancel ", e);
			e.printStackTrace();
		}
		super.onCancel(dialog);
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		// This has to run before the dialog window gets its content, which DialogFragment sets
		// after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (cmApp) getActivity().getApplication();
		// The handler is created on the main thread, so runnables that PerformLookup posts from
		// its worker thread run on the main thread.
		handler = new Handler();
		preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
		adapter = new AddressListAdapter(this);
		
		rootView = inflater.inflate(R.layout.dialog_postcode, null);
		searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
		searchButton = (ImageButton) rootView.findViewById(R.id.ibSearch);
		filterTextView = (TextView) rootView.findViewById(R.id.searchFilterText);
		errorTextView = (TextView) rootView.findViewById(R.id.tvError);
		resultList = (ListView) rootView.findViewById(R.id.lvList);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new PostcodeItemClickListener(this));
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		Point point = new Point();
		// Newer devices read the size through Display.getSize and older ones through getHeight. On
		// a screen 1920 pixels tall the list gets 1920/3 = 640 pixels.
		if (sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
			listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, point.y/3);
		} else {
			listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, display.getHeight()/3);
		}
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbProgress);
		
		searchButton.setOnClickListener(new PostcodeSearchClickListener(this));
		
		// The service URL and credentials come only from the arguments; without a URL,
		// lookupPostcode returns at once.
		if(getArguments()!=null) {
			Bundle args = getArguments();
			if(getArguments().containsKey(ARG_AUTO_POSTCODE))
				autoLookupEnabled = getArguments().getBoolean(ARG_AUTO_POSTCODE); 
			
			serviceUrl = getArguments().getString(ARG_SERVICE_URL);
			serviceUser = getArguments().getString(ARG_SERVICE_USER);
			servicePass = getArguments().getString(ARG_SERVICE_PASS);
			
		}
	
		// Saved state is read after the arguments so it overrides them, and onSaveInstanceState
		// always stores false under this key.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_AUTO_POSTCODE))
			autoLookupEnabled = savedInstanceState.getBoolean(ARG_AUTO_POSTCODE);
		//------ignore location settings if device doesn't have network provider enabled-----//
		if (autoLookupEnabled) {
			LocationManager lm = (LocationManager)(getActivity().getSystemService(Context.LOCATION_SERVICE));
			boolean isLocationNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);	
			autoLookupEnabled = isLocationNetworkEnabled;
		}
		// The permission is only checked, not requested, so without it no automatic dialog appears
		// and the user types the postcode.
		if(autoLookupEnabled && PermissionsHelper.checkPermissionsNoPrompt(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
			autoPostcodeDialog = new AutomaticPostCodeDialog();
			autoPostcodeDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
			autoPostcodeDialog.setOnPostcodeAcquiredListener(new PostcodeAcquiredListener(this));
			
			// The child fragment manager makes the automatic dialog belong to this dialog, and
			// PostcodeAcquiredListener is given this dialog to act on the postcode it gets.
			FragmentManager fm = getChildFragmentManager();
			autoPostcodeDialog.show(fm, "_AUTOPOSTCODE");
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps a retained dialog from being dismissed when its view
		// is destroyed during a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Storing false means a recreated dialog does not show the automatic postcode dialog
		// again; the field itself also stays false after this.
		autoLookupEnabled = false;
		outState.putBoolean(ARG_AUTO_POSTCODE,autoLookupEnabled);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Receives the address picked from the list, together with the postcode that produced it.
	 */
	public abstract static class OnPostcodeSelectedListener{
		public abstract void onPostcodeSelected(CouncilAddress address, String currentPostcode);
	}
	
	/**
	 * Used instead of the list when a lookup returns exactly one address.
	 */
	public abstract static class OnOnePostcodeReturnListener {
		public abstract void onOnPostcodeReturn(CouncilAddress addr, String currentPostcode);
	}
	
	/**
	 * Called from onCancel while notifyOnCancel is true.
	 */
	public abstract static class OnDialogDismissedListener {
		public abstract void onDialogDismissed();
	}
	
	public void setOnDialogDismissedListener(OnDialogDismissedListener l) {
		ddl = l;
	}
	
	/**
	 * Uppercases with the default locale, and PerformLookup uppercases again with Locale.UK. The
	 * same prompt toast appears whether the text fails the pattern or a lookup is already running.
	 */
	static void lookupPostcode(PostcodeDialog pd) {
		if (pd.serviceUrl == null) return;
		String s = pd.searchEditText.getText().toString().toUpperCase();
		
		if (!pd.lookupInProgress && POST_CODE_PATTERN.matcher(s).matches())
			pd.new PerformLookup().execute(s);
		else
			Toast.makeText(pd.getActivity(), DataHelper.getDatabaseString(pd.getString(R.string.lp_pleaseEnter_valid_postCode)), Toast.LENGTH_SHORT).show();;
	}
	
	public void setOneReturnListener(OnOnePostcodeReturnListener l) {
		oneReturnListener = l;
	}
	
	public void setPostcodeSelectedListener(OnPostcodeSelectedListener l) {
		postcodeSelectedListener = l;
	}
	
	public OnOnePostcodeReturnListener getOneReturnListener() {
		return oneReturnListener;		
	}
		
	/**
	 * Runs one postcode lookup: onPreExecute and onPostExecute run on the main thread and
	 * doInBackground on a worker thread, all sharing the dialog's fields.
	 */
	public class PerformLookup extends AsyncTask<String, Void, Void> {
		final PostcodeDialog dialog = PostcodeDialog.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is set before the background work starts, so a second search is refused
			// until onPostExecute clears it.
			lookupInProgress = true;
			progressBar.setVisibility(View.VISIBLE);
			errorTextView.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
		}
		
		public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			if(savedInstanceState.containsKey(ARG_AUTO_POSTCODE))
				autoLookupEnabled = savedInstanceState.getBoolean(ARG_AUTO_POSTCODE); 
		}
		}

		@Override
		protected Void doInBackground(String... params) {
			String s = params[0].toUpperCase(Locale.UK);
			PostcodeDialog pd = PostcodeDialog.this;
			// Geocodes the postcode on this worker thread; the coordinates are applied through a
			// runnable posted to the main-thread handler, not here.
			LocationHelper.LatLong latLong = LocationHelper.getLatLongFromAddress(s, pd.getActivity());
			if (latLong != null) {
				handler.post(new SaveLatLongRunnable(this,latLong));				
			}

			// The root propertiesRequest element is in the service namespace, while its searchType
			// and postcode children have no namespace.
			Document lxDoc = DocumentHelper.createDocument();
			Namespace space = new Namespace("", "http://schema.example/service");
			Element prRoot = lxDoc.addElement(new QName("propertiesRequest", space));
			Element st = prRoot.addElement(new QName("searchType", Namespace.NO_NAMESPACE));
			st.addText("properties");
			Element ps = prRoot.addElement(new QName("postcode", Namespace.NO_NAMESPACE));
			ps.addText(s);//What about street - description etc?
			HashMap<String, Object> resultMap = null;
			lastPostcode = s;
			// A new ServiceConnect is made for each lookup, carrying the dialog's URL, basic auth
			// credentials and app, with the XML document as payload. callService blocks this
			// worker thread, and its map result is checked for null before it is read.
			ServiceConnect sc = new ServiceConnect();
			sc.url = pd.serviceUrl;
			sc.basicAuthUser = pd.serviceUser;
			sc.basicAuthPassword = pd.servicePass;
			sc.app = pd.app;
			sc.dom4jpayload = lxDoc;
			resultMap = sc.callService();
			ArrayList<HashMap<String,Object>> resultsList = null;
			// No distance is computed for postcode results, so every address gets 0.
			double dist = 0;
			// Cleared here, off the main thread, so results from an earlier lookup never mix with
			// these.
			results.clear();
			if (resultMap != null) {
				// The reply is read as propertiesResponse holding locations, which is either a
				// list of maps or a single map. A single map is wrapped into a one-element list so
				// that both shapes go through the same loop.
				HashMap<String,Object> propertiesResponse = (HashMap<String,Object>)resultMap.get("propertiesResponse");	
				if (propertiesResponse != null) {
					Object locations = propertiesResponse.get("locations");
					if (locations instanceof ArrayList) {
						resultsList = (ArrayList<HashMap<String,Object>>)propertiesResponse.get("locations");
					} else if (locations != null) {
						resultsList = new ArrayList<HashMap<String,Object>>();
						resultsList.add((HashMap<String,Object>)propertiesResponse.get("locations"));
					}
					if (resultsList != null) {
						resultsList.contains("roleNames");
						for(HashMap<String,Object> addressItem : resultsList){
							// An entry may wrap its fields in a location map; unwrapping it lets
							// both shapes be read the same way.
							if (addressItem.containsKey("location")){							
								addressItem = (HashMap<String, Object>) addressItem.get("location");
							}
							
							// Coordinates fall back to 0 when missing or unparseable
							double lat = 0, lon = 0;
							// X is stored as lat and Y as lon, each cast to a String before
							// parsing.
							if(addressItem.get("X")!=null) {
								try {
									lat = Double.parseDouble((String)addressItem.get("X"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(addressItem.get("Y")!=null) {
								try {
									lon = Double.parseDouble((String)addressItem.get("Y"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							CouncilAddress councilAddr;
							// A roleNames list is wrapped under a roleName key, a roleNames map is
							// used directly, and any other value leaves an empty map; entries
							// without roleNames get null roles.
							if(addressItem.containsKey("roleNames")) {
								HashMap roleMap = new HashMap();
								if (addressItem.get("roleNames") instanceof ArrayList) {
									roleMap.put("roleName", addressItem.get("roleNames"));
								} else if (addressItem.get("roleNames") instanceof HashMap) 
									roleMap = (HashMap)addressItem.get("roleNames");
									
								councilAddr = new CouncilAddress((String)addressItem.get("propertyID"),
										(String)addressItem.get("description"), (String)addressItem.get("category"), 
										(String)addressItem.get("postcode"), dist, lat, lon, roleMap);
							}
							else
								councilAddr = new CouncilAddress((String)addressItem.get("propertyID"),
										(String)addressItem.get("description"), (String)addressItem.get("category"), 
										(String)addressItem.get("postcode"), dist, lat, lon, null);
							results.add(councilAddr);
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared first, so the user can search again even when the single-result path below
			// returns early.
			lookupInProgress = false;
			progressBar.setVisibility(View.GONE);
			// When there is exactly one address and a single-result listener, the list is skipped:
			// the keyboard is hidden and the address goes straight to the listener, and this
			// dialog is not dismissed here.
			if (results.size() == 1 && oneReturnListener != null) {
				// Returns without notifying when the fragment is no longer attached to an
				// activity, which leaves both the list and the error text hidden.
				if (getActivity() == null) return;
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				if (imm.isAcceptingText())
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				CouncilAddress ca = results.get(0);
				oneReturnListener.onOnPostcodeReturn(ca, lastPostcode);
				return;
			}
			// When there are several addresses, the adapter's list is replaced with the results.
			// The search field is then cleared and shows the filter hint.
			if (results.size() > 0) {
				adapter.notifyDataSetInvalidated();
				resultList.setVisibility(View.VISIBLE);
				errorTextView.setVisibility(View.GONE);
				adapter.addresses.clear();
				adapter.addresses.addAll(results);
				// The watcher is added before the text is cleared, so it also receives that change
				// to an empty string.
				searchEditText.addTextChangedListener(new AddressFilterWatcher(this));
				searchEditText.setText("");
				searchEditText.setHint(R.string.postcode_dialog_filter_text);
				
			}
			else {
				// No addresses, whether from an empty reply or a null result, shows the error
				// text.
				resultList.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
			}
		}
	}
}
