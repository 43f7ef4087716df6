/*
 * Runs one deferred step of SettingsNotifications, chosen by kind: 0 loads the subscriptions, 1
 * goes back through the host FragmentHolder, and any other kind saves them. For kind 1 the
 * activity must be a FragmentHolder.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SettingsNotificationsRunnable implements Runnable
{
	public final int kind;
	final SettingsNotifications settings;
	
	public SettingsNotificationsRunnable(SettingsNotifications settings, int kind)
	{
		this.kind = kind;
		this.settings = settings;
	}
	
	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				SettingsNotifications.loadSubscriptions(settings);
			} break;
			case 1:
			{
				((FragmentHolder)settings.getActivity()).onBackPressed();
			} break;
			default:
			{
				SettingsNotifications.saveSubscriptions(settings);
			} break;
		}
	}
}
