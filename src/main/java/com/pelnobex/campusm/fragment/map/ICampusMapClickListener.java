package com.pelnobex.campusm.fragment.map;

import android.graphics.Matrix;

/**
 * Told by the campus map viewer each time its image matrix changes, so overlays can follow.
 */
public interface ICampusMapClickListener
{
	void adjustPan(Matrix matrix);
}
