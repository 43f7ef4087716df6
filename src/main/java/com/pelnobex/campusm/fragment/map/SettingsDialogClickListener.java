/*
 * Dialog button listener chosen by type: 1 opens the app settings through the host of the
 * CampusMapFragment owner and then dismisses, while every other type only dismisses.
 */
package com.pelnobex.campusm.fragment.map;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener
{
	public final int type;
	/**
	 * Must be a CampusMapFragment when type is 1; other types never read it.
	 */
	final Object owner;
	public SettingsDialogClickListener(Object owner,int type){
		this.type=type;
		this.owner=owner;}
	@Override
	public final void onClick(DialogInterface p1,int p2)
	{
		switch(type)
		{
			case 0:
				p1.dismiss();
				break;

			case 1:
				((FragmentHolder)((CampusMapFragment)owner).getActivity()).launchAppSettingsIntent();
				p1.dismiss();
				break;

			default:
				p1.dismiss();
				break;
		}
	}



}
