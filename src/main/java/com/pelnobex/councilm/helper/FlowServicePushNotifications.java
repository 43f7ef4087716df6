/*
 * Turns a user's opt-in for a startup flow into saved preferences and a server update. tickbox
 * picks a path by data tag: it either reuses saved values (address, stored schools, planning
 * radius) or shows a dialog whose listener finishes the work later. The BINS, SCHOOLS and PLANNING
 * dialog paths and the other tags all end in sendData. sendData saves the changed flow through the
 * app's data helper, moves it in the in-memory startupFlows list and starts a FlowLoadTask, which
 * sends the profile's flows and then reloads startupFlows and selectedFlow. The task and listeners
 * share the package-visible fields: prefs, prefsEditor, startupFlows, selectedFlow, submitter and
 * callback.
 */
package com.pelnobex.councilm.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.dialog.PlanningApplicationDialog;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.StartupFlow;

import java.util.ArrayList;

public class FlowServicePushNotifications {

    /**
     * Flow id given at construction; FlowLoadTask uses it to select the flow again after each
     * reload.
     */
    public String mFlowID;
    /**
     * Raw list of StartupFlow for the current profile; FlowLoadTask replaces it after each send.
     */
    ArrayList startupFlows = new ArrayList<StartupFlow>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    StartupFlow selectedFlow;

    /**
     * URL, user name and password of the first SCHOOLS service, kept in the instance between
     * tickbox calls.
     */
    private String[] schoolDetails = new String[3];
    FragmentManager fragmentManager;
    Activity activity;
    cmApp app;
    FlowServiceSubmitter submitter;
    /**
     * Optional; set by passInterface and told through setPostcode after a school or postcode
     * choice completes.
     */
    DialogCallback callback;

    /**
     * Flows are loaded before findFlow runs because findFlow searches startupFlows; selectedFlow
     * stays null when no flow has this id.
     */
    public FlowServicePushNotifications(Activity activity, FragmentManager fragmentManager, String flowID){
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        app = ((cmApp)this.activity.getApplication());
        startupFlows = app.dh.getStartupFlows(app.profileId);
        selectedFlow = findFlow(flowID);
        mFlowID = flowID;
    }

    /**
     * Saves the radius, turns the first service on with the radius text as its capture value and
     * moves it to the end of the services list. For example, radius 1.5 gives capture value "1.5".
     * It returns null when the flow has no services.
     */
    final StartupFlow applyRadius(final double radius, StartupFlow flow) {
        prefsEditor.putFloat("_planningradius", (float) radius).apply();

        if(flow.getFlowServices().size() > 0) {
            FlowService service = flow.getFlowServices().get(0);
            service.setOn(true);
            service.setCaptureValue("" + radius);
            flow.getFlowServices().remove(0);
            flow.getFlowServices().add(service);
            return flow;
        }

        return null;
    }

    /**
     * Linear search in which the first match wins and null means none matched; flowID must not be
     * null because equals is called on it.
     */
    public StartupFlow findFlow(String flowID) {
        StartupFlow flow = null;
        for(int l = 0; l < startupFlows.size(); l++) {
            if( flowID.equals( ((StartupFlow)startupFlows.get(l)).getFlowId() ) ) {
                flow = (StartupFlow)startupFlows.get(l);
                break;
            }
        }
        return flow;
    }

    /**
     * Returns [address, postcode, property id]; the saved preferences are used unless all three
     * are empty, and only then do the app's user values replace them.
     */
    public String[] getAddress () {
        String[] address = new String[3];
        address[0] = prefs.getString("_address", "");
        address[1] = prefs.getString("_postcode", "");
        address[2] = prefs.getString("_propid", "");
        if(address[0].isEmpty() && address[1].isEmpty() && address[2].isEmpty()) {
            address[0] = app.getUserAddress();
            address[1] = app.getUserPostcode();
            address[2] = app.getUserPropertyID();
        }
        return address;
    }
    /**
     * Gives -1 when selectedFlow is null or not in the current list.
     */
    public int getFlowPos(){
        return  startupFlows.indexOf(selectedFlow);
    }
    public StartupFlow getStartupFlow (){
        return selectedFlow;
    }
    /**
     * Switches the first service on, moves it to the end, sends the flow and then notifies the
     * callback; a flow with no services is ignored.
     */
    public void modifySchoolFlow(final StartupFlow sflow, int flowPos) {
        if(sflow.getFlowServices().size() > 0) {
            FlowService service = sflow.getFlowServices().get(0);
            service.setOn(true);
            sflow.getFlowServices().remove(0);
            sflow.getFlowServices().add(service);
            sendData(sflow, flowPos);

            if(callback != null){
                callback.setPostcode();
            }

        }
    }
    public void passInterface(DialogCallback mCallback){
        callback = mCallback;
    }
    /**
     * Moves the flow one slot up in the in-memory list and saves only this flow through the data
     * helper. For example, pos 3 is removed and the flow is reinserted at index 2, while pos 0
     * stays at 0. pos must be a valid index or remove throws.
     */
    public void sendData(StartupFlow flow, int pos){
        ArrayList<StartupFlow> updatedFlows = new ArrayList<StartupFlow>();

        startupFlows.remove(pos);

        updatedFlows.add(flow);
        app.dh.updateStartupFlows(updatedFlows);

        if(pos != 0){
            pos--;

        }

        startupFlows.add(pos, flow);


        // The task gets the profile's flows freshly read from the data helper, so the list it
        // sends includes the update saved just above.
        new FlowLoadTask(this).execute(app.dh.getStartupFlows(app.profileId));
    }


    /**
     * Needs a selectedFlow with at least one service whose list is an ArrayList; it turns the
     * first service off and sends the flow at its current index.
     */
    public void switchoffservice(){
        ArrayList<FlowService> alofflows = (ArrayList<FlowService>) selectedFlow.getFlowServices();
        FlowService firstService = alofflows.get(0);
        firstService.setOn(false);
        alofflows.set(0, firstService);
        selectedFlow.setFlowServices(alofflows);
        sendData(selectedFlow, getFlowPos());
    }

    /**
     * forceDialog true shows the dialog even when a saved address or radius exists; position is
     * the flow's index, passed on to sendData.
     */
    public void tickbox(final String datatag, final StartupFlow flow, final int position, Boolean forceDialog) {
        if(app == null)
            app = (cmApp) this.activity.getApplication();
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if(prefsEditor == null)
            prefsEditor = prefs.edit();



        // The prompt flag for this tag and profile stays 2 if it was 2, and otherwise becomes 1;
        // for example, absent or 0 gives 1.
        int promptValue = 1;
        if(prefs.contains("promptfor_"+datatag+"_"+app.profileId) == true){
            if(prefs.getInt("promptfor_"+datatag+"_"+app.profileId, 0) == 2) {
                promptValue = 2;
            }
        }
        prefsEditor.putInt("promptfor_"+datatag+"_"+app.profileId, promptValue).apply();


        if (datatag.equals("BINS")) {
            String dialogservice = null;
            String serviceuser = null;
            String servicepass = null;
            if(flow.getFlowServices() != null) {
                if (flow.getFlowServices().size() > 0) {
                    FlowService service = flow.getFlowServices().get(0);
                    dialogservice = service.getServiceURL();
                    serviceuser = service.getHttpUsername();
                    servicepass = service.getHttpPassword();
                }
            }
            PostcodeDialog dialog = new PostcodeDialog();
            dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
            final Bundle bundle = new Bundle();
            bundle.putString("_serviceUrl", dialogservice);
            bundle.putString("_serviceuser", serviceuser);
            bundle.putString("_sevicepass", servicepass);
            dialog.setArguments(bundle);
            // Read outside the checks above, so a BINS flow must have at least one service here.
            final FlowService service = flow.getFlowServices().get(0);
            String[] addy = getAddress();
            // With a saved address and no forcing, the saved property id (addy[2]) becomes the
            // capture value and the flow is sent without a dialog.
            if((addy[0].length() > 0) && (forceDialog == false)) {
                String a = addy[0];
                String pc = addy[1];
                a = addy[2];
                service.setCaptureValue(a);
                service.setOn(true);
                flow.getFlowServices().remove(0);
                flow.getFlowServices().add(service);
                sendData(flow, position);
            } else {
                // The listener finishes later by saving the chosen address and sending the flow.
                dialog.setPostcodeSelectedListener(new PostcodeSelectListener(this, flow, service, position));
                dialog.show(fragmentManager, "_ADDRESSDIALOG");
            }

        } else if (datatag.equals("SCHOOLS")) {

            if(flow.getFlowServices().size() > 0) {
                FlowService service = flow.getFlowServices().get(0);
                schoolDetails[0] = service.getServiceURL();
                schoolDetails[1] = service.getHttpUsername();
                schoolDetails[2] = service.getHttpPassword();
            }
            // The dialog appears only while no school is stored; otherwise the stored schools are
            // reused and the flow is sent at once.
            if (app.dh.getFlowSchools().size() == 0) {
                final String dialogservice = schoolDetails[0];
                final String serviceuser = schoolDetails[1];
                final String servicepass = schoolDetails[2];
                SchoolDialog dialog = new SchoolDialog();
                dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
                final Bundle bundle = new Bundle();
                bundle.putString("_serviceUrl", dialogservice);
                bundle.putString("_serviceUser", serviceuser);

                bundle.putString("_servicePass", servicepass);

                dialog.setArguments(bundle);
                dialog.setOnSchoolSelectedListener(new SchoolSelectListener(this, flow, position));
                dialog.show(fragmentManager, "_SCHOOLDIALOG");
            } else {
                modifySchoolFlow(flow, position);
            }

        } else if (datatag.equals("PLANNING")) {
            // A radius of 0, including the default when none is saved, forces the radius dialog.
            float radius = prefs.getFloat("_planningradius", 0.0f);
            if(radius > 0.0f && forceDialog == false) {
                sendData(applyRadius(radius, flow), position);
            }
            else {
                PlanningApplicationDialog dialog = new PlanningApplicationDialog();
                dialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
                dialog.setOnRadiusSelectedListener(new PlanningRadiusListener(this, flow, position));
                dialog.show(fragmentManager, "_PLANNINGDIALOG");
            }

        }else if (datatag.equals("OTHERSERVICES"))  {
            // OTHERSERVICES flows are sent unchanged; their services' on states are not changed
            // here.
            sendData(flow, position);
        } else {

            // For any other tag, the service is switched on only when the flow has exactly one;
            // flows with several services are sent unchanged.
            if(flow.getFlowServices().size() == 1) {
                FlowService service = flow.getFlowServices().get(0);
                service.setOn(true);

            }
            sendData(flow, position);
        }
    }
}
