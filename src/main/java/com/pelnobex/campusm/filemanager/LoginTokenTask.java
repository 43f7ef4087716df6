/*
 * Gets a login token for file uploads and then starts the upload. In the background it reuses a
 * token kept under "upload_token" in the "CM" preferences. Without one, it posts the MOODLE2_LOGIN
 * credentials to that service's URL and saves the token from the JSON reply. The progress dialog
 * made in onPreExecute is closed in onPostExecute, which passes a non-null token to
 * FileUploadTask. When no token is obtained, a PasswordPromptRunnable is posted to the
 * controller's handler and null is returned, so no upload starts.
 */
package com.pelnobex.campusm.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginTokenTask extends AsyncTask {
    private ProgressDialog progressDialog;
    final FileViewController controller;

    LoginTokenTask(FileViewController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true only once a token has been parsed and saved; every other outcome ends in
        // the password prompt.
        boolean flag = false;
        FileViewController controller = this.controller;
        SharedPreferences preferences = controller.getSharedPreferences("CM", Context.MODE_PRIVATE);
        // A stored token skips the login request and is returned unchanged at the end.
        if(preferences.getString("upload_token", null) == null) {
            cmApp app = (cmApp)controller.getApplication();
            HashMap credentials = app.getCredentialsForService("MOODLE2_LOGIN");
            String url = (String)app.getDetailsForService("MOODLE2_LOGIN").get("serviceURL");
            // the credentials go in a form body, not in the URL
            String body = "";
            try {
                body = body + "username=" + URLEncoder.encode((String)credentials.get("username"), "UTF-8");
                body = body + "&password=" + URLEncoder.encode((String)credentials.get("password"), "UTF-8");
                body = body + "&service=" + URLEncoder.encode("moodle_mobile_app", "UTF-8");
            }
            catch(UnsupportedEncodingException unsupportedEncodingException) {
                // If encoding fails, the body keeps only the parts appended before the failure.
                unsupportedEncodingException.printStackTrace();
            }
            String response = controller.getResponseStreamFromUrl(url, body);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
            }
            catch(JSONException jsonException) {
                // A reply that is not JSON is treated like a failed login.
                jsonObject = null;
            }
            if(jsonObject != null) {
                try {
                    // getString throws when "error" is absent, so the catch below is the success
                    // path.
                    jsonObject.getString("error");
                    // the login service answered with an error: drop any stored token
                    try {
                        SharedPreferences.Editor editor = controller.getSharedPreferences("CM", Context.MODE_PRIVATE).edit();
                        // Putting null removes the key, so the next run logs in again.
                        editor.putString("upload_token", null);
                        editor.apply();
                    }
                    catch(Exception clearException) { }
                }
                catch(Exception noError) {
                    // no error in the answer: store the returned token
                    try {
                        // A reply without "token" throws here and leaves flag false.
                        String token = jsonObject.getString("token");
                        SharedPreferences.Editor editor = controller.getSharedPreferences("CM", Context.MODE_PRIVATE).edit();
                        editor.putString("upload_token", token);
                        editor.apply();
                        flag = true;
                    }
                    catch(Exception tokenException) { }
                }
            }
            if(!flag) {
                // Returning null keeps onPostExecute from starting an upload.
                controller.handler.post(new PasswordPromptRunnable(this));
                return null;
            }
        }
        // Read again from preferences, so a token just saved with apply() is returned.
        return preferences.getString("upload_token", null);
    }

    /** With a token the upload starts here, on the main thread, where its progress dialog is made. */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Relies on onPreExecute having created the dialog.
        progressDialog.dismiss();
        if(result != null) {
            (new FileUploadTask(controller)).execute(new String[]{(String)result});
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        FileViewController controller = this.controller;
        // The final true makes the dialog indeterminate, with no progress value.
        progressDialog = ProgressDialog.show(controller, DataHelper.getDatabaseString(controller.getBaseContext(), R.string.lp_loading), DataHelper.getDatabaseString(controller.getBaseContext(), R.string.lp_pleaseWait), true);
    }
}
