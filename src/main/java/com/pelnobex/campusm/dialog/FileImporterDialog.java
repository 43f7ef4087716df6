/*
 * Lets the user pick a destination folder for a file and copies the file into the app's file
 * manager. onCreateView reads the source path from the arguments. If a "destination" argument is
 * present, it starts the copy at once; it then lists the folders under currentPath, which starts
 * at "/root". Navigation state is currentPath plus the shared folders list that the adapter shows,
 * so the two must change together and the adapter must then be notified. startCopy builds a
 * FileData record and runs FileCopyTask while a progress dialog is shown.
 */
package com.pelnobex.campusm.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.filemanager.ImportFileListAdapter;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileImporterDialog extends DialogFragment {
	
	/**
	 * Argument key for the path of the file to import, read into sourcePath in onCreateView.
	 */
	public static final String FILE_PATH_KEY = "path";
	private Handler handler;
	/**
	 * Invoked from onDismiss after the fragment's own dismissal handling has run.
	 */
	public abstract static class OnDismissListener{
		public abstract void onDismiss();
	}
	private OnDismissListener dismissListener;
	
	/**
	 * Stored by setOnFileImportedListener in a package-private field, so other classes in this
	 * package can reach it.
	 */
	public abstract static class OnFileImportedListener{
		public abstract void onFileImported();
	}
	
	OnFileImportedListener fileImportedListener;
	cmApp app;
	private Button parentButton;
	private View rootView;
	private TextView emptyView;
	private TextView pathView;
	ImportFileListAdapter adapter;
	/**
	 * "/root" is the top level: the parent button is hidden there and back leaves the screen;
	 * deeper levels add "/"-separated segments.
	 */
	String currentPath = "/root";
	/**
	 * At most one progress dialog is kept, because startCopy dismisses any earlier one before
	 * creating a new one.
	 */
	ProgressDialog progressDialog=null;
	AlertDialog alertDialog;
	
	/**
	 * Raw list of FolderData shared with the adapter; it is changed in place, so the adapter sees
	 * changes after notifyDataSetChanged.
	 */
	ArrayList folders = new ArrayList();
	
	String sourcePath = "";
	
	@Override
	public String toString() {
		return "FILE_DROPPER";
	}

	public FileImporterDialog() {
		super();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		// Title removal must happen before the dialog's content view is set, which is why it is
		// done here rather than later.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Created on the thread running onCreateView, so posted runnables run on that thread after
		// the current work finishes.
		handler = new Handler();
		
		if(getArguments() != null) {
			sourcePath = getArguments().getString(FILE_PATH_KEY);

			//Destination given: copy the file straight away
			if(getArguments().containsKey("destination")) {
				// The copy starts before the view is built; the folder list below is still loaded
				// for this destination, and the feedback runnable (kind 2) runs after onCreateView
				// returns.
				currentPath = getArguments().getString("destination");
				startCopy();
				handler.post(new FeedbackResultRunnable(this, 2));
			} 
		}
	
		rootView = inflater.inflate(R.layout.activity_file_list, null);
		
		LinearLayout llDialogActionBar = (LinearLayout)rootView.findViewById(R.id.llDialogActionBar);
		llDialogActionBar.setVisibility(View.VISIBLE);
		Button btn = (Button)rootView.findViewById(R.id.btnCancel);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_accept);
		btn.setCompoundDrawables(drawable, null, null, null);
		btn.setText(getString(R.string.file_place));
		// btnCancel is reused as the "place" button; kind 1 selects its behaviour in
		// FileImporterClickListener.
		btn.setOnClickListener(new FileImporterClickListener(this, 1));
		
		TextView title = (TextView)rootView.findViewById(R.id.tvDialogTitle);
		title.setText(DataHelper.getDatabaseString(getString(R.string.lp_file_destination)));
	    app = (cmApp)getActivity().getApplication();
		
	    emptyView = (TextView)rootView.findViewById(R.id.emptyResult);
	    pathView =(TextView)rootView.findViewById(R.id.tvFilePath);
	    parentButton = (Button)rootView.findViewById(R.id.btnParentDirectory);
	    // Kind 0 of the same listener class serves the parent-directory button.
	    parentButton.setOnClickListener(new FileImporterClickListener(this, 0));
	    
		ListView lv = (ListView)rootView.findViewById(R.id.list);
		
		ArrayList searchFolders = app.getFileManager().getAllFolderByPath(currentPath, null);
		// A null result leaves folders empty, so the empty view will show.
		if(searchFolders!=null) {
			folders.addAll(searchFolders);
		}
		
		// Must follow loading folders, since the empty view's visibility is decided from
		// folders.size().
		refreshPathAndEmptyState();
		
		// The adapter holds the same folders list, so later clear and add calls change what it
		// shows.
		adapter = new ImportFileListAdapter(getActivity(), -1, folders);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new FolderItemClickListener(this));
		
		return rootView;
	}
	
	/**
	 * Needs sourcePath and currentPath set and the fragment attached, since getContext and
	 * getActivity are used.
	 */
	final void startCopy() {
		final FileData file = new FileData();
		
		//Save the file under a generated name in the cache
		File temp = new File(sourcePath);
		String cachePath = null;
		 
		String fileName = temp.getName();
		// Example: "notes.pdf" gives position 6 < 9, so extension is "pdf"; "README" has no dot,
		// so position is 0 and extension becomes "README"; "file." gives position equal to the
		// length, so extension is "".
		int position = fileName.lastIndexOf('.') + 1;
		String extension = "";
		if(position < fileName.length()) {
			extension = fileName.substring(position);
		}
		 
		File path = Utils.GetFileCacheDir(getContext(), "cmCacheFileDir");
		if(!path.exists()) {
			path.mkdirs();
		}
		
		// Example: ".../campusm_file_<millis>.pdf"; a name with no extension still gets a trailing
		// ".".
		cachePath = path.getAbsolutePath() + "/campusm_file_" +  System.currentTimeMillis() + "." + extension;
		 
		file.setCachePath(cachePath);
		file.setFileIcon(extension);
		file.setFileMadifyTime(System.currentTimeMillis());
		file.setFileName(temp.getName());
		file.setFileSize(temp.length());
		// Path inside the file manager, e.g. destination "/root/Docs" with "notes.pdf" gives
		// "/root/Docs/notes.pdf".
		file.setPath(currentPath + "/" + temp.getName());
		file.setPermission(1);

		if(progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_Copying)));
		// With a max of 100, progress values read as percentages.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
		
		// Runs asynchronously, so startCopy returns before the copy finishes.
		new FileCopyTask(this).execute(file);
		
	}
	
	final void refreshPathAndEmptyState() {
		pathView.setText(currentPath);
		if(folders.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	final void updateParentButtonVisibility() {
		if(currentPath.equals("/root")) {
			parentButton.setVisibility(View.GONE);
		} else {
			parentButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any earlier alert is dismissed first; the new one is posted, so handler must already exist,
	 * meaning onCreateView has run.
	 */
	public void displayErrorDialogWithMessage(String message, String title){
		if (alertDialog!=null){
			alertDialog.dismiss();
			alertDialog=null;
		}
		handler.post(new ImportAlertRunnable(this, title, message));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		 super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.file_import, menu);
		 
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onBackPressed() {
		if(currentPath.equalsIgnoreCase("/root")) {
			((FragmentHolder)getActivity()).onBackPressed();
		} else {
			folders.clear();
			int index = currentPath.lastIndexOf("/");
			// Moves up one level: "/root/Docs/Work" is cut at its last "/" to give "/root/Docs".
			currentPath = currentPath.substring(0, index);
			ArrayList searchFolders = app.getFileManager().getAllFolderByPath(currentPath, null);
			
			if(searchFolders!=null) {
				Iterator it = searchFolders.iterator();
				while(it.hasNext()) {
					FolderData data = (FolderData)it.next();
					folders.add(data);
				}
			}
			// folders was changed in place, so without this notify the list keeps showing the old
			// rows.
			adapter.notifyDataSetChanged();
			refreshPathAndEmptyState();
			updateParentButtonVisibility();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(dismissListener != null) {
			dismissListener.onDismiss();			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_newfolder:
			// This local shadows the alertDialog field, so displayErrorDialogWithMessage does not
			// dismiss this prompt.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_input_new_folder_name)));
			
			EditText editText = new EditText(getActivity());
			editText.requestFocus();
			editText.setHint(DataHelper.getDatabaseString(getString(R.string.lp_new_folder_name)));
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			
		    alertDialog.setView(editText);
			// The listener gets the EditText so it can read the typed name when Create is pressed.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, DataHelper.getDatabaseString(getString(R.string.lp_create)),new CreateFolderClickListener(this, editText));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, DataHelper.getDatabaseString(getString(R.string.lp_Cancel)) ,new DismissClickListener(this, 1));
			alertDialog.show();
			break;
		case R.id.action_cancel:
			// The cancel item moves up a level exactly like back.
			onBackPressed();
		}

		// Returns true for every item, including ids this switch does not handle.
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView does not set the parent button's visibility; it is first set here.
		updateParentButtonVisibility();

	}
	
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
	
	public void setOnFileImportedListener(OnFileImportedListener listener) {
		this.fileImportedListener = listener;
	}
	
}
