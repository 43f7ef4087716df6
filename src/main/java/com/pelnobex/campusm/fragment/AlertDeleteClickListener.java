/*
 * Asks for confirmation before deleting the alert shown by an AlertsDetail, passing all four texts
 * through DataHelper.getDatabaseString. Yes hands this listener to an ActionDialogClickListener
 * with action 0, which calls deleteAlert on detail. No has no listener, so it only closes the
 * dialog.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AlertDeleteClickListener implements View.OnClickListener
{
	final AlertsDetail detail;
	
	AlertDeleteClickListener(AlertsDetail detail)
	{
		this.detail = detail;
	}
	
	@Override
	public final void onClick(View v)
	{
		new AlertDialog.Builder(detail.getActivity())
		.setTitle(DataHelper.getDatabaseString(detail.getString(R.string.lp_are_you_sure)))
		.setMessage(DataHelper.getDatabaseString(detail.getString(R.string.lp_doYouWantTo_deleteAlert)))
		.setPositiveButton(DataHelper.getDatabaseString(detail.getString(R.string.lp_Yes)), new ActionDialogClickListener(this, 0))
		.setNegativeButton(DataHelper.getDatabaseString(detail.getString(R.string.lp_No)), null).show();
	}
}
