/*
 * Holds pending ImageLoadRequests in a Stack, so the most recently added request is taken first.
 * cancelRequests drops every queued request aimed at a given view.
 */
package com.pelnobex.campusm.util;

import android.widget.ImageView;

import java.util.Stack;

final class ImageRequestStack
{
Stack pendingRequests;
ImageRequestStack()
{
	super();
	this.pendingRequests = new Stack();
}
public final void cancelRequests(ImageView view)
{
	int index = 0;
	int size = this.pendingRequests.size();
	// The index advances only when nothing was removed, because a removal shifts the next element
	// into the current slot.
	while(index < this.pendingRequests.size()) {
		if((index < size) && (this.pendingRequests.get(index) != null) && (((ImageLoadRequest)this.pendingRequests.get(index)).view == view)) {
			this.pendingRequests.remove(index);
			--size;
		}
		else {
			++index;
		}
	}
}
}
