/*
 * Shows a not-connected alert on the helper's base activity, with title, message and OK label
 * taken from string resources. Each string is passed through DataHelper.getDatabaseString before
 * display, and OK only closes the dialog.
 */
package com.pelnobex.campusm.util;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;

final class NotConnectedRunnable implements Runnable
{
final SwitchProfileHelper helper;

NotConnectedRunnable( SwitchProfileHelper helper )
{
	super();
	this.helper = helper;
}

@Override
public final void run()
{
	AlertDialog.Builder builder = new AlertDialog.Builder(this.helper.baseActivity).setTitle(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_not_connected))).setMessage(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)));
	SwitchProfileHelper helper = this.helper;
	builder.setPositiveButton(DataHelper.getDatabaseString(helper.baseActivity.getString(R.string.lp_OK)), null).show();
}
}
