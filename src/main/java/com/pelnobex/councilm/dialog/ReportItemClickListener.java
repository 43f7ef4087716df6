/*
 * Opens the input dialog that matches the type of the tapped report item. It passes that dialog a
 * listener holding the item's position, and the listener writes the entered value back into the
 * report's items list.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.councilm.object.ReportItem;

import java.util.ArrayList;
import java.util.HashMap;

final class ReportItemClickListener implements AdapterView.OnItemClickListener {
	
	final ReportItDialog dialog;
	
	ReportItemClickListener(ReportItDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		
		// Check which type of item was clicked and show its relevant input method
		
		ReportItem item = (ReportItem) dialog.items.get(pos);
		
		// The types are checked with separate if blocks. An item of any other type does nothing.
		if(item.getType().equals("DESC")) {
			
			TextInputDialog textInput = new TextInputDialog();
			
			textInput.setOnTextSubmittedListener(new TextSubmitListener(this, pos));
			
			Bundle args = new Bundle();
			args.putString(TextInputDialog.ARG_TITLE_TEXT, item.getTitle());
			args.putString(TextInputDialog.ARG_TEXT_HINT, item.getTitle());
			
			textInput.setArguments(args);
			
			// Existing text is passed in so the input opens prefilled.
			if(item.getData() !=null) {
				args.putString(TextInputDialog.ARG_TEXT, (String) item.getData());
			}
			
			textInput.show(dialog.getChildFragmentManager(), "_TEXTINPUT");
		}
		
		if(item.getType().equals("PHOTO")) {
			
			PhotoInputDialog photoInput = new PhotoInputDialog();
			
			photoInput.setPhotoListener(new PhotosSelectedListener(this, pos));
			// This listener writes the photo's location into every ADDRESS item, not only the
			// tapped one.
			photoInput.setPostcodeListener(new ReportAddressListener(this));
			
			if(item.getData() != null) {
				// Photos picked earlier are handed back so the user can add to or remove from
				// them.
				photoInput.setPhotos((ArrayList) item.getData());
			}
			
			photoInput.show(dialog.getChildFragmentManager(), "_PHOTOINPUT");
		}
		
		if(item.getType().equals("ADDRESS")) {
			
			PostcodeDialog postcodeInput = new PostcodeDialog();
			
			Bundle args = new Bundle();
			args.putBoolean("_postcode", false);
			// Addresses are looked up with the profile group's address service, as the app's
			// address picker does.
			cmApp app = (cmApp) dialog.getActivity().getApplication();
			// If the profile group gives no auth info, the postcode dialog receives no service
			// arguments.
			HashMap authInfo = app.getAuthInfoFromProfileGroup(app.getProfileGroupByProfileID(app.profileId));
			if(authInfo != null) {
				args.putString(PostcodeDialog.ARG_SERVICE_URL, (String) authInfo.get("authEndpoint"));
				args.putString(PostcodeDialog.ARG_SERVICE_USER, (String) authInfo.get("authUsername"));
				args.putString(PostcodeDialog.ARG_SERVICE_PASS, (String) authInfo.get("authPassword"));
			}
			
			postcodeInput.setArguments(args);
			postcodeInput.setPostcodeSelectedListener(new ReportItemAddressListener(this, pos));
			
			postcodeInput.show(dialog.getChildFragmentManager(), "_POSTCODE");
		}
	}
}
