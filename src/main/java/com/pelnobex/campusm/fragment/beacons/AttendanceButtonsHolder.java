/*
 * Caches the layouts and labels of the footer row of attendance buttons. BeaconRegisterAdapter
 * keeps it in that row's tag, so a reused row is not searched again.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.widget.LinearLayout;

import com.pelnobex.campusm.control.TextView;

final class AttendanceButtonsHolder {
   LinearLayout findOutMoreLayout;
   LinearLayout checkPreviousLayout;
   LinearLayout roomNotDisplayLayout;
   LinearLayout classNotDisplayLayout;
   LinearLayout reportProblemLayout;
   TextView checkPreviousText;
   TextView roomNotDisplayText;
   TextView classNotDisplayText;
   TextView reportProblemText;
}
