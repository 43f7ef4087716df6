/*
 * Dialog button handler for GetLocalInformation: mode 0 just closes the dialog, while any other
 * mode finishes the whole activity, whatever button was pressed.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;

final class DismissOrFinishClickListener implements DialogInterface.OnClickListener
{
    final GetLocalInformation information;
	public final int mode;
    
    public DismissOrFinishClickListener(final GetLocalInformation information, final int mode) {
    	this.mode = mode;
    	this.information = information;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    	switch(mode){
    	
    	case 0:
    		dialogInterface.dismiss();	
    		break;
    	default:
    		this.information.finish();
    		break;
    	}
    }
}
