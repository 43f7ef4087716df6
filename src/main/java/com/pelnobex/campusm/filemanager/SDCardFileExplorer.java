/*
 * Browses the device's external storage so the user can choose a file to import, starting at the
 * path given in the intent extras or else at the storage root. Each level is listed with
 * File.listFiles into the files list that the adapter shares. Tapping a directory descends into
 * it, and tapping a file starts ImportFileViewController with the file's absolute path. Back or
 * the home button climbs one level until the root, where the activity finishes.
 */
package com.pelnobex.campusm.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.io.File;
import java.util.ArrayList;

public class SDCardFileExplorer extends AppCompatActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Read once, when the class loads; onBackPressed compares the current path with it ignoring
	 * case.
	 */
	private final static String rootPath = Environment.getExternalStorageDirectory().getPath();
	
	private String currentPath = null;
	
	TextView emptyView;
	TextView pathView;
	
	private ArrayList files = new ArrayList();
	
	private SDCardFileListAdapter adapter;
	
	private void updateViewState(){
		
		if(files.size()==0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
		
		pathView.setText(currentPath);
	}
	
	@Override
	public void onBackPressed() {
		// Example: from rootPath + "/Download", one back returns to rootPath and a second back
		// finishes the activity.
		if(currentPath.equalsIgnoreCase(rootPath)){
			
			finish();
		}else{
			
			int last_path = currentPath.lastIndexOf("/");
			currentPath = currentPath.substring(0,last_path);
			
			File f = new File(currentPath);
			// The list is refilled before notifyDataSetChanged so the adapter sees the new
			// entries.
			reflashFileOnFileArray(f.listFiles());
			this.adapter.notifyDataSetChanged();
			
			updateViewState();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if(i.getExtras()!=null)
			currentPath = getIntent().getExtras().getString("path");
		else{
			
			currentPath = rootPath;
		}
		setContentView(R.layout.activity_file_list);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		ab.setHomeAsUpIndicator(R.drawable.icon_home);
		
		emptyView = (TextView)findViewById(R.id.emptyResult);
		pathView = (TextView)findViewById(R.id.tvFilePath);
		
		ListView list = (ListView)findViewById(R.id.list);
		
		File f = new File(currentPath);
		reflashFileOnFileArray(f.listFiles());
		
		adapter = new SDCardFileListAdapter(this,-1,files);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(this);
		this.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_selectFileToImport)));
		updateViewState();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		
		File tmp = (File)files.get(position);
		
		// This is checked separately from isFile, so an entry that is neither, such as one removed
		// since it was listed, does nothing.
		if(tmp.isDirectory()){
			
			currentPath = tmp.getAbsolutePath();
			File f = new File(tmp.getAbsolutePath());
			reflashFileOnFileArray(f.listFiles());
			this.adapter.notifyDataSetChanged();
			
			updateViewState();
			
		}
		if(tmp.isFile()){
			
			Intent intent = new Intent(this,ImportFileViewController.class);
			
			intent.putExtra(ImportFileViewController.FILE_PATH_KEY, tmp.getAbsolutePath());
			// This activity stays on the stack, so returning from the import screen shows the same
			// folder.
			this.startActivity(intent);
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		
		
		case android.R.id.home:{
			
			onBackPressed();
			
			break;
		}
		}
		return true;
	}
	/**
	 * Clears the list and refills it in place, so the reference the adapter holds stays valid. A
	 * null array, which listFiles returns for a path it cannot list, leaves the list empty.
	 * Entries named cmCacheFileDir, in any letter case, are left out.
	 */
	public void reflashFileOnFileArray(File[] list){
		
		files.clear();
		
		if(list!=null)
			for(File f : list){  
				
				if(!f.getName().equalsIgnoreCase("cmCacheFileDir"))
					files.add(f);
				
			}
		
	}
	
}
