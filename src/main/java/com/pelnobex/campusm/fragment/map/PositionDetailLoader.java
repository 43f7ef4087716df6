/*
 * Runnable whose type picks its job. Type 0 requests the Google map asynchronously, with the
 * fragment as callback, when the fragment has none yet. Any other type finds the map whose code
 * equals the position's mapCode and loads that map's XL image from the file cache. It hands the
 * bitmap to setupCampusMapImage and starts a download when nothing decodes.
 */
package com.pelnobex.campusm.fragment.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnobex.campusm.util.Utils;

import helpers.BundleHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

final class PositionDetailLoader implements Runnable
{
  public final int type;
  final PositionDetailFragment fragment;
  public PositionDetailLoader(PositionDetailFragment fragment,int type)
  {
    this.type=type;
    this.fragment=fragment;
  }
  
  @Override
  public final void run()
  {
      PositionDetailFragment fragment=this.fragment;
      switch(type){
        case 0:
          // Skipping when googleMap is already set avoids a second getMapAsync callback.
          if(fragment.googleMap==null){
            fragment.mapFragment.getMapAsync(fragment);
          }
          break;
    
        default:
            PositionDetailFragment positionDetailFragment=fragment;
            ArrayList <HashMap> maps=(ArrayList <HashMap> )(ArrayList)positionDetailFragment.app.dh.getMaps(positionDetailFragment.app.profileId);

            //locate map that matches code
            for (HashMap map : maps)
            {
              // Calls equals on each map's code, so every map must have a non-null code; the first
              // match ends the loop.
              if (map.get("code").equals(positionDetailFragment.position.get("mapCode")))
              {

                // A matched map without img gets neither an image nor a download.
                if (map.get("img") != null)
                {
                  String imgCode=(String)map.get("img");


                  File campusMapImageDir=Utils.GetFileCacheDir(positionDetailFragment.getContext(),"cmImageCacheDir");

                  // Creates the cache directory on first use so that later writes into it can
                  // succeed.
                  if (!campusMapImageDir.exists())
                  {
                    campusMapImageDir.mkdirs();
                  }
                  imgCode=BundleHelper.getImageKey(imgCode,"XL");

                  // The file name is the decimal hashCode of the XL image key, so the same key
                  // always resolves to the same cache file.
                  File fileCache=new File(campusMapImageDir,String.valueOf(imgCode.hashCode()));
                  Bitmap bitmap=null;
                  try
                  {
                    BitmapFactory.Options o=new BitmapFactory.Options();
                    // With inJustDecodeBounds set, this pass fills o with dimensions only and
                    // allocates no pixels; the next decode builds the real bitmap.
                    o.inJustDecodeBounds=true;
                    BitmapFactory.decodeStream(new FileInputStream(fileCache),null,o);

                    bitmap=BitmapFactory.decodeStream(new FileInputStream(fileCache),null,null);
                  } catch (Exception e)
                  {
                  }

                  // A missing or unreadable file leaves the bitmap null, and setupCampusMapImage
                  // still receives that null; the image is then downloaded.
                  positionDetailFragment.setupCampusMapImage(bitmap);
                  if (bitmap==null)
                    positionDetailFragment.downloadMap();

                }

                // Stops at the first matching map, whether or not it had an image.
                break;
              }
            }
    }
  }
}
