/*
 * Worker thread that drains the ImageLoader's pending request stack. It waits while the stack is
 * empty, pops the newest request, fetches its bitmap, caches it in memory and posts a display task
 * to the view's activity. It ends when interrupted.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class ImageLoaderThread extends Thread
{
final ImageLoader loader;
ImageLoaderThread(ImageLoader loader)
{
	super();
	this.loader = loader;
}
@Override
public final void run()
{
	try {
		do {
			// The thread waits on the stack's monitor. The second size check below covers waking
			// with nothing queued.
			if(this.loader.requestQueue.pendingRequests.size() == 0) {
				synchronized(this.loader.requestQueue.pendingRequests) {
					this.loader.requestQueue.pendingRequests.wait();
				}
			}
			if(this.loader.requestQueue.pendingRequests.size() != 0) {
				ImageLoadRequest request;
				synchronized(this.loader.requestQueue.pendingRequests) {
					request = ((ImageLoadRequest)this.loader.requestQueue.pendingRequests.pop());
				}
				Bitmap bitmap = this.loader.fetchBitmap(request.url);
				// The bitmap is cached even when it is null. The SoftReference lets the system
				// reclaim it under memory pressure.
				ImageLoader.memoryCache.put(request.url, new SoftReference<>(bitmap));
				String tagUrl = "";
				// A reused view carries another URL in its tag, so a stale result is not shown. A
				// tag of any other type leaves tagUrl empty.
				if((request.view.getTag() instanceof String)) {
					tagUrl = (String)request.view.getTag();
				}
				else if((request.view.getTag() instanceof HashMap)) {
					tagUrl = (String)((HashMap)request.view.getTag()).get("imgurl");
				}
				// Only show the bitmap if the view still wants this image
				if(tagUrl.equals(request.url)) {
					// Type 2 picks ImageTaskRunnable's default branch, which sets the bitmap or
					// the placeholder.
					ImageTaskRunnable task = new ImageTaskRunnable(this.loader, bitmap, request.view, 2);
					((Activity)request.view.getContext()).runOnUiThread(task);
				}
			}
		}
		while(!Thread.interrupted());
	}
	catch(InterruptedException e) {
		// Interruption ends the loader thread.
	}
}
}
