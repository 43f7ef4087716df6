/*
 * Pairs an image URL with the ImageView that should receive the loaded bitmap.
 */
package com.pelnobex.campusm.util;

import android.widget.ImageView;

final class ImageLoadRequest
{
public String url;
public ImageView view;

public ImageLoadRequest( String url, ImageView view )
{
	super();
	this.url = url;
	this.view = view;
}
}
