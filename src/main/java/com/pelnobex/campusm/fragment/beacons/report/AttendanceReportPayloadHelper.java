/*
 * Holds the report's answers, fixed at construction, and turns them into a dom4j document in one
 * pass. That document has a namespaced checkInProblem root with one child per answer in a fixed
 * order, the person ID, password and org code read from the app when the payload is built, and a
 * beacons element.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.app.Activity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Builds the checkInProblem request from the report's answers, for the person signed in; each
 * detected beacon ("uuid_major_minor") goes in as one beacon element.
 */
final class AttendanceReportPayloadHelper {
  final cmApp app;
  final String currentProblem;
  final String source;
  final String problemCategory;
  final String eventPlace;
  final String locationAddress;
  final String eventName;
  final String problemDetail;
  /**
   * Raw list; each entry is cast to String when the payload is built, so a non-String entry fails
   * there with a ClassCastException.
   */
  final ArrayList detectBeacons;

  AttendanceReportPayloadHelper(cmApp app, String currentProblem, String source, String problemCategory, String eventPlace,
                                String locationAddress, String eventName, String problemDetail, ArrayList detectBeacons) {
    this.app = app;
    this.currentProblem = currentProblem;
    this.source = source;
    this.problemCategory = problemCategory;
    this.eventPlace = eventPlace;
    this.locationAddress = locationAddress;
    this.eventName = eventName;
    this.problemDetail = problemDetail;
    this.detectBeacons = detectBeacons;
  }

  /**
   * The activity argument is not read; the identity comes from the app held since construction, so
   * it reflects whoever is signed in when this runs.
   */
  Document generatePayload(Activity activity) {
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement(new QName("checkInProblem", new Namespace("", "http://campusm.gw.com/campusm")));
    NetworkHelper.createdom4jElementWithContent(root, "personId", app.personId);
    NetworkHelper.createdom4jElementWithContent(root, "password", app.password);
    NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getOrgCode(app));
    NetworkHelper.createdom4jElementWithContent(root, "currentProblem", currentProblem);
    NetworkHelper.createdom4jElementWithContent(root, "source", source);
    NetworkHelper.createdom4jElementWithContent(root, "problemCategory", problemCategory);
    NetworkHelper.createdom4jElementWithContent(root, "eventPlace", eventPlace);
    NetworkHelper.createdom4jElementWithContent(root, "locationAddress", locationAddress);
    NetworkHelper.createdom4jElementWithContent(root, "eventName", eventName);
    NetworkHelper.createdom4jElementWithContent(root, "problemDetail", problemDetail);
    // The beacons element is added in every case, so a null or empty list still gives an empty
    // beacons element.
    Element beacons = root.addElement("beacons");
    if (detectBeacons != null) {
      for (Object beacon : detectBeacons) {
        // A list of two IDs gives two beacon children, in list order.
        NetworkHelper.createdom4jElementWithContent(beacons, "beacon", (String) beacon);
      }
    }
    return doc;
  }
}
