/*
 * Calls doSetupAndStartup on the controller held by the given LoginReturnRunnable2, on whatever
 * thread runs it. Both mode branches do the same thing.
 */
package com.pelnobex.campusm.activity.profile;

final class StartupRunnable implements Runnable {
	public final int mode;
	final LoginReturnRunnable2 task;

	public StartupRunnable(LoginReturnRunnable2 task, int mode) {
		this.mode = mode;
		this.task = task;
	}

	public final void run() {
		switch (mode) {
		case 0:
			SetupCredentialsSSOViewController.doSetupAndStartup(task.controller);
			break;
		default:
			SetupCredentialsSSOViewController.doSetupAndStartup(task.controller);
			break;
		}
	}
}
