package com.pelnobex.campusm.util.beacon;

import android.content.Context;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

import java.util.HashMap;

/**
 * Sends attendance check-ins and check-outs to the server, as the upload queue does for queued
 * ones.
 */
public class BeaconServiceHelper {

	/**
	 * Return codes of sendCheckInOutServicePayload.
	 */
	public static final byte SENT = 1;
	public static final byte QUEUE = 2;

	/**
	 * Posts the item's request to its end point; storing the item is left to the caller.
	 *
	 * @return SENT (1) when the server accepted it, QUEUE (2) when it must be queued and retried
	 */
	public static byte sendCheckInOutServicePayload(Context context, AttendanceQueueItem item) {
		try {
			ServiceConnect connect = new ServiceConnect();
			// Set before callService so the request goes out with the item's HMAC.
			connect.hmac = item.getHMac();
			HashMap<String, Object> result = connect.callService(context, item.getServiceEndPoint(context), item.compileRequest(context));
			// Any result the item does not count as successful falls through to QUEUE.
			if (item.wasResultSuccessful(result)) {
				return SENT;
			}
		} catch (Exception e) {
			// Failures are logged and reported as QUEUE; nothing is thrown to the caller.
			Dbg.e("BeaconServiceHelper : sendCheckInOutServicePayload : ", e.getMessage(), e);
		}
		return QUEUE;
	}
}
