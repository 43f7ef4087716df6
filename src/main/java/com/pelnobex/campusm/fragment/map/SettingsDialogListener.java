/*
 * Positive-button listener that opens the app settings through the activity, which must be a
 * FragmentHolder, and then dismisses the dialog.
 */
package com.pelnobex.campusm.fragment.map;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SettingsDialogListener implements DialogInterface.OnClickListener
{
  final Activity activity;
  SettingsDialogListener(FragmentActivity activity){this.activity=activity;}
  
  @Override
  public final void onClick(DialogInterface p1,int p2)
  {
    ((FragmentHolder)activity).launchAppSettingsIntent();
    p1.dismiss();
  }
}
