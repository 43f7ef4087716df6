/*
 * Caches one news row's title, image and drag-handle views for reuse.
 */
package com.pelnobex.campusm.news;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class NewsItemViewHolder {

    public TextView feedTitle;
    public ImageView feedImage;
    public ImageView dragHandle;
}
