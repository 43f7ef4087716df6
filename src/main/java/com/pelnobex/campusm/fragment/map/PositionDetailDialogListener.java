/*
 * Dialog button listener: type 0 only dismisses, and any other type first opens the app settings
 * through the hosting FragmentHolder and then dismisses.
 */
package com.pelnobex.campusm.fragment.map;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PositionDetailDialogListener implements DialogInterface.OnClickListener
{
  public final int type;
  final PositionDetailFragment fragment;
  public PositionDetailDialogListener(PositionDetailFragment fragment,int type){this.type=type;this.fragment=fragment;}
  
  @Override
  public final void onClick(DialogInterface p1,int p2)
  {
    switch(type){
      case 0:
        p1.dismiss();
        break;

      // Every non-zero type lands here, not only 1.
      default:
        ((FragmentHolder)fragment.getActivity()).launchAppSettingsIntent();
        p1.dismiss();}
  }
}
