/*
 * Uploads the controller's selectedFile to the URL configured for MOODLE2_UPLOAD, with a token and
 * the file name as query parameters and the file's bytes as the POST body. A non-cancelable
 * progress dialog is opened in onPreExecute, updated for each chunk and dismissed in
 * onPostExecute. The response text is kept in result and parsed as a JSON array. An element with
 * an error key shows that message; otherwise success is shown and the file is marked as uploaded
 * in memory and in the file manager.
 */
package com.pelnobex.campusm.filemanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.DataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadTask extends AsyncTask {
    ProgressDialog progressDialog;
    final FileViewController controller;
    /**
     * Stays null if the request fails; parsing null in onPostExecute then throws, and the catch
     * blocks show an error dialog.
     */
    String result = null;

    FileUploadTask(FileViewController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        FileViewController controller = this.controller;
        // The base endpoint comes from the service details, and the query string is appended to it
        // below.
        String url = (String)((cmApp)controller.getApplication()).getDetailsForService("MOODLE2_UPLOAD").get("serviceURL");
        try {
            // params[0] is the upload token; the body is the file's bytes
            url = url + "?token=" + URLEncoder.encode((String)params[0], "UTF-8") + "&filename=" + URLEncoder.encode(controller.selectedFile.getFileName(), "UTF-8");
            HttpURLConnection connection = HttpClientGenerator.getHttpURLConnection(url, "POST");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            File file = new File(controller.selectedFile.getCachePath());
            FileInputStream fileInputStream = new FileInputStream(file);
            // The whole file is read into one array before anything is sent.
            int length = (int)file.length();
            byte[] data = new byte[length];
            fileInputStream.read(data);
            fileInputStream.close();
            // send the file in 1024 byte chunks, reporting progress before each chunk
            for(int offset = 0; offset < length; offset += 1024) {
                // Progress is the share sent before this chunk; for example, offset 2048 of 4096
                // bytes gives 50. The loop itself never reaches 100, so 100 is published after it.
                publishProgress(new Integer[]{(int)((float)offset / length * 100F)});
                int remaining = length - offset;
                // The last chunk is shorter when the length is not a multiple of 1024; for
                // example, 2500 bytes go out as 1024, 1024 and 452.
                if(remaining >= 1024)
                    outputStream.write(data, offset, 1024);
                else
                    outputStream.write(data, offset, remaining);
            }
            publishProgress(new Integer[]{100});
            outputStream.close();
            outputStream.flush();
            outputStream.close();
            outputStream.flush();
            // The response is read only after the whole body has been written.
            InputStream inputStream = HttpClientGenerator.openConnectionCheckRedirects(connection);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            // Line breaks are dropped when the lines are joined, and the JSON parser does not need
            // them.
            do {
                String line = reader.readLine();
                if(line == null)
                    break;
                builder.append(line);
            } while(true);
            result = builder.toString();
            inputStream.close();
        }
        catch(Exception exception) {
            // The failure is only printed, so result stays null and onPostExecute reports it.
            System.out.println(exception);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object ignored) {
        FileViewController controller = this.controller;
        progressDialog.dismiss();
        try {
            JSONArray responses = new JSONArray(result);
            for(int i = 0; i < responses.length(); i++) {
                JSONObject response = responses.getJSONObject(i);
                // The first element that carries an error ends processing with that message, and
                // no upload state is recorded.
                if(response.has("error") && response.getString("error") != null) {
                    controller.displayErrorDialogWithMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_Error)), response.getString("error"));
                    return;
                }
            }
            controller.displayErrorDialogWithMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_success)), DataHelper.getDatabaseString(controller.getString(R.string.lp_file_successfully_uploaded)));
            cmApp app = (cmApp)controller.getApplication();
            // On success the in-memory item, the stored record and the list view are all updated.
            controller.selectedFile.setHasUploaded(true);
            app.getFileManager().updateFileData(true, controller.selectedFile.getPath());
            controller.adapter.notifyDataSetChanged();
        }
        catch(JSONException jsonException) {
            controller.displayErrorDialogWithMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_Error)), jsonException.getMessage());
        }
        catch(Exception exception) {
            controller.displayErrorDialogWithMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_Error)), exception.getMessage());
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(controller);
        progressDialog.setProgressStyle(1);
        progressDialog.setMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_uploadingFile)));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[])values;
        progressDialog.setProgress(progress[0]);
    }
}
