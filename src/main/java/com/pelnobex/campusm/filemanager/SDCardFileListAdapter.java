/*
 * Renders rows of java.io.File entries for the storage browser, reusing inflated rows through a
 * ListItemViewHolder kept in the view tag. A file gets an icon from its extension, its name, and a
 * line with its size and last-modified time formatted by the app. A directory gets the folder icon
 * and its name. The extension table holds the same keys and icons as the one in
 * FileViewListAdapter, but sizes here are written with a space and upper-case units.
 */
package com.pelnobex.campusm.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SDCardFileListAdapter extends ArrayAdapter<File> {


	  private LayoutInflater inflater = null;
	  /**
	   * This is the same list the explorer clears and refills, so changes show once
	   * notifyDataSetChanged is called.
	   */
	  private ArrayList files = null;
	  
	  /**
	   * Lookups use the exact extension string, so they are case-sensitive. "unknow" and "folder"
	   * serve as the fallback keys.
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
	  
	  
	  public SDCardFileListAdapter(Context context,int resource, ArrayList<File> d) {
		
		super(context,resource,d);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		files = d;
		// The application of the given context must be a cmApp for this cast to succeed.
		app = (cmApp)context.getApplicationContext();	
		this.context = context;
	  }

	  
	  public View getView(int position, View convertView, ViewGroup parent) {
		  
		  String ext = null;
		  ListItemViewHolder holder;
		  File file = (File)files.get(position);
		  
		  // The upload marker is hidden only when a row is inflated, because storage files never
		  // show it and the holder does not keep it.
		  if(convertView==null){
			  
			  holder = new ListItemViewHolder();
			  convertView = inflater.inflate(R.layout.listitem_file, null);
			  
			  holder.tvFileName = (TextView)convertView.findViewById(R.id.tvFileName);
			  holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			  holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon); 
			  ImageView flag = (ImageView)convertView.findViewById(R.id.ivUpload);
			  flag.setVisibility(ImageView.GONE);
			  convertView.setTag(holder);
		  }else{
			  holder = (ListItemViewHolder)convertView.getTag();
		  }
		  
		  if(file.isFile()){
			  
			  String path = file.getPath();
			  // The extension is taken from the full path; no dot, or a dot only at index 0,
			  // leaves ext null and gives the "unknow" icon. Example: "/sdcard/song.mp3" gives
			  // "mp3" and the audio icon, while "song.MP3" finds no entry and shows the "unknow"
			  // icon.
			  int last_point = path.lastIndexOf('.');
			  if(last_point>0)
				  ext = path.substring(last_point+1);
			  Integer defaultResourceID = (Integer)iconByExtension.get("unknow"); 
			  if(ext!=null){
				  
				  Integer resourceId = (Integer)iconByExtension.get(ext);
				  
				  if(resourceId!=null)
					  defaultResourceID = resourceId;
			  } 
			  holder.ivIcon.setImageResource(defaultResourceID);
			  holder.tvFileName.setText(file.getName());
			  String fileSize = "";
			  
			  // Example: 512000 bytes gives "500 KB" and 3145728 bytes gives "3.0 MB".
			  // String.format uses the default locale, so the decimal separator may be a comma.
			  if(file.length()<1024.0*1024.0){
				  
				  int size = Math.round(file.length()/1024.0f);
				  
				  fileSize = String.format("%d KB", size);
			  }else{
				  
				  float size = file.length()/(1024.0f*1024.0f);
				  fileSize = String.format("%.1f MB", size);
			  }
			  
			  Calendar cal = Calendar.getInstance();
			  cal.setTimeInMillis(file.lastModified());
			  // lastModified is in epoch milliseconds and returns 0 if the file is missing or
			  // cannot be read.
			  String timeOrDate = app.getDateFormat("timeDateFormat", new Date(file.lastModified()), context);
			  
			  holder.tvDate.setText(fileSize+" " + timeOrDate);
			  
		  }
		  
		  if(file.isDirectory()){
			  
			  // Only the icon and the name are set for a directory.
			  holder.ivIcon.setImageResource((Integer)iconByExtension.get("folder"));
			  holder.tvFileName.setText(file.getName());
		  }
		 
		  
		  return convertView;
	    
	  }

}
