/*
 * Runs one startup flow step for the component named in the "flowcomponent" argument. It looks up
 * the first matching StartupFlow for the current profile and shows a StartupFlowItem child whose
 * yes and no buttons go to FlowWrapperClickListener. onYesClicked records a promptfor_ preference
 * and, depending on the component, opens a postcode, school or planning-radius dialog or finishes
 * directly; clearFlowState undoes stored choices and switches services off. finishThis writes the
 * services back, marks the wrapper dismissed and then either starts a FlowAsyncTask or leaves, and
 * the saved dismissed flag makes a recreated wrapper back out on resume.
 */
package com.pelnobex.councilm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.dialog.EmailInputDialog;
import com.pelnobex.councilm.dialog.PlanningApplicationDialog;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.helper.FlowServiceSubmitter;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;

import java.util.ArrayList;
import java.util.List;

public class FlowWrapper extends Fragment
{
	private View view;	
	private String flowComponent = null;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Holds the first service's URL, username and password for the SCHOOLS dialog, at indexes 0, 1
	 * and 2. Because it is a field, an empty service list leaves the values from an earlier call,
	 * or nulls, in place.
	 */
	private String serviceSettings[] = new String[3];
	cmApp app;
	/**
	 * Stays null when no flow is found. onYesClicked, clearFlowState and finishThis dereference it
	 * and startupFlow without checks.
	 */
	StartupFlowItem flowItem = null;
	FlowServiceSubmitter submitter;
	private StartupFlow startupFlow = null;
    private Handler handler;
	
	/**
	 * Set by finishThis, saved under "wasDismissed" and checked in onResume.
	 */
	private boolean dismissed = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		view = inflater.inflate(R.layout.fragment_flow_wrapper, null);
		
		submitter = new FlowServiceSubmitter(getActivity());
		
		app = (cmApp)getActivity().getApplication();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());	
		prefsEditor = prefs.edit();

        handler = new Handler();

        if(savedInstanceState != null)
            dismissed = savedInstanceState.getBoolean("wasDismissed", false);

		if(getArguments() != null)
		{
			flowComponent = getArguments().getString("flowcomponent");		
		}
		else
		{
			// Leaving returns at once, so the flow lookup below never runs with a null
			// component.
			getActivity().onBackPressed();
			return view;
		}
		
		// An empty result leaves startupFlow null, so the null check that follows sends the
		// user back.
		List<StartupFlow> startupFlows = app.dh.getStartupFlows(app.profileId, flowComponent);
		// Only the first matching flow is used.
		startupFlow = startupFlows.isEmpty() ? null : startupFlows.get(0);
				
		if(startupFlow != null)
		{
			flowItem = new StartupFlowItem();
			flowItem.setNativeComponent(flowComponent);
			
			Bundle args = new Bundle();

			args.putString("step", startupFlow.getStepDescription());					
			args.putString("desc", startupFlow.getStepPrompt());
			args.putString("menuTitle", startupFlow.getMenuDescription());
			args.putString("nativeComponent", flowComponent);
			args.putString("flowId", startupFlow.getFlowId());

			// For SCHOOLS the child gets labels for its add-school and OK buttons and is seeded
			// with the schools already stored.
			if(flowComponent.equals("SCHOOLS")) {
                args.putString("textNext", DataHelper.getDatabaseString(getString(R.string.lp_add_school)));
                args.putString("textPrev", DataHelper.getDatabaseString(getString(R.string.lp_OK)));

                ArrayList<School> schools = app.dh.getFlowSchools();
                flowItem.setItems(schools);
            }
			
			// Listener index 0 handles the yes button and 1 the no button.
			flowItem.setOnYesClickedListener(new FlowWrapperClickListener(this, 0));
			flowItem.setOnNoClickedListener(new FlowWrapperClickListener(this, 1));	
			
			flowItem.setArguments(args);
			
			// The child manager keeps the item inside this fragment's fvRoot container, so it is
			// tied to the wrapper.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.replace(R.id.fvRoot, flowItem);
			trans.commit();
		}
		else
		{
			getActivity().onBackPressed();
		}
		
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        // handler is normally created in onCreateView; this covers a resume without one.
        if(handler == null)
            handler = new Handler();

        if(dismissed)
        {
            // Posting defers the back press until after onResume has returned, rather than leaving
            // inside the callback.
            handler.post(new BackPressRunnable(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("wasDismissed", dismissed);
    }
	
	public void onYesClicked()
	{
		String flowComponent = flowItem.getNativeComponent();
		int status = 0;

		// The services are copied to the flow before branching, and finishThis copies them again.
		startupFlow.setFlowServices(flowItem.getServices());
		
		// a stored status of 2 is kept, anything else becomes 1
		int prevPromptFor = 0;
		// A missing key is treated like any non-2 value. clearFlowState likewise keeps a stored 2,
		// so that value outlives a declined step.
		if(prefs.contains("promptfor_" + flowComponent + "_" + app.profileId))
		{
			prevPromptFor = prefs.getInt("promptfor_" + flowComponent + "_" + app.profileId, 0);
			if(prevPromptFor == 2)
			{
				status = 2;
			}
			else
			{
				status = 1;
			}
		}
		else
		{
			status = 1;
		}

		// The key joins component and profile id; for example, BINS with profile 5 gives
		// promptfor_BINS_5.
		prefsEditor.putInt("promptfor_" + flowComponent + "_" + app.profileId, status).apply();
		
		if(flowComponent.equals("BINS"))
		{	
    		String Url = null; 
    		String serviceUserName = null;
    		String servicePassword = null;
			
			// Without a service, the postcode dialog gets a null URL and null credentials.
			if(flowItem.getServices() != null && flowItem.getServices().size() > 0)
			{
				Url = flowItem.getServices().get(0).getServiceURL();
				serviceUserName = flowItem.getServices().get(0).getHttpUsername();
				servicePassword = flowItem.getServices().get(0).getHttpPassword();
			}
			
			// When the app already holds a property id, postcode and address, they are saved
			// directly and the flow finishes without asking for a postcode.
			if(app.getUserPropertyID() != null && app.getUserPostcode() != null && app.getUserAddress() != null)
			{
				CouncilAddress councilAddress = new CouncilAddress(app.getUserPropertyID(), app.getUserAddress(), null, app.getUserPostcode(), 0, 0, 0, null);
				
				saveAddress(councilAddress,app.getUserPostcode());
				finishThis(true);
			}
			else
			{			
				PostcodeDialog dialog = new PostcodeDialog();
				dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);

				Bundle args = new Bundle();
				args.putString("_serviceUrl", Url);
				args.putString("_serviceuser", serviceUserName);
				
				args.putString("_sevicepass", servicePassword);
				
				dialog.setArguments(args);
				dialog.setPostcodeSelectedListener(new PostcodeSelectedListener(this));
								
				dialog.show(getChildFragmentManager(), "_ADDRESSDIALOG");
			}
			
		}
		else if(flowComponent.equals("SCHOOLS"))
		{
			// Unlike the BINS branch, this needs getServices() to be non-null.
			if(flowItem.getServices().size() > 0)
			{
				this.serviceSettings[0] = flowItem.getServices().get(0).getServiceURL();
				this.serviceSettings[1] = flowItem.getServices().get(0).getHttpUsername();
				this.serviceSettings[2] = flowItem.getServices().get(0).getHttpPassword();
			}
			
			String Url = serviceSettings[0];
			String serviceUserName = serviceSettings[1];
			String servicePassword = serviceSettings[2];
			
			SchoolDialog dialog = new SchoolDialog();
		
			Bundle args = new Bundle();
			args.putString("_serviceUrl", Url);
			args.putString("_serviceUser", serviceUserName);
			
			args.putString("_servicePass", servicePassword);				
			
			dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);			
			dialog.setArguments(args);					
			dialog.setOnSchoolSelectedListener(new SchoolSelectedListener(this));			
			dialog.show(getChildFragmentManager(), "_SCHOOLDIALOG");
			
		}
		else if(flowComponent.equals("PLANNING"))
		{
			PlanningApplicationDialog dialog = new PlanningApplicationDialog();
			dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
			dialog.setOnRadiusSelectedListener(new RadiusSelectedListener(this));
			dialog.show(getChildFragmentManager(), "_PLANNINGDIALOG");
		}
		else if(flowComponent.equals("OTHERSERVICES"))
		{		
			startupFlow.setFlowServices(flowItem.getServices());
			finishThis(true);		
		}
		else
		{
			// With exactly one service it is switched on. With none or several, nothing is
			// switched on before finishing.
			if(flowItem.getServices().size() == 1)
				flowItem.getServices().get(0).setOn(true);

			finishThis(true);
		}
	}
	
	/**
	 * Reverses a flow step. The promptfor_ key is removed unless it holds 2, the component's
	 * stored values are cleared and its services switched off, and finishThis(true) then saves and
	 * closes. For SCHOOLS, the service stays on while the item still lists schools; only an empty
	 * list removes all stored schools.
	 */
	static void clearFlowState(FlowWrapper wrapper)
	{
		String flowComponent = wrapper.flowItem.getNativeComponent();
		
		if(wrapper.prefs.contains("promptfor_" + flowComponent + "_" + wrapper.app.profileId))
		{
			int p = wrapper.prefs.getInt("promptfor_" + flowComponent + "_" + wrapper.app.profileId, 0);
			if(p != 2)
			{
				wrapper.prefsEditor.remove("promptfor_" + flowComponent + "_" + wrapper.app.profileId).apply();
			}
		}
		
		if(flowComponent.equals("BINS"))
		{
			// Both removals are batched with the service change and written by the single apply
			// below.
			wrapper.prefsEditor.remove("_address");		
			wrapper.prefsEditor.remove("_postcode");
			if(wrapper.flowItem.getServices().size() > 0)
				wrapper.flowItem.getServices().get(0).setOn(false);
			wrapper.prefsEditor.apply();
		}
		else if(flowComponent.equals("SCHOOLS"))
		{
			if(wrapper.flowItem.getItems().size() == 0) {
				wrapper.app.dh.removeAllFlowSchools();
				wrapper.flowItem.getServices().get(0).setOn(false);
			} else {
				wrapper.flowItem.getServices().get(0).setOn(true);
			}
		}
		else if(flowComponent.equals("PLANNING"))
		{
			wrapper.prefsEditor.remove("_planningradius").apply();
			wrapper.flowItem.getServices().get(0).setOn(false);
		}
		else if(flowComponent.equals("OTHERSERVICES"))
		{			
			for(int i = 0; i < wrapper.flowItem.getServices().size(); i++)
			{
				wrapper.flowItem.getServices().get(i).setOn(false);
			}
		}
		else
		{
			// With more than one service all are switched off, with exactly one non-null service
			// that one is switched off, and with none nothing changes.
			if(wrapper.flowItem.getServices().size() > 1)
			{
				for(int i = 0; i < wrapper.flowItem.getServices().size(); i++)
				{
					wrapper.flowItem.getServices().get(i).setOn(false);
				}
			}
			else if(wrapper.flowItem.getServices().size() == 1 && wrapper.flowItem.getServices().get(0) != null)
			{
				wrapper.flowItem.getServices().get(0).setOn(false);
			}
		}

        wrapper.finishThis(true);
	}

	/**
	 * Stores the radius as a float and sets it as the first service's capture value through string
	 * concatenation, so 2.5 becomes "2.5" and 1.0 becomes "1.0". The first service must exist.
	 */
	static void savePlanningRadius(FlowWrapper wrapper, double d) {
		wrapper.prefsEditor.putFloat("_planningradius", (float)d).apply();
		wrapper.flowItem.getServices().get(0).setOn(true);
		wrapper.flowItem.getServices().get(0).setCaptureValue(d + "");
	}

	static void saveEmailAddress(FlowWrapper wrapper, String s) {
		wrapper.prefsEditor.putString("_emailaddress", s).apply();
		wrapper.prefsEditor.apply();
	}
	
	/**
	 * Writes address, postcode and property id in one apply. When a service exists, it is switched
	 * on and the property id becomes its capture value.
	 */
	final void saveAddress(CouncilAddress aScan, String postcode) {		
 		prefsEditor.putString("_address", aScan.getAddress());
 		prefsEditor.putString("_postcode", postcode);
 		prefsEditor.putString("_propid", aScan.getPropertyId());
 		
		if(flowItem.getServices().size() > 0)
		{
			flowItem.getServices().get(0).setOn(true);
			flowItem.getServices().get(0).setCaptureValue(aScan.getPropertyId());
		}
		prefsEditor.apply();
	}
	
	public void finishThis(boolean sucess)
	{		
        // Set first so that, if the fragment is recreated before it leaves, onResume backs out.
        dismissed = true;

        ArrayList<StartupFlow> flowArrayListy = new ArrayList<>();
        startupFlow.setFlowServices(flowItem.getServices());
        flowArrayListy.add(startupFlow);

        // The database update takes a list, so the single flow is wrapped in one.
        app.dh.updateStartupFlows(flowArrayListy);

        // Every call in this class passes true, which hands all startup flows for the profile to a
        // FlowAsyncTask. With false, the fragment navigates to the "action" id with the same
        // arguments when that key exists, and otherwise goes back.
        if(sucess)
        {
            new FlowAsyncTask(this).execute(new ArrayList[] { app.dh.getStartupFlows(app.profileId) });
        }
        else
        {
            if(getArguments().containsKey("action"))
            {
                ((FragmentHolder)getActivity()).navigate(getArguments().getInt("action"), getArguments());
            }
            else
            {
                getActivity().onBackPressed();
            }
        }
	}
	
	/**
	 * Shows the email dialog in the child manager, with a listener that holds this wrapper.
	 */
	public void showEmailInputDialog() {
		EmailInputDialog dialog = new EmailInputDialog();
		dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
		dialog.setOnEmailInputListener(new EmailInputListener(this));					
		dialog.show(getChildFragmentManager(), "_EMAILADDRESSDIALOG");
	}
}
