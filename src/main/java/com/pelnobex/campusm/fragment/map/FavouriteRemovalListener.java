package com.pelnobex.campusm.fragment.map;

import java.util.ArrayList;

/**
 * Given to the detail screen opened from the campus map of the favourites, so a position removed
 * from the favourites there is also taken off the map's position list (the list the map's
 * arguments hold), as CampusMapFragment.deleteFav does. Unlike the map fragment itself, it can be
 * kept in the detail screen's saved arguments.
 */
final class FavouriteRemovalListener implements IDeleteFavListener
{
	/**
	 * Serializable through IDeleteFavListener, so the list's elements must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	final ArrayList positionCodes;

	FavouriteRemovalListener(ArrayList positionCodes){this.positionCodes=positionCodes;}

	@Override
	public void deleteFav(String code)
	{
		// A null list makes removal do nothing; remove drops only the first equal code.
		if (positionCodes != null)
			positionCodes.remove(code);
	}
}
