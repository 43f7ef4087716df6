/*
 * Handles the share option buttons: which 0 picks message only, 1 email and any other value
 * Twitter.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;

final class ShareOptionClickListener implements View.OnClickListener
{
	public final int which;
	final ShareDialog dialog;

	public ShareOptionClickListener(ShareDialog owner, int which)
	{
		this.which = which;
		this.dialog = owner;
	}

	@Override
	public final void onClick(View v)
	{
		ShareDialog o = this.dialog;
		switch (this.which)
		{
			case 0:
				// Setting messageType to 0 here means the next email or Twitter tap shares text
				// only.
				o.messageType = 0;
				o.showMessageTypeButtons();
				break;

			case 1: //email
				o.shareType = 1;
				// messageType 0 shares the message alone; any other value, such as the 1 set after
				// permission is granted, shares a screenshot too.
				if (o.messageType == 0)
				{
					// message only

					o.valueType = "EMAIL_APP";
					ShareDialog.shareMessage(o);
				}
				else
				{
					// message and screen

					o.valueType = "EMAIL_PAGE";
					ShareDialog.shareScreenshot(o);
				}
				break;

			default:
				// twitter
				o.shareType = 0;
				if (o.messageType == 0)
				{
					// message only
					o.valueType = "TWITTER_APP";
					ShareDialog.shareMessage(o);
				}
				else
				{
					// message and screen
					o.valueType = "TWITTER_PAGE";
					ShareDialog.shareScreenshot(o);
				}
				break;
		}
	}
}
