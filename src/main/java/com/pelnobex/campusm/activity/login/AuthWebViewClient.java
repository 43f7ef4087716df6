/*
 * Watches page loads in a login WebView and treats it as the CMAUTH or the SSO login page of the
 * activity it holds, depending on mode. When a page finishes, it hides that activity's progress
 * bar and flushes cookies. On navigation in CMAUTH mode, it catches the callback URL, copies the
 * cmAuthToken cookie into the activity and app, and starts follow-up work on a new thread. In SSO
 * mode it spots the auth endpoint URL and starts SetupTask2 on a thread.
 */
package com.pelnobex.campusm.activity.login;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.cmApp;

// Mode 0 drives the CMAUTH login page, any other mode the SSO login page.
final class AuthWebViewClient extends WebViewClient {
    public final int mode;
    /**
     * Cast to HomeViewCMAUTHSetupUniversityCredentials when mode is 0 and to
     * HomeViewSSOSetupUniversityCredentials otherwise, so it must be the matching type or the
     * casts throw ClassCastException.
     */
    final AppCompatActivity activity;
    public AuthWebViewClient(AppCompatActivity activity, int mode){
        super();
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onPageFinished(WebView view, String url) {
        switch(this.mode) {
            case 0: {
                HomeViewCMAUTHSetupUniversityCredentials usv = (HomeViewCMAUTHSetupUniversityCredentials) activity;
                Dbg.d("CMAUTH", "Finished loading:  " + url);
                usv.progressBar.setVisibility(View.GONE);
                // Flushing writes the cookies set so far to persistent storage.
                CookieManager.getInstance().flush();
                break;
            }
            default:{
                HomeViewSSOSetupUniversityCredentials usv = (HomeViewSSOSetupUniversityCredentials) activity;
                Dbg.d("SSO", "Finished loading:  " + url);
                usv.progressBar.setVisibility(View.GONE);

                CookieManager.getInstance().flush();

                break;
            }
        }

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode){
            case 0: {
                HomeViewCMAUTHSetupUniversityCredentials usv = (HomeViewCMAUTHSetupUniversityCredentials)activity;

                // Only an exact string match counts, so a callback URL with an extra query string
                // or trailing slash takes the else branch.
                boolean match = url.equals(SetupCredentialsCMAUTHViewController.kcmAuthCallback);
                if (match) {
                    cmApp mainApp = (cmApp)usv.getApplication();
                    CookieManager cmanager = CookieManager.getInstance();

                    // Take the auth token from the cookies set for the web host
                    String cmAuthString = cmanager.getCookie(cmApp.getWebHost(mainApp));
                    // The cookie header has the form "a=1; cmAuthToken=xyz", so splitting on ';'
                    // then at the first '=' gives "xyz". A null cookie string yields no cookies.
                    String[] all = cmAuthString != null ? cmAuthString.split(";") : new String[0];
                    for (String cookie : all) {
                        // The test is on a substring, so any cookie whose name or value contains
                        // "cmAuthToken" is taken. The split limit of 2 keeps any '=' in the value,
                        // so "cmAuthToken=ab=c" yields "ab=c". If no cookie matches, authToken
                        // keeps its old value and the thread below still starts.
                        if (cookie.contains("cmAuthToken")) {
                            usv.authToken = cookie.split("=", 2)[1];
                            mainApp.setCMAUTHToken((String) usv.authInfo.get("ldapServiceAccess"), usv.authToken);
                            break;
                        }
                    }
                    new Thread(new UiDispatchRunnable(this,0)).start();

                    CookieManager.getInstance().flush();
                    // Returning true stops the WebView from loading the callback URL itself.
                    return true;
                } else {
                    view.loadUrl(url);
                }
                break;
        }
            default:{
                HomeViewSSOSetupUniversityCredentials usv = (HomeViewSSOSetupUniversityCredentials) activity;
                Dbg.d("SSO", "Start loading:" + url);

                // authAccess must hold "authEndpoint", since equals is called on it directly.
                if(usv.authAccess.get("authEndpoint").equals(url)) {
                    Dbg.d("SSO", "Same URL");
                    new Thread(new SetupTask2(1,this,url)).start();
                }
                else {
                    view.loadUrl(url);
                }
            break;}
        }
        return false;

    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

}
