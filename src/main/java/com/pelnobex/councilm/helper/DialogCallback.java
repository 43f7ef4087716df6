package com.pelnobex.councilm.helper;

/**
 * Told when FlowServicePushNotifications has stored a new answer (address or school), so the
 * screen showing the flow can refresh.
 */
public interface DialogCallback {
	/**
	 * The call carries no value; implementations re-read the stored answers.
	 */
	void setPostcode();
}
