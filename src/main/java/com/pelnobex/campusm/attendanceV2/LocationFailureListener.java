/*
 * Logs the message of a failed location task under a checkins tag and takes no other action.
 */
package com.pelnobex.campusm.attendanceV2;

import com.google.android.gms.tasks.OnFailureListener;
import com.pelnobex.campusm.Dbg;

final class LocationFailureListener implements OnFailureListener {
	@Override
	public final void onFailure(Exception e) {
		Dbg.e("checkins: CheckinLocaitonHandelingAndSettings", e.getMessage());
	}
}
