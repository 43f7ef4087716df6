/*
 * Refreshes favourites with pendingRequest set for the length of the call and resets the first
 * action label to the current favourite state. It then passes the posCode to any delete-favourite
 * listener and posts FragmentUpdateRunnable type 6 to the UI thread if an activity remains.
 */
package com.pelnobex.campusm.fragment.map;

import android.app.Activity;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RemoveFavouriteRunnable implements Runnable
{
	/**
	 * The parent fragment
	 */
	final PositionDetailFragment fragment;
	RemoveFavouriteRunnable(PositionDetailFragment fragment){this.fragment=fragment;}
	
	@Override
	public final void run()
	{
        PositionDetailFragment fragment=this.fragment;

        fragment.pendingRequest=true;
        fragment.app.updateFavourites(fragment.getActivity());
        fragment.pendingRequest=false;

        fragment.actions.remove(0);
        fragment.actions.add(0,DataHelper.getDatabaseString((fragment.isFavourite()) ?
          fragment.getString(R.string.lp_removeFavorite):fragment.getString(R.string.lp_addToFavourites)));

        //if we have a listener for deleting from the favourite list, delete
        if (fragment.deleteFavListener!=null){
          // The posCode comes from the fragment's arguments, so the fragment must have been
          // created with them.
          fragment.deleteFavListener.deleteFav((String)fragment.getArguments().get("posCode"));
        }

        Activity activity=fragment.getActivity();
        if (activity!=null)
          activity.runOnUiThread(new FragmentUpdateRunnable(this,6));
      }
	}
