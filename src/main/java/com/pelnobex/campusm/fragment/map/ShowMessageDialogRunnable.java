/*
 * Shows an alert with the given title and message and a single OK button whose label passes
 * through DataHelper.getDatabaseString.
 */
package com.pelnobex.campusm.fragment.map;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowMessageDialogRunnable implements Runnable
{
	
	ShowMessageDialogRunnable(CampusMapFragment fragment, String message, String title){
	this.fragment=fragment;
	this.message=message;
	this.title=title;}
	
    final String title;
    final String message;
    final CampusMapFragment fragment;
 
    

  
  @Override
  public final void run()
  {
    CampusMapFragment fragment=this.fragment;

    // The fragment must still be attached, because its activity is the dialog's context.
    new AlertDialog.Builder(fragment.getActivity())
      .setMessage(message)
      .setTitle(title)
      .setPositiveButton(DataHelper.getDatabaseString(fragment.getString(R.string.lp_OK)),null).show();
    
      }

}
