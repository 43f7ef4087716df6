/*
 * Shows the desc text from a reply's returnStatus map in an OK-only alert on the SettingsDistance
 * fragment's activity. The map must hold returnStatus as a map of strings; if that entry is
 * missing, run throws a NullPointerException.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ShowReturnStatusRunnable implements Runnable
{
	final SettingsDistance distance;
	final HashMap map;
	
	ShowReturnStatusRunnable(SettingsDistance sd,HashMap m)
	{
		distance=sd;
		map=m;
	}
	@Override
	public void run()
	{
		new AlertDialog.Builder(distance.getActivity())
						.setMessage((String)((HashMap<String,String>)map.get("returnStatus")).get("desc"))
						.setPositiveButton(DataHelper.getDatabaseString(distance.getString(R.string.lp_OK)),null)
						.show();
	}
}
