/*
 * Runs a deferred step on the alert held by an AlertsDetail: kind 0 marks it read through the app,
 * and any other kind deletes it and then saves the app state.
 */
package com.pelnobex.campusm.fragment;

final class AlertActionRunnable implements Runnable
{
	public final int kind;
	final AlertsDetail detail;
	
	public AlertActionRunnable(AlertsDetail detail, int kind)
	{
		this.kind = kind;
		this.detail = detail;
	}
	
	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				detail.app.readAlert(detail.alert);
			} break;
			
			default:
			{
				detail.app.deleteAlert(detail.alert);
				detail.app.saveState();
			} break;
		}
	}
}
