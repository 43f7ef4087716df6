/*
 * Background body that runs SetupCredentialsCMAUTHViewController.doSetupAndStartup for the
 * controller held by the LoginReturnRunnable that created it; each mode makes this same call.
 */
package com.pelnobex.campusm.activity.profile;

final class StartupBackgroundRunnable implements Runnable
{
    final LoginReturnRunnable runner;
	public final int mode;
    
    public StartupBackgroundRunnable(final LoginReturnRunnable runner,final int mode) {
    	this.mode = mode;
        this.runner = runner;
    }
    
    @Override
    public final void run() {
    	switch(this.mode){
    	case 0:
    		SetupCredentialsCMAUTHViewController.doSetupAndStartup(this.runner.controller);
    		break;
    	default:
    		SetupCredentialsCMAUTHViewController.doSetupAndStartup(this.runner.controller);
    		break;
    	}
    }
}
