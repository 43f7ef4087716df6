/*
 * Shows the folders and files that the app's file manager holds under one path, or the results of
 * a name search under that path when the activity is started with ACTION_SEARCH. Both come from
 * application.getFileManager(), with folders placed before files in the items list that backs the
 * list adapter. A tap opens a folder in a new instance of this activity, or opens a file's cached
 * copy in another app. A long press opens an options dialog: the row the user checks is stored in
 * selectedOption, and OK then acts on it according to menuType and the selected file or folder.
 * The static helpers take the activity as a parameter so that code outside the instance can
 * reload, sort or update the list.
 */
package com.pelnobex.campusm.filemanager;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FileViewController extends AppCompatActivity implements DialogInterface.OnClickListener, OnItemClickListener, OnItemLongClickListener {
	ListView listView;
	Handler handler;
	FileViewListAdapter adapter;
	/**
	 * Raw list of FolderData and FileData objects, with folders first. The current adapter wraps
	 * this same list object, so later changes are made in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList items = null;
	//default configuration for the root directory
	
	String currentPath = "/root";
	
	/**
	 * Taken from getApplication() in onCreate. It gives access to the file manager and to stored
	 * service credentials.
	 */
	cmApp application;
	TextView pathView;
	
	private int menuType = -1;
	/**
	 * Index of the row checked in the open options dialog, or -1 when none is checked. It is set
	 * in onClick and reset on Cancel and on each long press.
	 */
	private int selectedOption = -1;
	//possible values for menu type are 
	//	-1 : no dialog is selected
	//	0 : showing dialog for a folder
	//	1 : showing dialog for file with readonly permission
	//	2 : showing dialog for file with read/write permission
	int sortOption = -1;
	int lastSortOption = -1;
	/**
	 * Set by a long press and read later by the share, rename and delete steps. The rename helpers
	 * set these back to null.
	 */
	FileData selectedFile = null;
	FolderData selectedFolder = null;
	
	/**
	 * The most recent search task. startLoading flags it as interrupted before a new search
	 * starts.
	 */
	private FileSearchTask loadTask;
	AlertDialog errorDialog;
	TextView emptyView;
	private boolean isSearchMode = false;
	/**
	 * Adapter over searchResults. It is built in onCreate but not attached to the list here.
	 */
	FileViewListAdapter localAdapter;
	/**
	 * While the search action view is expanded, taps and long presses read their item from this
	 * list instead of items.
	 */
	ArrayList searchResults = new ArrayList();
	
	private MenuItem searchMenuItem;

	/**
	 * Picks one of two ways to fill items. The search branch runs a query scoped to a path. The
	 * browse branch lists the path given in the extras, or "/root" when none is given. In both
	 * branches the adapter and the click listeners are set up last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (cmApp) this.getApplication();
		
		this.setContentView(R.layout.activity_file_list);
		this.listView = (ListView) this.findViewById(R.id.list);
		handler = new Handler();
		localAdapter = new FileViewListAdapter(application, -1, this, searchResults);
		
		ActionBarIconUtilKt.setActionBarIcon(FileViewController.this, getSupportActionBar());
		
		emptyView = (TextView) this.findViewById(R.id.emptyResult);
		pathView = (TextView) this.findViewById(R.id.tvFilePath);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);
	
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        
	        this.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_search_result)));
	        Bundle appDataBundle = getIntent().getBundleExtra(SearchManager.APP_DATA);
	        
	        // The scope path comes from the app-data bundle that onSearchRequested attaches. A
	        // search started in some other way has no such bundle.
	        currentPath = appDataBundle.getString("path");
	        
			// A null result from either query is skipped, so items is never null after this block.
			ArrayList<FileData> files = application.getFileManager().searchFileByCondition(query, currentPath);
			ArrayList<FolderData> folders = application.getFileManager().searchFolderByCondition(query, currentPath);
	        
	        items = new ArrayList();
	        if (folders != null)
	        	items.addAll(folders);
	        if (files != null)
	        	items.addAll(files);
	        this.bindAdapter();
			listView.setOnItemClickListener(FileViewController.this);
			listView.setOnItemLongClickListener(FileViewController.this);
			
			TextView tv = (TextView) findViewById(R.id.emptyResult);
			tv.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_no_results_found)));
			if (items == null || items.size() == 0) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
			// Read by onCreateOptionsMenu to hide the import action in search results.
			isSearchMode = true;
	    } else {
	    	if (this.getIntent().getExtras() != null) {
				// Each extra is optional. Path keeps "/root" and the title falls back to
				// defaultTitle when the extra is missing.
				currentPath = this.getIntent().getExtras().getString("path") == null?currentPath:this.getIntent().getExtras().getString("path");
				
				
				String title = this.getIntent().getExtras().getString("title") == null?defaultTitle:this.getIntent().getExtras().getString("title");
				getSupportActionBar().setTitle(title);
			} else {
				getSupportActionBar().setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_my_local_files)));
			}
			pathView.setText(currentPath);
			
			ArrayList<FileData> files = application.getFileManager().getAllFileDataByPath(currentPath, null);
			ArrayList<FolderData> folders = application.getFileManager().getAllFolderByPath(currentPath ,null);
			
			items = new ArrayList();
			if (folders != null)
				items.addAll(folders);
			if (files != null)
				items.addAll(files);
			
			if (items.size() == 0)
				emptyView.setVisibility(View.VISIBLE);
			else
				emptyView.setVisibility(View.GONE);
			
			this.bindAdapter();
			listView.setOnItemClickListener(FileViewController.this);
			listView.setOnItemLongClickListener(FileViewController.this);
	    }
	}
	
	/**
	 * The search item's action view is a SearchView. Expanding it and typing in it are handled by
	 * listener objects that are given this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.file_basic, menu);
		if (isSearchMode) {
			menu.findItem(R.id.action_import).setVisible(false);
		}
		//search view
		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		
		searchView.setQueryHint(DataHelper.getDatabaseString(this.getString(R.string.lp_file_search_hint)));
		
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new FileSearchExpandListener(FileViewController.this));
		searchView.setOnQueryTextListener( new FileSearchQueryListener(FileViewController.this) );
		
		return true;
	}
	
	private AlertDialog optionsDialog;
	/**
	 * These labels are passed through DataHelper.getDatabaseString once, when the class is
	 * initialised. The index of each menu entry is the selectedOption value that onClick switches
	 * on. Folder: 0 Delete, 1 Rename. Read-only file: 0 Attach, 1 Delete. Read/write file: 0
	 * Attach, 1 Delete, 2 Rename, 3 Upload.
	 */
	private static final String defaultTitle = DataHelper.getDatabaseString("My Local Files");
	private static String[] folderMenuItems = {
		DataHelper.getDatabaseString("Delete"),
		DataHelper.getDatabaseString("Rename")
	};
	private static String[] readOnlyFileMenuItems = {
		DataHelper.getDatabaseString("Attach to Email"),
		DataHelper.getDatabaseString("Delete")
	};
	private static String[] fileMenuItems = {
		DataHelper.getDatabaseString("Attach to Email"),
		DataHelper.getDatabaseString("Delete"),
		DataHelper.getDatabaseString("Rename"),
		DataHelper.getDatabaseString("Upload")	
	};
	/**
	 * The checked row in the sort dialog is sortOption, an index into this array. At -1 no row is
	 * checked.
	 */
	private static String[] sortOptions = {
		DataHelper.getDatabaseString("A-Z"),
		DataHelper.getDatabaseString("Z-A"),
		DataHelper.getDatabaseString("Earliset first"),
		DataHelper.getDatabaseString("Latest first")
	};
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Puts the current path into the search app data, so the ACTION_SEARCH launch can read it back
	 * under the key "path" in onCreate.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putString("path", currentPath);
		startSearch(null, false, appData, false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		case R.id.action_import :	//import file from sd card
			Intent intent = new Intent(FileViewController.this, SDCardFileExplorer.class);
			startActivity(intent);
			break;
		case R.id.action_sort:	//sort by date or alphabets
			// Any open sort dialog is dismissed before a new one replaces it. The row, OK and
			// Cancel listeners are told apart by codes 0, 1 and 2.
			if (sortDialog != null) {
				sortDialog.dismiss();
				sortDialog = null;
			}
			sortDialog = new AlertDialog.Builder(FileViewController.this)
			.setSingleChoiceItems(sortOptions, sortOption, new FileChoiceDialogListener(FileViewController.this, 0))
			.create();
			
			sortDialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_OK)) , new FileChoiceDialogListener(FileViewController.this, 1));
			sortDialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_Cancel)), new FileChoiceDialogListener(FileViewController.this, 2));
			sortDialog.show();
			break;
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return true;
	}

	AlertDialog sortDialog;
	private SearchView searchView;
	
	/**
	 * Handles the options dialog. DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE are negative
	 * constants, so a value of 0 or more is a checked row index. For example, on a read/write
	 * file, checking "Rename" stores 2; OK then finds menuType 2 and selectedOption 2 and calls
	 * showRenameDialog(false).
	 */
	@Override
	public void onClick(DialogInterface dialogW, int direction) {
		FolderData folder;
		if (direction >= 0) {
			this.selectedOption = direction;
		} else if (direction == DialogInterface.BUTTON_POSITIVE) {
			AlertDialog dialog = null;
			switch (menuType) {
			case 0:	//folder dialog
				folder = this.selectedFolder;
				switch(selectedOption) {
				case 0:		//delete perform
					cmApp application = (cmApp) this.getApplication();
					dialog = new AlertDialog.Builder(FileViewController.this).create();
					dialog.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_confirm)));
					dialog.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_doYouWantTo_DeleteItem)));
					// The confirm dialog hands YES to a folder action listener with the chosen
					// folder. NO goes to FileChoiceDialogListener, and a different code (3, 4 or
					// 5) marks which confirm dialog it came from.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_YES)) , new FolderActionDialogListener(FileViewController.this, application, folder, 0));
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_NO)), new FileChoiceDialogListener(FileViewController.this, 3));
					dialog.show();
					break;
				case 1:		//rename perform
					showRenameDialog(true);
					break;
				}
				break;
			case 1:	//file dialog with read only permission
				switch(selectedOption) {
				case 0:	//attach to email
					shareFileByEmail();
					break;
				case 1:	//delete perform
					cmApp application = (cmApp) this.getApplication();
					dialog = new AlertDialog.Builder(FileViewController.this).create();
					dialog.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_confirm)));
					dialog.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_doYouWantTo_DeleteItem)));
					// The last argument is 0 here and 1 in the read/write branch, so the delete
					// listener can tell which kind of file dialog started it.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_YES)) , new FileDeleteDialogListener(FileViewController.this, application, 0));
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_NO)), new FileChoiceDialogListener(FileViewController.this, 4));
					dialog.show();
					break;
				}
				break;
			case 2:	//file dialog with write permission
				switch(selectedOption) {
				case 0:	//attach to email
					shareFileByEmail();
					break;
				case 1:	//delete perform
					cmApp application = (cmApp) this.getApplication();
					dialog = new AlertDialog.Builder(FileViewController.this).create();
					dialog.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_confirm)));
					dialog.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_doYouWantTo_DeleteItem)));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_YES)) , new FileDeleteDialogListener(FileViewController.this, application, 1));
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_NO)), new FileChoiceDialogListener(FileViewController.this, 5));
					dialog.show();
					break;
				case 2:	//rename perform
					showRenameDialog(false);
					break;
				case 3:	//update file perform
					cmApp app = (cmApp) this.getApplication();
					// With no stored credentials for this service, the user is asked for a
					// password first. Otherwise the login task starts at once; doDialogReturn
					// starts the same task.
					if (app.getCredentialsForService("MOODLE2_LOGIN") == null) {
						app.createPasswordPromptForFileManager("MOODLE2_LOGIN", FileViewController.this);
					} else {
						new LoginTokenTask(this).execute();
					}
					break;
				}
				break;
			}
			// Closes the options dialog after the chosen action is started. menuType keeps its
			// value.
			optionsDialog.dismiss();
			optionsDialog = null;
		} else if (direction == DialogInterface.BUTTON_NEGATIVE) {
			menuType = -1;
			selectedOption = -1;
			optionsDialog.dismiss();
			optionsDialog = null;
		}
	}
	
	/**
	 * Returning true consumes the long press, so no tap is handled for it as well.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> list, View item,
			int position, long id) {
		// A dialog that is still open is closed first, so at most one options dialog exists at a
		// time.
		if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog = null;
			menuType = -1;
		}
		selectedOption = -1;
		// While the search view is expanded the list shows searchResults, as in onItemClick.
		Object selectedItem = MenuItemCompat.isActionViewExpanded(searchMenuItem) ? searchResults.get(position) : items.get(position);
		if (selectedItem instanceof FolderData) {
			selectedFolder = (FolderData) selectedItem;
			// Only folders for which isMoodel() is true get a menu. Files get one only for
			// permission 0 or 1, and any other value shows nothing.
			if (selectedFolder.isMoodel()) {
				optionsDialog = new AlertDialog.Builder(FileViewController.this)
				.setTitle(selectedFolder.getName())
				.setSingleChoiceItems(FileViewController.folderMenuItems, -1, FileViewController.this)
				.setPositiveButton("OK", FileViewController.this)
				.setNegativeButton("Cancel", FileViewController.this)
				.create();
				menuType = 0;
				optionsDialog.show();
			}
		} else if (selectedItem instanceof FileData) {
			selectedFile = (FileData) selectedItem;
			if (selectedFile.getPermission() == 0) {	//read only
				optionsDialog = new AlertDialog.Builder(FileViewController.this)
				.setTitle(selectedFile.getFileName())
				.setSingleChoiceItems(FileViewController.readOnlyFileMenuItems, -1, FileViewController.this)
				.setPositiveButton("OK", FileViewController.this)
				.setNegativeButton("Cancel", FileViewController.this)
				.create();
				menuType = 1;
				optionsDialog.show();
			} else if (selectedFile.getPermission() == 1) {	//read/write
				optionsDialog = new AlertDialog.Builder(FileViewController.this)
				.setSingleChoiceItems(FileViewController.fileMenuItems, -1, FileViewController.this)
				.setPositiveButton("OK", FileViewController.this)
				.setNegativeButton("Cancel", FileViewController.this)
				.create();
				menuType = 2;
				optionsDialog.show();
			}
		}
		return true;
	}

	/**
	 * The list source must match what is on screen: searchResults while the search view is
	 * expanded, items otherwise.
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View item, int position,
			long id) {
		Object selectedItem;
		
		if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
			selectedItem = searchResults.get(position);
		} else {
			selectedItem = this.items.get(position);
		}
		
		if (selectedItem instanceof FolderData) {
			FolderData selectedFolder = (FolderData) selectedItem;

			// Each folder opens as a new instance of this activity, which lists its path and uses
			// its name as the title.
			Intent intent = new Intent(FileViewController.this, FileViewController.class);
			intent.putExtra("path", selectedFolder.getPath());
			intent.putExtra("title", selectedFolder.getName());
			this.startActivity(intent);
		} else if (selectedItem instanceof FileData) {
			FileData selectedFile = (FileData) selectedItem;
			String downloadPath = selectedFile.getCachePath();
			File file = new File(downloadPath);
			if (file.exists()) {
				// The extension is the text after the last '.', for example "Notes.PDF" gives
				// "PDF", and it is looked up in lower case. With no '.', lastIndexOf returns -1
				// and the whole path is used.
				String fileExtension = downloadPath.substring(downloadPath.lastIndexOf('.')+1, downloadPath.length());

				// getUriForFile throws IllegalArgumentException if no FileProvider with this
				// authority covers the file's directory.
				Uri uri = FileProvider.getUriForFile(FileViewController.this, getApplicationContext().getPackageName() + ".provider", file);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A known extension maps through FileManager.MIME_TABELE. Otherwise the type is
				// built as "application/" plus the extension, so "data.xyz" becomes
				// "application/xyz".
				String fileType = FileManager.MIME_TABELE.get(fileExtension.toLowerCase(Locale.UK));
				if (fileType != null) {
					intent.setDataAndType(uri, fileType);
				} else {
					intent.setDataAndType(uri, "application/" + fileExtension.toLowerCase(Locale.UK));
				}
				// The read grant lets the receiving app open the content URI. When no installed
				// app handles the type, an error dialog is shown instead.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					displayErrorDialogWithMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_Error)), DataHelper.getDatabaseString(this.getString(R.string.lp_cannot_find_app_to_open_file_type)));
				} 
			} else {
				displayErrorDialogWithMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_Error)), DataHelper.getDatabaseString(this.getString(R.string.lp_cannot_find_download_file)));
			}
		}
	}
	
	/**
	 * Builds a new adapter around the current items object. It must be called again whenever items
	 * is replaced, not just changed.
	 */
	final void bindAdapter() {
		adapter = new FileViewListAdapter(FileViewController.this, -1, FileViewController.this, items);
		listView.setAdapter(adapter);
		pathView.setText(currentPath);
	}
	/**
	 * Copies the cached file into the app's cache directory under its display name, then shares
	 * that copy, so the attachment carries the file's name.
	 */
	private void shareFileByEmail() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/Message");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
	
		File input = new File(selectedFile.getCachePath());
	
		File output = new File(getCacheDir().getAbsolutePath() + "/" + selectedFile.getFileName());
	
		try {
			InputStream in = new FileInputStream(input);
			OutputStream out = new FileOutputStream(output);
	
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file. Each pass writes only the len bytes actually read
			// into the 1024-byte buffer.
			while ((len = in.read(buf)) != -1) {
			    out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (final FileNotFoundException e) {
			// Copy failures are only printed, and the share intent is still built afterwards.
			e.printStackTrace();

		} catch (final IOException e) {
			e.printStackTrace();

		}
	
		Uri uri = FileProvider.getUriForFile(FileViewController.this, getApplicationContext().getPackageName() + ".provider", output);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	
	/**
	 * Needs selectedFolder or selectedFile to have been set by a long press, because the field is
	 * prefilled with that item's current name.
	 */
	private void showRenameDialog(final boolean isFolder) {
		final cmApp application = (cmApp) this.getApplication();
		AlertDialog renameDialog = new AlertDialog.Builder(FileViewController.this).create();
		renameDialog.setTitle(isFolder?DataHelper.getDatabaseString(this.getString(R.string.lp_renameFolder)):DataHelper.getDatabaseString(this.getString(R.string.lp_rename_File)));
		
		final EditText inputField = new EditText(FileViewController.this);
		inputField.requestFocus();
		inputField.setText(isFolder?selectedFolder.getName():selectedFile.getFileName());
		// Asks for the keyboard to be shown as soon as the dialog opens.
		renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		renameDialog.setView(inputField);
		
		// The rename listener receives the input field and reads the new name from it. Cancel uses
		// choice code 6.
		renameDialog.setButton(DialogInterface.BUTTON_POSITIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_rename)), new FileRenameDialogListener(FileViewController.this, isFolder, application, inputField));
		renameDialog.setButton(DialogInterface.BUTTON_NEGATIVE, DataHelper.getDatabaseString(this.getString(R.string.lp_Cancel)), new FileChoiceDialogListener(FileViewController.this, 6));
		
		renameDialog.show();
	}

	public static final int defaultMode = 0;
	/**
	 * Shows the empty-result label exactly when items has no entries.
	 */
	static void updateEmptyView(FileViewController instance) {
		//update empty view
		if (instance.items.size() == 0) {
			instance.emptyView.setVisibility(View.VISIBLE);
		} else {
			instance.emptyView.setVisibility(View.GONE);
		}
	}
	static void onFolderRenamed(FileViewController instance) {
		instance.selectedFolder = null;
	}

	static void onFileRenamed(FileViewController instance) {
		instance.selectedFile = null;
	}

	/**
	 * Queries the current path again and refills the same items list, folders first. It leaves the
	 * empty label alone; updateEmptyView does that.
	 */
	static void reloadItems(FileViewController instance) {
		cmApp application = (cmApp) instance.getApplication();
		ArrayList<FileData> files = application.getFileManager().getAllFileDataByPath(instance.currentPath, null);
		ArrayList<FolderData> folders = application.getFileManager().getAllFolderByPath(instance.currentPath, null);
		instance.items.clear();
		if (folders != null)
			instance.items.addAll(folders);
		if (files != null)
			instance.items.addAll(files);
		instance.adapter.notifyDataSetChanged();
	}
	/**
	 * The previous task is flagged before the empty-query check, so clearing the query stops a
	 * running search without starting a new one.
	 */
	static void startLoading(FileViewController instance, String query) {
		if (instance.loadTask != null) {
			instance.loadTask.interruptHandler.interrupted = true;
		}
		if (query.equals(""))
			return;
		
		instance.loadTask = new FileSearchTask(instance);
		instance.loadTask.execute(query);
		return;
	}
	static void sortItems(FileViewController instance) {
		// Sorts items in place with a comparator built from this instance, then redraws the list.
		Collections.sort(instance.items, new FileSortComparator(instance));
		instance.adapter.notifyDataSetChanged();
	}

	/**
	 * Display an alert dialog with some message
	 */
	public void displayErrorDialogWithMessage(String title, String message) {
		if(this.errorDialog != null) {
			this.errorDialog.dismiss();
			this.errorDialog = null;
		}
		runOnUiThread(new MessageDialogRunnable(this, message, title, 0));
	}
	
	public void doDialogReturn(){
		new LoginTokenTask(this).execute();
	}

	/**
	 * Performs blocking network I/O, and Android forbids that on the main thread. It returns null
	 * on any IOException or encoding failure.
	 */
	public String getResponseStreamFromUrl(String uRL, String body) {
		try {
			// the form body is posted before the response is read
			URLConnection connection = HttpClientGenerator.getHttpURLConnection(uRL, "POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader( new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			// readLine strips line breaks, so a response "a\nb" is returned as "ab".
			while((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			return stringBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
