package com.pelnobex.councilm.dialog;

import android.content.DialogInterface;

import com.pelnobex.councilm.object.CouncilAddress;

/**
 * Listener that passes the photo's coordinates on as the selected address
 */

final class AddressSelectClickListener implements DialogInterface.OnClickListener {
	
	final PhotoInputDialog dialog;
	/**
	 * Latitude at index 0 and longitude at index 1, in the CouncilAddress argument order used
	 * below.
	 */
	final float[] coordinates;
	
	AddressSelectClickListener(PhotoInputDialog dialog, float[] coordinates) {
		
		this.dialog = dialog;
		this.coordinates = coordinates;
	}

	/**
	 * Sends an address with the photo's coordinates to the postcode listener and closes the alert
	 */
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		if(this.dialog.postcodeListener != null) {
			
			// Create an empty CouncilAddress object with the given latitude and longitude
			
			CouncilAddress address = new CouncilAddress(null, null, null, null, 0.0, coordinates[0], coordinates[1], null);
			
			this.dialog.postcodeListener.onPostcodeSelected(address, null);
		}
		
		// The alert closes even when no postcode listener is set.
		dialog.dismiss();
	}
}
