/*
 * Draws a small alpha-mask icon for an options menu, taken from an image at a URL. The constructor
 * first checks a static cache of soft references keyed by URL. On a miss it shows the launcher
 * icon's alpha channel as a placeholder and starts a background thread. downloadBitmap reads the
 * image from a disk cache file or downloads it into that file. It then decodes a reduced alpha
 * mask, stores it in the memory cache and posts the UI-thread runnable on the owning Activity.
 */
package com.pelnobex.campusm.GUIElement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class OptionsMenuDrawable extends Drawable {
    /**
     * Horizontal space in pixels that draw centres the bitmap within. It stays 0 until a caller
     * sets it, and then x is negative and the bitmap is shifted left of the origin.
     */
    public int width;
    
    Context context;
    Bitmap bitmap;
    private Runnable uiUpdateTask = new OptionsMenuImageLoader(this, 1);
    private Runnable backgroundTask;
    private File cacheDir;
    
    String url;
    
    /**
     * Maps URL strings to SoftReference<Bitmap>. The map is shared by all instances and the
     * download thread, so every access synchronizes on it.
     */
    static HashMap bitmapCache = new HashMap();
    
    public OptionsMenuDrawable(Context context, String x){
    	this.context = context;
    	this.url = x;
    	// The cache directory comes from the current activity when one is set, otherwise from the
    	// passed context, under the same directory name either way.
    	Context curAct = cmApp.currentActivity;
    	if(curAct != null){
    		cacheDir = Utils.GetFileCacheDir(curAct, "cmImageCacheDir");
    	} else {
    		cacheDir = Utils.GetFileCacheDir(context, "cmImageCacheDir");
    	}
    	if(!cacheDir.exists()){
    		cacheDir.mkdirs();
    	}
    	Bitmap cached = null;
    	synchronized (bitmapCache) {
    		// containsKey alone is not enough, since get() on the SoftReference yields null once
    		// the bitmap has been reclaimed, and that null is treated as a miss.
    		if(bitmapCache.containsKey(this.url)) cached = ((SoftReference<Bitmap>)bitmapCache.get(this.url)).get();
    	}
    	if(cached != null){
			bitmap = cached;
		} else {
	        // The placeholder is the launcher icon reduced to its alpha channel, so it is drawn
	        // the same way as a downloaded mask until the download completes.
	        Bitmap b = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.ic_launcher));
	        bitmap = b.extractAlpha();
	        backgroundTask = new OptionsMenuImageLoader(this, 0);
			// The download runs off the UI thread, and the constructor returns at once with the
			// placeholder in place.
			new Thread(null, backgroundTask, "MagentoBackground").start();
		}
    }

    @Override
    public void draw(Canvas canvas) {
        // For width 48 and a bitmap 32 pixels wide, x = (48 - 32) / 2 = 8, and the top edge sits 2
        // pixels down.
        int w = bitmap.getWidth();
        int x = (width - w) / 2;
        int y = 2;
        
        canvas.drawColor(0x00000000);
        // Bitmaps from extractAlpha carry only alpha, so the canvas paints them in this paint's
        // colour, a light grey.
        Paint painter = new Paint();
        painter.setColor(0xFFCCCCCC);
        
        canvas.drawBitmap(bitmap, x, y, painter);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
    return 0;
    }
    
    static void downloadBitmap(OptionsMenuDrawable mDrawable) {
    	String url = mDrawable.url;
		Bitmap bmp = null;	
	    // The cache file name is the decimal hash code of the URL, so the same URL maps to the
	    // same file on later runs.
	    String filename = String.valueOf(url.hashCode());
	    File f = new File(mDrawable.cacheDir, filename);
	    //if we already have the image cached, use that!
	    bmp = decodeBitmap(f);
	    
	    if(bmp == null){
		    try { 
				InputStream is = HttpClientGenerator.openConnectionCheckRedirects(HttpClientGenerator.getHttpURLConnection(url, "GET"));
				 
                // The response is written to the cache file first and then decoded from disk, so a
                // later request for this URL can skip the network.
                OutputStream os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
                os.close();
                bmp = decodeBitmap(f);
		    } catch (Exception e) {
		    	Dbg.e("OptionsMenuDrawble: getBitmap", "error openConnectionCheckRedirects: "+e.toString());
		        e.printStackTrace();
		        bmp = null;
		    }
	    }
		if(bmp != null){
	    	synchronized (bitmapCache) {
	    		bitmapCache.put(mDrawable.url, new SoftReference<Bitmap>(bmp));
	    	}
	    	// The context is cast to Activity so that runOnUiThread can hand uiUpdateTask to the
	    	// UI thread; a context of any other type fails this cast.
	    	Activity act = (Activity)mDrawable.context;
	    	act.runOnUiThread(mDrawable.uiUpdateTask);
	    }
    }
    
    //decodes image and scales it to reduce memory consumption
    private static Bitmap decodeBitmap(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this first pass only fills outWidth and outHeight and
            // returns no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);
            
            //Find the sample size, raising it once for each halving that stays above the required size
        	final int REQUIRED_SIZE=32;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            // Example: a 200x150 image halves to 100x75 (scale 2) and then 50x37 (scale 3), and 25
            // < 32 then stops the loop, so inSampleSize is 3. An image under 64 pixels on either
            // side keeps scale 1.
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale++;
            }
            
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            Bitmap skinnyBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
            
            //Create a bitmap that from the alpha map of the downloaded Bitmap
            Bitmap alphamap = skinnyBitmap.extractAlpha();
            return alphamap;
        } catch (Exception e) {
        	Dbg.e("OptionsMenuDrawble: decodeFile", "error decoding file: "+e.toString());
            return null;
        }
    }
    
}
