/*
 * Opens the detail screen for one favourite by copying its posCode and mapCode into a bundle and
 * asking the hosting FragmentHolder to navigate to destination 22.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;

import java.util.HashMap;

final class PositionNavigateRunnable implements Runnable
{
  final FavListItemClickListener owner;
	final int position;

	PositionNavigateRunnable(FavListItemClickListener owner,int position){
      this.owner=owner;
      this.position=position;
      }

  @Override
  public final void run()
  {
    //generate a bundle

    Bundle args=new Bundle();
    FavListItemClickListener favListItemClickListener=owner;
    // The position must index a map in favourites that has posCode and mapCode.
    HashMap favouriteRn=(HashMap)favListItemClickListener.fragment.favourites.get(position);
    args.putString("posCode",(String)favouriteRn.get("posCode"));
    args.putString("mapCode",(String)favouriteRn.get("mapCode"));
    try{
      FragmentHolder activity=(FragmentHolder)favListItemClickListener.fragment.getActivity();

      // A null activity or a host that is not a FragmentHolder throws here, and the exception is
      // only logged.
      activity.navigate(22,args);
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
