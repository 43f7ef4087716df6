/*
 * Continues the CMAUTH setup screen in one of four ways chosen by mode. Modes 0 and 1 both call
 * callURL with the auth endpoint from authAccess. Mode 1 passes null when authAccess or its
 * endpoint is missing, while mode 0 needs both to be present. Mode 2 only closes the progress
 * dialog. Any other mode closes it, keeps the controller in the app's tbd map under UNIAUTHSETUP,
 * and opens FragmentHolder.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class SetupCMAuthContinuationRunnable implements Runnable {
    final SetupCredentialsCMAUTHViewController controller;
    public final int mode;

    public SetupCMAuthContinuationRunnable(final SetupCredentialsCMAUTHViewController controller, final int mode) {
    	this.mode = mode;
        this.controller = controller;
    }
    
    @Override
    public final void run() {
    	final SetupCredentialsCMAUTHViewController controller;
    	switch(mode){
    	
    	case 0:
    		controller = this.controller;
	        final SetupCredentialsCMAUTHViewController controller2 = controller;
	        final String s = (String)controller.authAccess.get("authEndpoint");
	        SetupCredentialsCMAUTHViewController.callURL(controller2, s);
    		
    		break;
    		
    	case 1:

            // A missing authAccess or endpoint does not stop the call; callURL then receives null
            // as its URL.
            if (this.controller.authAccess == null || this.controller.authAccess.get("authEndpoint") == null) {
            	final SetupCredentialsCMAUTHViewController controller4 = this.controller;
                final SetupCredentialsCMAUTHViewController controller5 = controller4;
                final String s3 = null;
                SetupCredentialsCMAUTHViewController.callURL(controller5, s3);
            }
            else {
            	final SetupCredentialsCMAUTHViewController controller6 = this.controller;
                final SetupCredentialsCMAUTHViewController controller7 = controller6;
                final String s4 = (String)this.controller.authAccess.get("authEndpoint");
                SetupCredentialsCMAUTHViewController.callURL(controller7, s4);
            }
    		
    		break;
    
    	case 2:
	        if (this.controller.progressDialog != null) {
	            // An exception from dismiss is ignored, and in that case the field keeps its old
	            // dialog, because it is cleared only after a successful dismiss.
	            try {
	            	this.controller.progressDialog.dismiss();
	            	this.controller.progressDialog = null;
	            }
	            catch (final Exception ex) {}
	        }
    		break;
    		
    	default:
	        final cmApp app = (cmApp)this.controller.getApplication();
	        if (this.controller.progressDialog != null) {
	            try {
	            	this.controller.progressDialog.dismiss();
	            	this.controller.progressDialog = null;
	            }
	            catch (final Exception ex2) {}
	        }
	        // The controller is registered before FragmentHolder starts, and the history list is
	        // cleared only after the launch request.
	        app.tbd.put("UNIAUTHSETUP", this.controller);
	        final Intent intent = new Intent(this.controller, FragmentHolder.class);
	        this.controller.startActivity(intent);
	        app.clearHistoryList();
        	break;
    	}
    }
}
