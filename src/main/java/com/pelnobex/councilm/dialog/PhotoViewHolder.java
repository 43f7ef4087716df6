package com.pelnobex.councilm.dialog;

import android.widget.ImageView;

/**
 * Inner-class to cache the views per grid item.
 */
final class PhotoViewHolder
{
	/**
	 * The ImageView for displaying the photo.
	 */
	public ImageView imageView;
}
