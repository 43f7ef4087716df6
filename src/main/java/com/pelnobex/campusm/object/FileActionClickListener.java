package com.pelnobex.campusm.object;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelnobex.campusm.filemanager.FileData;

/**
 * Click listener that either opens a downloaded file with its viewer or opens a store url
 *
 */
final class FileActionClickListener implements DialogInterface.OnClickListener {
    /**
     * class constructor
     *
     * @param owner context used to open the url
     * @param url the store url to open
     */
    public FileActionClickListener(Context owner, String url) {
		// Mode 1 pairs a Context with a store url string.
		this.mode = 1;
		this.data = url;
		this.owner = owner;
	}

    /**
     * class constructor
     *
     * @param broker class that created this event
     * @param item the fileData object to be viewed
     */
    public FileActionClickListener(ActionBroker broker, FileData item) {
        // Mode 0 pairs an ActionBroker with a FileData item.
        this.mode = 0;
        this.owner = broker;
        this.data = item;
    }

    public final int mode;


	/**
	 * The runtime types of owner and data depend on mode, and onClick casts them to match.
	 */
	final Object owner,data;

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
        switch(mode){
            case 0: {
                // dismiss the dialog if we can
                try {
                    ((ActionBroker) owner).errorDialog.dismiss();
                } catch (Exception e) {
                }
                // open the file
                ((ActionBroker) owner).openFileWithViewer(((FileData) data).getCachePath());
            }
            break;
            // Any mode other than 0 is handled as a store url.
            default:{
                // open the store url
                Intent android_market = new Intent(Intent.ACTION_VIEW, Uri.parse((String)data));
                ((Context)owner).startActivity(android_market);
            }break;
        }
    }//end+ onClick
}
