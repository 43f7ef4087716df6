/*
 * Lets the user share the app or a screenshot of the current screen. The package-private fields
 * shareType, messageType and valueType select the text that shareMessage and shareScreenshot look
 * up in the app's valid-values table. Both methods start a chooser for an ACTION_SEND intent and
 * then post a runnable to handler that dismisses the dialog. The ARG_SKIPTO argument skips
 * straight to the message-type buttons.
 */
package com.pelnobex.campusm.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialog extends DialogFragment {
	
	/**
	 * Optional int argument holding ARG_SKIPTO_SCREEN or ARG_SKIPTO_APP; when it is absent, -1 is
	 * read and the first step stays visible.
	 */
	public static final String ARG_SKIPTO = "skipToAction";
	
	public static final int ARG_SKIPTO_SCREEN = 0;
	public static final int ARG_SKIPTO_APP = 1;

	public static final int TYPE_APP = 0;
	public static final int TYPE_SCREEN = 1;
	
	public static final int MESSAGE_SOCIAL = 0;
	public static final int MESSAGE_EMAIL = 1;

	private cmApp app;
	private View rootView;
	private Button shareScreenButton;
	private Button shareAppButton;
	private Button messageEmailButton;
	private Button messageSocialButton;
	
	private Handler handler;
	
	int messageType = MESSAGE_SOCIAL;
	int shareType = TYPE_APP;
	/**
	 * Type key passed to getValidValueByType; it stays empty until set.
	 */
	String valueType = "";
	
	static void shareMessage(ShareDialog dialog) {
		String message = "";
		String subject = "";
		String mimeType = "text/plain";
		
		ArrayList<HashMap<String, String>> options = dialog.app.dh.getValidValueByType(dialog.valueType);
			// TYPE_SCREEN sends an email-typed intent with the subject from EM_APP_SUBJECT and the
			// body from EM_APP_BODY with its HTML stripped; other types send the first row's
			// content as plain text with an empty subject.
			if(dialog.shareType == TYPE_SCREEN) {
				mimeType = "message/rfc822";
				for(int i = 0; i < options.size(); i++) {
					HashMap<String, String> row = options.get(i);
					if(row.get("valuecode").equals("EM_APP_SUBJECT")) {
						subject = row.get("content");
					}
					if(row.get("valuecode").equals("EM_APP_BODY")) {
						message = Html.fromHtml(row.get("content")).toString();
					}
				}
				
			} else {
				// Needs at least one row; an empty result throws IndexOutOfBoundsException.
				message = options.get(0).get("content");
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			sendIntent.setType(mimeType);
			dialog.startActivity(Intent.createChooser(sendIntent, DataHelper.getDatabaseString((dialog.getString(R.string.lp_share)))));
			dialog.handler.post(new DismissDialogRunnable(dialog, 1));
	}
	
	static void shareScreenshot(ShareDialog dialog) {
		// With no activity or no root bitmap, the method returns without sharing and without
		// posting a dismiss.
		if(dialog.getActivity() == null) {
			Dbg.w("ShareDialog","activity is null. cannot share screenshot");
		} else if(((FragmentHolder)dialog.getActivity()).getRootViewBitmap() != null) {
			
			try{
			ArrayList<HashMap<String, String>> options = dialog.app.dh.getValidValueByType(dialog.valueType);
			String subject = "";
			String message = "";
			
			// The body is kept as HTML here and is converted only when it is put on the intent.
			if(dialog.shareType == TYPE_SCREEN) {
				for(int i = 0; i < options.size(); i++) {
					HashMap<String, String> row = options.get(i);
					if(row.get("valuecode").equals("EM_PAGE_SUBJECT")) {
						subject = row.get("content");
					}
					if(row.get("valuecode").equals("EM_PAGE_BODY")) {
						message = row.get("content");
					}
				}
			} else {
				message = options.get(0).get("content");
			}
			
			Bitmap b = ((FragmentHolder)dialog.getActivity()).getRootViewBitmap();
			File path = Utils.GetFileCacheDir(dialog.getContext(), "cmImageCacheDir");
			// The name is fixed per app name, so each share overwrites the same cache file.
			String path_jpg = path.getAbsolutePath() + "/" + dialog.app.appName + "screen.jpg";
			FileOutputStream out = new FileOutputStream(path_jpg);
			b.compress(Bitmap.CompressFormat.JPEG,
					100, out);
			out.flush();
			out.close();
			
		     // The file's image is copied into the media store and its content URI is shared,
		     // which lets the cache file be deleted right after the chooser starts.
		     String imageUri = MediaStore.Images.Media.insertImage(dialog.getActivity().getContentResolver(), path_jpg, dialog.app.appName + "_screen_" + System.currentTimeMillis(), "Screenshot of the " + dialog.app.appName + " app.");
		     Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setDataAndTypeAndNormalize(Uri.parse(imageUri),"image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
			dialog.startActivity(Intent.createChooser(sharingIntent, DataHelper.getDatabaseString((dialog.getString(R.string.lp_share)))));
			boolean deleted = (new File(path_jpg)).delete();
			if(deleted){
				Dbg.d("SHARE", "Temporary file deleted.");
			} else {
				Dbg.d("SHARE", "Temporary file NOT deleted.");
			}
			} catch(Exception e) {
				Toast.makeText(dialog.getActivity(), "Could not share your screen.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} finally {
				dialog.handler.post(new DismissDialogRunnable(dialog, 0));
			}
		} 
	}
	
	final void showMessageTypeButtons() {
		// Hides the first step and shows the email and social choice.
		rootView.findViewById(R.id.llMessage).setVisibility(View.GONE);
		rootView.findViewById(R.id.llMessageType).setVisibility(View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.dialog_share, null);
		app = (cmApp)getActivity().getApplication();
		
		handler = new Handler();
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		shareScreenButton = (Button)rootView.findViewById(R.id.btnShareScreen);
		shareScreenButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_share_screen)));
		// The screen button has its own listener; the app button and the two message buttons share
		// ShareOptionClickListener with kinds 0, 1 and 2.
		shareScreenButton.setOnClickListener(new ShareClickListener(this));
		
		shareAppButton = (Button)rootView.findViewById(R.id.btnShareApp);
		shareAppButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_share_app)));
		shareAppButton.setOnClickListener(new ShareOptionClickListener(this, 0));

		messageEmailButton = (Button)rootView.findViewById(R.id.btnMessageEmail);
		messageEmailButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_via_mail)));
		messageEmailButton.setOnClickListener(new ShareOptionClickListener(this, 1));
		
		messageSocialButton = (Button)rootView.findViewById(R.id.btnMessageSocial);
		messageSocialButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_via_social_network)));
		messageSocialButton.setOnClickListener(new ShareOptionClickListener(this, 2));
		
		if(getArguments() != null) {
			int skipToAction = getArguments().getInt(ARG_SKIPTO, -1);
			// Skipping to the screen preselects email; skipping to the app preselects social.
			if(skipToAction == ARG_SKIPTO_SCREEN) {
				messageType = MESSAGE_EMAIL;
				showMessageTypeButtons();
			}
			if(skipToAction == ARG_SKIPTO_APP) {
				messageType = MESSAGE_SOCIAL;
				showMessageTypeButtons();
			}
		}
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Share with others");
		return rootView;
	}

}
