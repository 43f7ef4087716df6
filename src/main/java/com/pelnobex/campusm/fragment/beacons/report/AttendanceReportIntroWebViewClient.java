/*
 * Sends each link tapped in the intro web view into the app: ActionBroker parses the URL into an
 * action, and the FragmentHolder activity performs it with the intro fragment as context.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;

final class AttendanceReportIntroWebViewClient extends WebViewClient {
  final AttendanceReportIntroFragment fragment;

  AttendanceReportIntroWebViewClient(AttendanceReportIntroFragment f) {
    fragment = f;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    ActionBroker.ActionInstance actionInstance = new ActionBroker(fragment.getActivity()).parseUrlAction(url);
    ((FragmentHolder) fragment.getActivity()).performAction(actionInstance, (Fragment) fragment);
    // Returning true stops the WebView from loading the URL itself.
    return true;
  }
}
