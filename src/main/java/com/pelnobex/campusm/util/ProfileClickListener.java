/*
 * Dialog click handler that selects the profile named at construction, whatever button or item
 * index was clicked.
 */
package com.pelnobex.campusm.util;

import android.content.DialogInterface;

final class ProfileClickListener implements DialogInterface.OnClickListener
{
final String profileName;
final SwitchProfileHelper helper;

ProfileClickListener(SwitchProfileHelper helper, String profileName)
{
	super();
	this.helper = helper;
	this.profileName = profileName;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
	this.helper.selectProfile(this.profileName);
}
}
