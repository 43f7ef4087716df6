/*
 * Downloads a file from a URL into the app's cache directory on a background thread, then opens it
 * in another app. doInBackground opens a GET connection, adds any cookies set through setCookies
 * and shows a progress or spinner dialog on the UI thread. It saves the body under a name that
 * does not clash with existing files and publishes percent progress, which onProgressUpdate
 * applies to the dialog. onPostExecute builds a FileProvider content URI and an ACTION_VIEW
 * intent, reading again the URL that doInBackground stored in request to get the file extension.
 */
package com.pelnobex.campusm.object;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

public class DownloadFileTask extends AsyncTask<String, Integer, File>
{ 
    private String cacheDir;
    Activity activity;
    ProgressDialog progressDialog;
    private StringHolder request;
    private String cookies = null;
    
    public DownloadFileTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posts the dialog to the UI thread so it can be called from any thread; the title and message
     * reach MessageDialogRunnable in reverse order.
     */
    public void displayErrorDialogWithMessage(String title, String m) {
        activity.runOnUiThread(new MessageDialogRunnable(this, m, title));
    }
    
    public void setCookies(String _cookies) {
        cookies = _cookies;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected File doInBackground(String... sUrl)
    {
        File apk=null;
        try {
            request = new StringHolder();
            request.text = sUrl[0];
            HttpURLConnection urlConnection = HttpClientGenerator.getHttpURLConnection(request.text, "GET");
            if (cookies != null) {
                urlConnection.setRequestProperty("Cookie", cookies);
            }
            // Content length is -1 when the server does not send it, which picks the spinner over
            // the percentage dialog.
            float totalSize=urlConnection.getContentLength();
            if(totalSize>0)
                activity.runOnUiThread(new DownloadProgressRunnable(this));
            else
                activity.runOnUiThread(new DownloadSpinnerRunnable(this));
            File fileCacheDir = Utils.GetFileCacheDir(activity,"cmCacheFileDir");


            if(!fileCacheDir.exists())
                fileCacheDir.mkdirs();
            cacheDir=fileCacheDir.getAbsolutePath();


            String fileName=sUrl[0];
            int index = fileName.lastIndexOf('.');
            fileName = URLUtil.guessFileName(fileName, null, null);
            File myFile;
            
            String localPath=cacheDir;
            // A length of exactly zero skips the download, so apk stays null and onPostExecute
            // reports that the file cannot be found.
            if(totalSize != 0) {
                InputStream inputStream = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);
                int c = 0;
                byte[] buffer = new byte[1024*1024];
                float totalReaded = 0;
                int final_index = 1;
                localPath = localPath + "/"+fileName;
                myFile=new File(localPath);
                // pick a file name that is not taken yet
                while(myFile.exists())
                {
                    // With an extension, report.pdf becomes report(1).pdf, then report(2).pdf,
                    // until a free name is found; without a dot, "_" plus the index and ")" is
                    // appended to the current path on each round.
                    int dot = fileName.lastIndexOf(".");
                    if (dot != -1) {
                        String extension = fileName.substring(dot);
                        String baseName = fileName.substring(0, dot);
                        localPath = cacheDir + "/" + baseName + "(" + final_index + ")" + extension;
                        final_index++;
                    }else{
                        localPath = localPath+"_"+final_index+")";
                    }
                    myFile=new File(localPath);
                }

                apk = new File(localPath);  
             
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(apk));
                
                while ((c = inputStream.read(buffer)) > 0){
                    bufferedOutputStream.write(buffer, 0, c);
                    totalReaded+=(float)c;
                    // Percent done so far: 512 KB read of a 2 MB file publishes 25.
                    publishProgress(Math.round(totalReaded/totalSize*100));
                }
                
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            // Any failure deletes the partly written file and returns null, which sends
            // onPostExecute to the error dialog.
            e.printStackTrace();
            if(apk!=null)
                apk.delete();
            apk=null;
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
        return apk;
    }

    @Override
    protected void onPostExecute(File result)
    {
        if(progressDialog!=null)
            progressDialog.dismiss();
        if(result!=null && result.exists())
        {
            result.getAbsolutePath().lastIndexOf('.');
            // The extension comes from the request URL, not from the saved file name, and selects
            // the MIME type from FileManager.MIME_TABELE, falling back to application/ plus the
            // extension.
            String fileType=MimeTypeMap.getFileExtensionFromUrl(request.text);
            // The authority is the package name plus .provider, which must match the FileProvider
            // the app declares.
            Uri uri = FileProvider.getUriForFile(
                      activity,
                      activity.getApplicationContext().getPackageName() + ".provider",
                      result);       

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type=FileManager.MIME_TABELE.get(fileType.toLowerCase(Locale.UK));
            if(type!=null)
            {
                intent.setDataAndType(uri, type);
            }else
            {
                intent.setDataAndType(uri, "application/"+fileType.toLowerCase(Locale.UK) );
            }   
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Lets the viewing app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                activity.startActivity(intent);
            }catch(ActivityNotFoundException ex){
                displayErrorDialogWithMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_Error)),DataHelper.getDatabaseString(activity.getString(R.string.lp_cannot_find_app_to_open_file_type)));
            }   
        }else{
            displayErrorDialogWithMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_Error)),DataHelper.getDatabaseString(activity.getString(R.string.lp_cannot_find_download_file)));
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Ignored until a dialog has been assigned to progressDialog.
        if(progressDialog!=null)
            progressDialog.setProgress(values[0]);
    }
}
