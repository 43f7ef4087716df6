/*
 * Lets the user pick a destination in the app's folder tree for a file chosen elsewhere, whose
 * path arrives in the intent extras under "path". Browsing starts at /root. Tapping a folder loads
 * its subfolders from the FileManager into the shared folders list and refreshes the adapter,
 * while back or cancel climbs one level and finishes at /root. startFileCopy builds the FileData
 * record for the import and runs a FileCopyTask behind a progress dialog.
 */
package com.pelnobex.campusm.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImportFileViewController extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * The folder whose subfolders are listed. It begins at /root and gains one path segment for
	 * each level entered.
	 */
	String currentPath = "/root";
	
	public static final String FILE_PATH_KEY = "path";
	
	private TextView emptyView;
	private TextView pathView;
	
	
	ImportFileListAdapter adapter;
	
	/**
	 * Also the adapter's backing list; every navigation clears it and refills it in place.
	 */
	ArrayList folders = new ArrayList();
	
	/**
	 * Absolute path of the file to import, read in onCreate.
	 */
	String sourcePath = "";
	/**
	 * Call this after any change to currentPath or folders so the path label and the empty message
	 * stay in step.
	 */
	final void updateEmptyState(){
		
		pathView.setText(currentPath);
		if(folders.size()==0){
			
			emptyView.setVisibility(TextView.VISIBLE);
		}else{
			
			emptyView.setVisibility(TextView.GONE);
		}
	}

	AlertDialog dialog;
	/**
	 * Any dialog held in the field is dismissed first. runOnUiThread builds the message dialog on
	 * the UI thread, so this method can be called from a worker thread.
	 */
	public void displayErrorDialogWithMessage(String title,final String msg){
		
		if(dialog != null){
			
			dialog.dismiss();
			dialog = null;
		}
		
		runOnUiThread(new MessageDialogRunnable(this,msg,title,1));

	}
	@Override
	public void onBackPressed() {
		
		if(currentPath.equalsIgnoreCase("/root")){
			
			finish();
		}else{
			
			folders.clear();
			cmApp app = (cmApp)getApplication();
			
			// Drops the last segment: "/root/Docs/Week1" becomes "/root/Docs".
			int last_path_index = currentPath.lastIndexOf("/");  
			currentPath = currentPath.substring(0, last_path_index);
			FileManager fm = app.getFileManager();
			// A null result is treated as a folder with no subfolders.
			ArrayList<FolderData> subFolders = fm.getAllFolderByPath(currentPath,null);
			
			if(subFolders!=null)
				for(FolderData f : subFolders){
					
					folders.add(f);
				}
			adapter.notifyDataSetChanged();
			updateEmptyState();
			
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras holding the source path.
		sourcePath = getIntent().getExtras().getString(FILE_PATH_KEY);
		setContentView(R.layout.activity_file_list);
		
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom_view_done);
		
		TextView titleText = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.tvGenericSelect);
		titleText.setText(DataHelper.getDatabaseString(getString(R.string.lp_select)));
		
		getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).setOnClickListener(new ImportButtonClickListener(this));
		
		emptyView = (TextView)findViewById(R.id.emptyResult);
		pathView = (TextView)findViewById(R.id.tvFilePath);
		
		ListView list = (ListView)findViewById(R.id.list);
		cmApp app = (cmApp)getApplication();
		
		FileManager fm = app.getFileManager();
		ArrayList<FolderData> subFolders = fm.getAllFolderByPath(currentPath,null);
		
		if(subFolders!=null)
			for(FolderData f : subFolders){
				
				folders.add(f);
			}
		
		// This runs before the adapter exists; it uses only the two text views, not the adapter.
		updateEmptyState();
		
		adapter = new ImportFileListAdapter(this,-1,folders);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(this);
		
		this.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_selectDestination)));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.file_import, menu);
		return true;
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// The clicked folder is read before folders is cleared, because position indexes the
		// current list.
		FolderData clickedFolder = (FolderData)folders.get(position);
		
		cmApp app = (cmApp)getApplication();
		FileManager fm = app.getFileManager();
		ArrayList<FolderData> subFolders = fm.getAllFolderByPath(clickedFolder.getPath(),null);
		
		folders.clear();
		
		
		if(subFolders!=null)
			for(FolderData f : subFolders){
				
				folders.add(f);
			}
		
		// The folder's stored path becomes currentPath, and onBackPressed later strips it at its
		// last slash.
		currentPath = clickedFolder.getPath();
		adapter.notifyDataSetChanged();
		updateEmptyState();
		
	}
	/**
	 * Builds the FileData for the copy. It gets a cache file named campusm_file_<current
	 * millis>.<ext> under cmImageCacheDir, the path currentPath/name in the folder tree, the
	 * source file's size, and the current time as its modify time. The method then shows a
	 * progress dialog running from 0 to 100 and passes the record to a FileCopyTask created with
	 * the controller.
	 */
	static void startFileCopy(ImportFileViewController controller){

		FileData fd = new FileData();
		
		File src = new File(controller.sourcePath);
		String sourceFileName = src.getName();
		
		// Example: "report.pdf" gives last_point 7 and ext "pdf"; "notes." gives last_point 6,
		// which equals the length, so ext stays empty.
		int last_point = sourceFileName.lastIndexOf('.')+1;
		String ext = "";
		if(last_point>=sourceFileName.length())
			ext = "";
		
		else
			ext = sourceFileName.substring(last_point);
		
		// The directory is created if absent, so the copy has somewhere to write.
		File cahcePath = Utils.GetFileCacheDir(controller.getApplicationContext(), "cmImageCacheDir");
		if(!cahcePath.exists())
			cahcePath.mkdirs();
		
		StringBuilder sb = new StringBuilder(cahcePath.getAbsolutePath());
		sb.append("/campusm_file_").append(System.currentTimeMillis()).append(".").append(ext);
		
		fd.setCachePath(sb.toString());
		fd.setFileIcon(ext);
		fd.setFileMadifyTime(System.currentTimeMillis());
		fd.setFileName(src.getName());
		fd.setFileSize(src.length());
		fd.setPath(controller.currentPath+"/"+src.getName());
		fd.setPermission(1);
		
		controller.progressDialog = new ProgressDialog(controller);
		controller.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		controller.progressDialog.setMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_Copying)));
		controller.progressDialog.setMax(100);
		controller.progressDialog.setProgress(0);
		controller.progressDialog.show();
		
		FileCopyTask task = new FileCopyTask(controller);
		task.execute(fd);
	}
	ProgressDialog progressDialog = null;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		
		// Cancel behaves like back: it goes up one level, or finishes the activity at /root.
		case R.id.action_cancel:{
			
			onBackPressed();
			
			break;
		}
		
		case R.id.action_newfolder:{
			
			cmApp app = (cmApp)getApplication();
					
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		    // The dialog is created from the builder first and then configured directly, so its
		    // window already exists when setSoftInputMode is called.
		    AlertDialog dialog = alert_box.create();
		    
		    dialog.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_input_new_folder_name)));
		    
		    EditText editText = new EditText(this);
		    editText.requestFocus();
		    editText.setHint(DataHelper.getDatabaseString(getString(R.string.lp_new_folder_name)));
		    
		    
		    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    dialog.setView(editText);
			// The listener receives the EditText so it can read the typed name when Create is
			// pressed. The trailing 1 and 7 are passed on to the listener classes.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(getString(R.string.lp_create)), new FolderActionDialogListener(this, app, editText, 1));
		    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(getString(R.string.lp_Cancel)), new FileChoiceDialogListener( this, 7 ));
		    dialog.show();
			
			break;
		}
		}
		
		return true;
	}

	
	
	
}
