/*
 * Refreshes the fragment's favourites through app.updateFavourites, with pendingRequest set for
 * the length of the call, then relabels the favourite action and posts FragmentUpdateRunnable type
 * 5 to the UI thread if an activity remains.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AddFavouriteRunnable implements Runnable
{
	/**
	 * The parent fragment
	 */
	final PositionDetailFragment fragment;
	AddFavouriteRunnable(PositionDetailFragment fragment){this.fragment=fragment;}
	
    @Override
    public final void run()
    {
      PositionDetailFragment fragment=this.fragment;

      fragment.pendingRequest=true;
      fragment.app.updateFavourites(fragment.getActivity());
      fragment.pendingRequest=false;
      // Slot 0 of actions holds the favourite toggle label, so it is replaced in place rather than
      // appended.
      fragment.actions.remove(0);
      fragment.actions.add(0,DataHelper.getDatabaseString((fragment.isFavourite()) ?
        fragment.getString(R.string.lp_removeFavorite):fragment.getString(R.string.lp_addToFavourites)));

      if (fragment.getActivity()!=null)
        fragment.getActivity().runOnUiThread(new FragmentUpdateRunnable(this,5));
    }
  }
