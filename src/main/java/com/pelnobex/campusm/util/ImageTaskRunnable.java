/*
 * Runs one of three tasks, and taskType decides what owner, payload and target mean. Type 0 looks
 * up service details by id, sets aekUrl and dispatches a CMAUTH request. Type 1 starts payload on
 * a new thread and removes target from the Debouncer's pending futures. Any other type shows the
 * bitmap, or the loader's placeholder, in an ImageView.
 */
package com.pelnobex.campusm.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;

final class ImageTaskRunnable implements Runnable
{
public final int taskType;
final Object owner;
Object payload;
Object target;
public ImageTaskRunnable( Object owner, Object payload, Object target, int taskType )
{
	this.taskType = taskType;
	this.owner = owner;
	this.payload = payload;
	this.target = target;
}
@Override
public final void run()
{
	switch(this.taskType) {
		case 0: {
			CMAUTHWebServiceHelper helper = ((CMAUTHWebServiceHelper)this.owner);
			HashMap<String, String> serviceDetails = helper.app.getDetailsForServiceId(((String)this.payload));
			if(serviceDetails != null) {
				serviceDetails.put("aekUrl", ((String)this.target));
			}
			CMAUTHWebServiceHelper.dispatchRequest(helper, serviceDetails, null);
		} break;
		case 1: {
			// The finally block clears the Debouncer's pending entry even when starting the thread
			// throws.
			try {
				new Thread(((Runnable)this.payload)).start();
			}
			finally {
				((Debouncer)this.owner).pendingFutures.remove(this.target);
			}
		} break;
		default: {
			Bitmap bitmap = ((Bitmap)this.payload);
			if(bitmap != null) {
				((ImageView)this.target).setImageBitmap(bitmap);
			} else {
				((ImageView)this.target).setImageResource(((ImageLoader)this.owner).placeholderResId);
			}
		} break;
	}
}
}
