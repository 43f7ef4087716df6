package com.pelnobex.councilm.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Listener for an image attachment result
 */

final class PhotoActivityResultListener extends FragmentHolder.OnActivityResultListener {
	
	/**
	 * The dialog whose photo list and adapter results are added to.
	 */
	final PhotoInputDialog dialog;
	
	PhotoActivityResultListener(PhotoInputDialog dialog) {
		
		this.dialog = dialog;
	}

	/**
	 * Called when a photo is attached (either from camera or file system), if valid, adds the photo to the photo list
	 */

	@Override
	public final void onActiviyResult(int requestCode, int resultCode, Intent data) {
		
		// Image Picker from file system

		if(requestCode == 65536) {
			
			// A picker result with RESULT_OK assumes data is not null.
			if(resultCode == Activity.RESULT_OK) {
				
				Uri tempUri = data.getData();
				
				Dbg.d("PHOTO", "In: " + tempUri.toString());
				
				dialog.photos.add(tempUri);
				dialog.photoAdapter.notifyDataSetChanged();
				
				// Read latitude and longitude from the image EXIF data
				
				PhotoInputDialog.readExifLocation(dialog, tempUri);
			}
		}
		
		// Camera activity result
		
		if(requestCode == 65537) {
			
			// The camera may return a URI in data, write to imageUri, or both, and each one found
			// is added.
			if(resultCode == Activity.RESULT_OK) {
				
				if(data != null) {
					
					Uri tempUri = data.getData();
					
					if(tempUri != null) {
						
						Dbg.d("PHOTO", "In: " + tempUri.toString());
						dialog.photos.add(tempUri);
						
						// Read latitude and longitude from the image EXIF data
						
						PhotoInputDialog.readExifLocation(dialog, tempUri);
					}
				}
				
				// imageUri is added whenever it is set, so if data also returned a URI two photos
				// may be added.
				if(dialog.imageUri != null) {
					
					Dbg.d("PHOTO", "In 2: " + dialog.imageUri.toString());
					dialog.photos.add(dialog.imageUri);
					
					// Read latitude and longitude from the image EXIF data
					
					PhotoInputDialog.readExifLocation(dialog, dialog.imageUri);
				}
				
				dialog.photoAdapter.notifyDataSetChanged();
			}
		}
	}
}
