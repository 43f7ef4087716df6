/*
 * Builds a setupCouncilAlerts XML request in the alerts namespace and posts it through
 * ServiceConnect to the "baseURL" default plus "/setupCouncilAlerts". The root carries the org and
 * user credentials and the profile id, plus postcode, address, property id and category when they
 * are non-empty. Each flow with a services list gets a flowDetail with its native component, flow
 * id and capturedFlowDatasets, built by a rule per component. A flowDetail whose rule finds
 * nothing to send is removed again, and an empty flowDetails is dropped. FlowLoadTask calls
 * sendServices from its background step.
 */
package com.pelnobex.councilm.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.School;
import com.pelnobex.councilm.object.StartupFlow;

import java.util.ArrayList;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class FlowServiceSubmitter
{
    private cmApp app;
    private SharedPreferences prefs;

    /**
     * The context's application object is cast to cmApp, and prefs is the default preference store
     * that FlowServicePushNotifications also writes.
     */
    public FlowServiceSubmitter(final Context context) {
        app = (cmApp) context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    public void sendServices(final ArrayList<StartupFlow> flows) {
        final Namespace ns = new Namespace("", "http://namespace.example/alerts");
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("setupCouncilAlerts", ns));
        NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getOrgCode(app));
        NetworkHelper.createdom4jElementWithContent(root, "orgMobilePassword", cmApp.getOrgPassword(app));
        NetworkHelper.createdom4jElementWithContent(root, "personId", app.personId);
        NetworkHelper.createdom4jElementWithContent(root, "password", app.password);
        NetworkHelper.createdom4jElementWithContent(root, "profileId", app.profileId);
        if(app.getUserPostcode().isEmpty() == false)
            NetworkHelper.createdom4jElementWithContent(root, "postcode", app.getUserPostcode());
        if(app.getUserAddress().isEmpty() == false)
            NetworkHelper.createdom4jElementWithContent(root, "addressDescription", app.getUserAddress());
        if(app.getUserPropertyID().isEmpty() == false)
            NetworkHelper.createdom4jElementWithContent(root, "uprn", app.getUserPropertyID());
        if(app.getUserPropertyCategory().isEmpty() == false)
            NetworkHelper.createdom4jElementWithContent(root, "propertyCategory", app.getUserPropertyCategory());
        // With null flows, the request carries only the root fields and no flowDetails.
        if(flows != null) {
            Element flowDetails = root.addElement("flowDetails");
            for(StartupFlow flow : flows) {
                // A flow with a null services list adds no flowDetail at all.
                if(flow.getFlowServices() != null) {
                    Element flowDetail = flowDetails.addElement("flowDetail");
                    Element nativeComponent = flowDetail.addElement("nativeComponent");
                    nativeComponent.addText(flow.getNativeComponent());
                    flowDetail.addElement("flowId").setText(flow.getFlowId());
                    Element capturedFlowDatasets = flowDetail.addElement("capturedFlowDatasets");
                    // For BINS, the first service's capture value, or else the saved "_propid", is
                    // sent as PROPERTYID, and only while that service is on. A flow with no
                    // services relies on the saved "_propid" alone.
                    if (flow.getNativeComponent().equals("BINS")) {
                        if ((flow.getFlowServices().size() > 0 && flow.getFlowServices().get(0).getCaptureValue() != null) || prefs.contains("_propid")) {
                            if(flow.getFlowServices().size() > 0) {
                                if(!flow.getFlowServices().get(0).isOn()) {
                                    // continue skips adding the dataset after the detail is
                                    // removed; flows with no services fall through to the saved
                                    // "_propid".
                                    flowDetails.remove(flowDetail);
                                    continue;
                                }
                            }
                            Element capturedFlowDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                            capturedFlowDataset.addElement("key").setText("PROPERTYID");
                            String propid = flow.getFlowServices().size() > 0 ? flow.getFlowServices().get(0).getCaptureValue() : null;
                            if(propid == null)
                                propid = prefs.getString("_propid", null);
                            capturedFlowDataset.addElement("value").setText(propid);
                        } else {
                            // Neither a capture value nor a saved property id exists, so no BINS
                            // entry is sent.
                            flowDetails.remove(flowDetail);
                        }
                    } else if (flow.getNativeComponent().equals("SCHOOLS")) {
                        // Adds one dataset per stored school. The key is the first service's
                        // capture field upper-cased in the UK locale, so "schoolId" becomes
                        // "SCHOOLID". The detail is removed when there are no schools or no
                        // services.
                        ArrayList<School> schools = app.dh.getFlowSchools();
                        if(schools.size() > 0 && flow.getFlowServices().size() > 0) {
                            for(School school : schools) {
                                Element capturedFlowDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                                capturedFlowDataset.addElement("key").setText(flow.getFlowServices().get(0).getCaptureField().toUpperCase(Locale.UK));
                                capturedFlowDataset.addElement("value").setText(school.getId());
                            }
                        } else {
                            flowDetails.remove(flowDetail);
                        }
                    } else if (flow.getNativeComponent().equals("PLANNING")) {
                        // PLANNING is sent only when both a radius and a property id are saved.
                        // The radius is sent as the float's text, so 1.5f gives "1.5".
                        if(!prefs.contains("_planningradius")) {
                            flowDetails.remove(flowDetail);
                        } else {
                            Element radiusDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                            radiusDataset.addElement("key").setText("radius");
                            radiusDataset.addElement("value").setText("" + prefs.getFloat("_planningradius", 0.0f));

                            String propertyId;
                            if(prefs.contains("_propid"))
                                propertyId = prefs.getString("_propid", null);
                            else
                                propertyId = null;
                            if(propertyId != null) {
                                Element propertyIdDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                                propertyIdDataset.addElement("key").setText("propertyID");
                                propertyIdDataset.addElement("value").setText(propertyId);
                            } else
                                flowDetails.remove(flowDetail);
                        }
                    } else if (flow.getNativeComponent().equals("OTHERSERVICES")) {
                        // Adds one SERVICE dataset per service that is on, carrying its key value;
                        // the detail is removed when none is on.
                        boolean empty = true;
                        for(FlowService service : flow.getFlowServices()) {
                            if (service.isOn()) {
                                Element capturedFlowDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                                capturedFlowDataset.addElement("key").setText("SERVICE");
                                capturedFlowDataset.addElement("value").setText(service.getKeyValue());
                                empty = false;
                            }
                        }
                        if(empty)
                            flowDetails.remove(flowDetail);
                    } else {
                        // Each service that is on adds ON/YES, and any service that is off removes
                        // the whole detail. For example, services [on, off] add one dataset and
                        // then remove the detail.
                        for(FlowService service : flow.getFlowServices()) {
                            if (service.isOn()) {
                                Element capturedFlowDataset = capturedFlowDatasets.addElement("capturedFlowDataset");
                                capturedFlowDataset.addElement("key").setText("ON");
                                capturedFlowDataset.addElement("value").setText("YES");
                            } else
                                flowDetails.remove(flowDetail);
                        }
                    }
                }
            }
            // Every flowDetail was removed, so the empty container is dropped as well.
            if(flowDetails.elements().size() == 0)
                root.remove(flowDetails);
        }

        // The dom4j document is the payload, and the URL is the "baseURL" default joined with the
        // endpoint name.
        ServiceConnect connect = new ServiceConnect();
        connect.app = app;
        connect.dom4jpayload = doc;
        connect.url = app.defaults.getProperty("baseURL") + "/setupCouncilAlerts";
        Dbg.e("SERVICE_SUBMIT", "Url called: " + connect.url);
        connect.callService();
        Dbg.e("SERVICE_SUBMIT", "Flow service called.");
    }
}
