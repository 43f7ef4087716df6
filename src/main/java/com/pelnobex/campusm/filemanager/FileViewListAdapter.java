/*
 * Renders each row of the file view from a list that mixes FileData and FolderData entries,
 * reusing inflated rows through a FileViewHolder kept in the view tag. A file gets an icon chosen
 * by the extension of its cache path, an upload marker, and a line with its size and modify time
 * formatted by the app. A folder gets only its name and a folder or moodle icon. The static table
 * maps lowercase extensions, plus the keys "unknow", "folder" and "moodle", to drawable ids and is
 * shared by every instance.
 */
package com.pelnobex.campusm.filemanager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FileViewListAdapter extends ArrayAdapter<Object> {

	  private LayoutInflater inflater = null;
	  /**
	   * This is the same list object handed to the superclass, so the caller can change it in
	   * place and then call notifyDataSetChanged.
	   */
	  private ArrayList items = null;
	  /**
	   * Filled once in the static block and only read afterwards. Keys are exact strings, so
	   * lookups are case-sensitive.
	   */
	  private static HashMap iconByExtension = new HashMap();

	static{
		
		Integer icon_audio = R.drawable.file_audio; 
		Integer icon_picture = R.drawable.file_picture;
		Integer icon_doc = R.drawable.file_doc;
		Integer icon_video = R.drawable.file_video;
		Integer icon_compressed = R.drawable.file_compressed;
		Integer icon_moodle = R.drawable.file_moodle;
		Integer icon_none = R.drawable.file_none;
		Integer icon_folder = R.drawable.file_directory;
		
		
		iconByExtension.put("wma", icon_audio);
		iconByExtension.put("3gp", icon_audio);
		iconByExtension.put("aac", icon_audio);
		iconByExtension.put("aiff", icon_audio);
		iconByExtension.put("m4a", icon_audio);
		iconByExtension.put("m4c", icon_audio);
		iconByExtension.put("mp3", icon_audio);
		iconByExtension.put("wav", icon_audio);
		
		iconByExtension.put("jpeg", icon_picture);
		iconByExtension.put("jpg", icon_picture);
		iconByExtension.put("png", icon_picture);
		iconByExtension.put("gif", icon_picture);
		
		iconByExtension.put("doc", icon_doc);
		iconByExtension.put("docx", icon_doc);
		
		
		iconByExtension.put("dv", icon_video);
		iconByExtension.put("h264", icon_video);
		iconByExtension.put("m4e", icon_video);
		iconByExtension.put("m4u", icon_video);
		iconByExtension.put("m4v", icon_video);
		iconByExtension.put("mov", icon_video);
		iconByExtension.put("mp4", icon_video);
		iconByExtension.put("xvid", icon_video);
		
		iconByExtension.put("keynote", icon_doc);
		iconByExtension.put("numbers", icon_doc);
		iconByExtension.put("rtf", icon_doc);
		iconByExtension.put("xls", icon_doc);
		iconByExtension.put("xlsx", icon_doc);
		
		iconByExtension.put("zip", icon_compressed);
		
		iconByExtension.put("pdf", icon_doc);
		iconByExtension.put("ppt", icon_doc);
		iconByExtension.put("pptx", icon_doc);
		iconByExtension.put("page", icon_doc);
		
		iconByExtension.put("moodle", icon_moodle);
		
		iconByExtension.put("unknow", icon_none);
		iconByExtension.put("folder", icon_folder);

	  }

	  cmApp app;
	  Context context;
	
	  public FileViewListAdapter(Context context,int resource,Activity a, ArrayList<Object> d) {
		
		super(context,resource,d);
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = d;
		// The hosting activity's application must be a cmApp, or this cast throws
		// ClassCastException.
		app = (cmApp)a.getApplication();
		this.context = context;

	  }

	  
	  public View getView(int position, View convertView, ViewGroup parent) {
		  String ext = null;
		  FileViewHolder holder;
		  Object o = items.get(position);
		  // A new row is inflated only when there is none to recycle. The holder caches the four
		  // child views so later calls skip findViewById.
		  if(convertView==null){
			  
			  holder = new FileViewHolder();
			  convertView = inflater.inflate(R.layout.listitem_file, null);
			  
			  holder.tvFileName = (TextView)convertView.findViewById(R.id.tvFileName);
			  holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			  holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon); 
			  holder.ivUpload = (ImageView)convertView.findViewById(R.id.ivUpload);
			  convertView.setTag(holder);
		  }else{
			  holder = (FileViewHolder)convertView.getTag();
		  }
		  
		  // Both branches set the visibility of the date line and the upload marker, because a
		  // recycled row may last have shown the other kind of entry.
		  if(o instanceof FileData){
			  
			  FileData f = (FileData)o;
			  String path = f.getCachePath();
			  // The extension comes from the cache path, not the display name; no dot, or a dot
			  // only at index 0, leaves ext null. Example: a cache path ending in
			  // campusm_file_17.pdf gives "pdf", which maps to the document icon; "PDF" or an
			  // unlisted extension falls back to the "unknow" icon.
			  int last_point = path.lastIndexOf('.');
			  if(last_point>0)
				  ext = path.substring(last_point+1);
			  Integer defaultResourceID = (Integer)iconByExtension.get("unknow"); 
			  if(ext!=null){
				  
				  Integer resourceId = (Integer)iconByExtension.get(ext);
				  
				  if(resourceId!=null)
					  defaultResourceID = resourceId;
			  } 
			  
			  if(f.isHasUploaded())
				  holder.ivUpload.setVisibility(ImageView.VISIBLE);
			  else
				  holder.ivUpload.setVisibility(ImageView.GONE);
			  holder.tvDate.setVisibility(TextView.VISIBLE);
			  holder.ivIcon.setImageResource(defaultResourceID);
			  holder.tvFileName.setText(f.getFileName());
			  String fileSize = "";
			  
			  // Below 1 MiB the size shows in whole kilobytes, rounded to the nearest; otherwise
			  // it shows in megabytes to one decimal. Example: 1536 bytes gives 1.5, which rounds
			  // to "2kb"; 1572864 bytes gives "1.5mb".
			  if(f.getFileSize()<1024.0*1024.0){
				  
				  int size = Math.round(f.getFileSize()/1024.0f);
				  
				  fileSize = String.format("%dkb", size);
			  }else{
				  
				  float size = f.getFileSize()/(1024.0f*1024.0f);
				  fileSize = String.format("%.1fmb", size);
			  }
			  
			  Calendar cal = Calendar.getInstance();
			  // The modify time is read as epoch milliseconds.
			  cal.setTimeInMillis(f.getFileMadifyTime());
			  // The app formats the date under the key "timeDateFormat".
			  String timeOrDate = app.getDateFormat("timeDateFormat", cal.getTime(), context);
			  
			  holder.tvDate.setText(fileSize+" " + timeOrDate);
			  
		  }
		  
		  if(o instanceof FolderData){
			  
			  FolderData f = (FolderData)o;
			  holder.tvDate.setVisibility(TextView.GONE);
			  holder.ivUpload.setVisibility(ImageView.GONE);
			  // A folder named moodle, in any letter case, gets the moodle icon; every other
			  // folder gets the folder icon.
			  if(f.getName().compareToIgnoreCase("moodle")==0)
				  holder.ivIcon.setImageResource((Integer)iconByExtension.get("moodle"));
			  else
				  holder.ivIcon.setImageResource((Integer)iconByExtension.get("folder"));
			  holder.tvFileName.setText(f.getName());
		  }
		 
		  
		  return convertView;
	    
	  }

}
