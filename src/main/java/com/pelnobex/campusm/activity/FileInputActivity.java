/*
 * Entry activity that receives a file from another app and hands it to FileImporterDialog. It
 * takes the file Uri from the intent data or, failing that, from EXTRA_STREAM. A file path is used
 * directly, and a content Uri is resolved to a path through the MediaStore data column.
 * Unsupported or unresolvable input shows a toast and finishes the activity; otherwise the path
 * goes to the dialog as the "path" argument, with listeners that react to import and dismissal.
 */
package com.pelnobex.campusm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.FileImporterDialog;
import com.pelnobex.campusm.keele.R;

@SuppressLint("InlinedApi") public class FileInputActivity extends AppCompatActivity {
	FileImporterDialog importer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			if(getIntent()!=null){
				String path=null;
				Uri file = getIntent().getData();
				// A content Uri, as data or as EXTRA_STREAM, is resolved by the branch below.
				if(file!=null && !"content".equals(file.getScheme())){
					path=file.getPath();
				}else{
					// If neither data nor EXTRA_STREAM is present, file stays null and getScheme
					// throws, so the outer catch shows the import error toast and finishes.
					if(file==null)
						file = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					if(file.getScheme().equals("file")){
						path=file.getPath();
					}else if(file.getScheme().equals("content")){
						path=getRealPathFromURI(this, file);
						if(path==null){
							Toast.makeText(this.getApplicationContext(), getString(R.string.file_not_supported), Toast.LENGTH_LONG).show();
							finish();
							return;
						}
					}else{
						Toast.makeText(this.getApplicationContext(), getString(R.string.file_not_supported), Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				}
				
				// The path reaches the dialog only through this argument bundle, under the key
				// "path".
				Bundle args = new Bundle();
				args.putString("path", path);
				importer = new FileImporterDialog();
				importer.setArguments(args);
				importer.setOnFileImportedListener(new FileImportedListener(this));
				importer.setOnDismissListener(new FileImporterDismissListener(this));
				importer.show(getSupportFragmentManager(),"FILE_IMPORTER");
			}
		}catch(Exception e){
			Toast.makeText(this.getApplication(),((cmApp)(getApplication())).appName+" could not import this file.",Toast.LENGTH_LONG).show();
			e.printStackTrace();
			finish();
		}
	}
	/**
	 * Queries only the MediaStore DATA column and reads it from the first row; an empty cursor,
	 * missing column or failed query leaves the result null. The cursor is closed in every case.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		String retValue = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			retValue = cursor.getString(column_index);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)cursor.close();
		}
		return retValue;
	}
	
}
