package com.pelnobex.campusm.fragment.map;

import java.io.Serializable;

/**
 * Told when a position is removed from the favourites; passed to the detail screen in its
 * arguments under "listener".
 */
public interface IDeleteFavListener extends Serializable
{
	/**
	 * code is the removed position's code, as held in the map's position list.
	 */
	void deleteFav(String code);
}
