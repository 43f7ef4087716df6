/*
 * Shows the folders of the import destination picker as rows that reuse the file list layout. The
 * date line and upload marker are hidden once, when a row is inflated, because folder rows never
 * show them. Rows are recycled through a FolderViewHolder kept in the view tag, and only the icon
 * and the name are refreshed for each position.
 */
package com.pelnobex.campusm.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

public class ImportFileListAdapter extends ArrayAdapter<FolderData> {
 
	private LayoutInflater inflater = null;
	
	private ArrayList folders;
	
	public ImportFileListAdapter(Context context, int textViewResourceId,ArrayList<FolderData> objects) {
		super(context, textViewResourceId, objects);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The activity keeps and changes this same list, then calls notifyDataSetChanged.
		folders = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FolderData f = (FolderData)folders.get(position);
		FolderViewHolder holder;
		
		if(convertView == null){
			
			holder = new FolderViewHolder();
			convertView = inflater.inflate(R.layout.listitem_file, null);
			
			holder.tvFileName = (TextView)convertView.findViewById(R.id.tvFileName);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			holder.tvDate.setVisibility(View.GONE);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			ImageView uploadIcon =  (ImageView)convertView.findViewById(R.id.ivUpload);
			
			uploadIcon.setVisibility(View.GONE);
			holder.tvDate.setVisibility(View.GONE);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (FolderViewHolder)convertView.getTag();
		}
		
		// The match ignores case, so "Moodle" also gets the moodle icon.
		if(f.getName().equalsIgnoreCase("moodle")){
			
			holder.ivIcon.setImageResource(R.drawable.file_moodle);
		}else{
			
			holder.ivIcon.setImageResource(R.drawable.file_directory);
		}
		
		holder.tvFileName.setText(f.getName());
		
		return convertView;
	}

}
