/*
 * Wraps a BiometricActivity so that its showLoginPromptToAuthorise can be posted as a Runnable.
 */
package com.pelnobex.campusm.security;

final class ShowLoginPromptTask implements Runnable {
	final BiometricActivity activity;
	ShowLoginPromptTask(BiometricActivity activity) { this.activity = activity; }
	@Override
	public final void run() { activity.showLoginPromptToAuthorise(); }
}
