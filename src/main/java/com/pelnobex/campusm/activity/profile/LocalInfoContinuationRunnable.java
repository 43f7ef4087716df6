/*
 * Continues the GetLocalInformation flow on the UI thread in one of three ways picked by mode.
 * Mode 0 asks the activity to set its matching profile. Mode 1 closes the progress dialog and
 * opens the FragmentHolder screen. Any other mode only closes the progress dialog.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class LocalInfoContinuationRunnable implements Runnable
{
    final GetLocalInformation information;
	public final int mode;
    
    public LocalInfoContinuationRunnable(final GetLocalInformation information,final int mode) {
        this.mode = mode;
    	this.information = information;
    }
    
    @Override
    public final void run() {
    	switch(this.mode){
    	case 0:
    		this.information.setMatchingProfile();
    		break;
    	case 1:
    		final cmApp app = (cmApp)this.information.getApplication();
            if (this.information.progressDialog != null) {
                try {
                    this.information.progressDialog.dismiss();
                    this.information.progressDialog = null;
                }
                catch (final Exception ex) {}
            }
            // The activity is stored in the app's shared tbd map under AVAILABLEPROFILE before
            // FragmentHolder is started, where later code can look it up by that key; the history
            // list is cleared only after the launch request.
            app.tbd.put("AVAILABLEPROFILE", this.information);
            final Intent intent = new Intent(this.information, FragmentHolder.class);
            this.information.startActivity(intent);
            app.clearHistoryList();
    		break;
    	default:
            if (this.information.progressDialog != null) {
                try {
                    this.information.progressDialog.dismiss();
                    this.information.progressDialog = null;
                }
                catch (final Exception ex2) {}
            }
    		break;
    	}
    }
}
