/*
 * Runnable for the forgotten-password screen that picks its work by actionType. Mode 0 calls
 * requestPasswordReset on the owner, and any other value closes that screen's dialogs.
 */
package com.pelnobex.campusm.startup;

final class ForgottenPasswordRunnable implements Runnable {
	
	public final int actionType;
	final LoginForgottenPassword owner;
	

	public ForgottenPasswordRunnable(final LoginForgottenPassword owner, final int actionType) {
		this.actionType = actionType;
		this.owner = owner;

	}

	@Override
	public final void run() {
		switch (this.actionType) {
		case 0:
			LoginForgottenPassword.requestPasswordReset(owner);
			break;
		default:
			// Any exception from either dismissal is swallowed. If the first throws, the
			// change-password dialog is left as it is.
			try {
				owner.progressDialog.dismiss();
				owner.safelyDismissChangePasswordDialog();
			} catch (Exception e) {
			}
			break;

		}
	}
}
