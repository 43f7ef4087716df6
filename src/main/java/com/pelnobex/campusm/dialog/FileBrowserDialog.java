/*
 * Dialog that lists a folder's contents under external storage and lets the user move up towards
 * that root. currentPath holds the folder shown. onCreateView and onBackPressed both refill the
 * files list from it through reflashFileOnFileArray, then refresh the empty view and path label,
 * while updateParentButton hides the parent button at the root. Button clicks go to
 * FileBrowserClickListener and list taps to FileBrowserItemClickListener.
 */
package com.pelnobex.campusm.dialog;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.filemanager.SDCardFileListAdapter;
import com.pelnobex.campusm.keele.R;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserDialog extends DialogFragment
{

	SDCardFileListAdapter fileListAdapter;
	String currentPath = null;
	ArrayList files = new ArrayList();
	TextView emptyView;
	TextView pathView;
	OnFileSelectedListener fileSelectedListener;

	/**
	 * Read once when the class loads; every root comparison and the path label use this exact
	 * string.
	 */
	private static final String rootPath = Environment.getExternalStorageDirectory().getPath();
	private Button parentButton;
	String selectedFilePath = null;
	private View rootView;

	final void updateParentButton()
	{
		// The comparison is case-sensitive, so the button is hidden only when currentPath equals
		// rootPath exactly.
		if(currentPath.equals(rootPath))
		{
			parentButton.setVisibility(View.GONE);
		}
		else
		{
			parentButton.setVisibility(View.VISIBLE);
		}
	}

	final void updatePathDisplay()
	{
		if(files.size() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}

		// Every occurrence of rootPath is replaced by the localized label, so rootPath + "/Music"
		// is shown as that label followed by "/Music".
		pathView.setText(currentPath.replace(rootPath, getString(R.string.file_your_files)));

	}

	public void onBackPressed()
	{
		if(currentPath.equalsIgnoreCase(rootPath))
		{
			//are at root so...			
			getActivity().onBackPressed();
			return;
		}
		// Drops the last segment, so rootPath + "/a/b" becomes rootPath + "/a"; the root check
		// above keeps this from climbing past rootPath.
		int index = currentPath.lastIndexOf("/");
		currentPath = currentPath.substring(0, index);
		File file = new File(currentPath);

		reflashFileOnFileArray(file.listFiles());
		// files is refilled in place, and the adapter is then told to redraw.
		fileListAdapter.notifyDataSetChanged();
		updatePathDisplay();

		updateParentButton();
	}

	// Callback for when a file has been selected
	public abstract static class OnFileSelectedListener
	{
		/**
		 * Takes no argument, so a receiver reads the chosen path through getSelectedFilePath.
		 */
		public abstract void onFileSelected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A "path" argument opens that folder; with no arguments or no such key, the view starts
		// at rootPath.
		if(getArguments() != null)
		{
			if(getArguments().containsKey("path"))
			{
				currentPath = getArguments().getString("path");
			}
			else
			{
				currentPath = rootPath;
			}
		}
		else
		{
			currentPath = rootPath;
		}

		rootView = inflater.inflate(com.pelnobex.campusm.keele.R.layout.activity_file_list, null);
		LinearLayout llDialogActionBar = (LinearLayout) rootView.findViewById(R.id.llDialogActionBar);
		llDialogActionBar.setVisibility(View.VISIBLE);
		Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new FileBrowserClickListener(this, 1));

		emptyView = (TextView) rootView.findViewById(com.pelnobex.campusm.keele.R.id.emptyResult);
		pathView = (TextView) rootView.findViewById(com.pelnobex.campusm.keele.R.id.tvFilePath);

		parentButton = (Button) rootView.findViewById(R.id.btnParentDirectory);
		parentButton.setOnClickListener(new FileBrowserClickListener(this, 0));

		ListView lv = (ListView) rootView.findViewById(com.pelnobex.campusm.keele.R.id.list);

		File file = new File(currentPath);
		// listFiles returns null for a path that is not a readable directory, which leaves the
		// list empty and shows the empty view.
		reflashFileOnFileArray(file.listFiles());

		fileListAdapter = new SDCardFileListAdapter(getActivity(), -1, files);

		lv.setAdapter(fileListAdapter);
		lv.setOnItemClickListener(new FileBrowserItemClickListener(this));
		updatePathDisplay();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		// Only the home item is handled, going up one level, yet every item is reported as
		// consumed.
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Done on every resume because onCreateView never sets the parent button's visibility.
		updateParentButton();
	}

	public void reflashFileOnFileArray(File[] filesFromDir)
	{
		// Clears before filling so the same list object stays bound to the adapter; entries named
		// cmCacheFileDir in any letter case are skipped, and the directory's order is kept.
		files.clear();
		if(filesFromDir != null)
		{
			for(File file : filesFromDir)
			{
				if(file.getName().equalsIgnoreCase("cmCacheFileDir"))
				{
					continue;
				}
				files.add(file);
			}
		}
	}

	public void setOnFileSelectedListener(OnFileSelectedListener listener)
	{
		this.fileSelectedListener = listener;
	}

	@Override
	public String toString()
	{
		return "FILE_EXPORTER";
	}

	public String getSelectedFilePath()
	{
		return selectedFilePath;
	}
}
