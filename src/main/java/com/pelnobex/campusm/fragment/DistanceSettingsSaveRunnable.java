/*
 * Saves the unit chosen in SettingsDistance and reports success. The value goes into startupData
 * under distanceSetting and into defaults under both distanceSetting and distanceUnit, and
 * saveState persists it. A success dialog is then shown, and a DispatchRunnable with code 13 is
 * posted to the settings handler.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class DistanceSettingsSaveRunnable implements Runnable
{
	final SettingsDistance settings;
	
	DistanceSettingsSaveRunnable(SettingsDistance settings)
	{
		super();
		this.settings = settings;
	}
	
	@Override
	public final void run()
	{
		settings.app.startupData.put("distanceSetting", settings.selectedUnit);
		settings.app.defaults.put("distanceSetting", settings.selectedUnit);
		settings.app.defaults.put("distanceUnit", settings.selectedUnit);
		settings.app.saveState();
		
		new AlertDialog.Builder(settings.getActivity())
		.setMessage(DataHelper.getDatabaseString(settings.getString(R.string.lp_updated_successfully)))
		.setPositiveButton(DataHelper.getDatabaseString(settings.getString(R.string.lp_OK)), null).show();
		
		settings.handler.post(new DispatchRunnable(this, 13));
	}
}
