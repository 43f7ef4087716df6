/*
 * Shows the terms-of-use page in a WebView and lets the user accept or decline. The WebView runs
 * JavaScript, allows mixed content in compatibility mode and accepts third-party cookies. Accept
 * opens LoginNativeSetupUser and finishes this screen, while Decline behaves like the back button.
 */
package com.pelnobex.campusm.startup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

@SuppressLint("SetJavaScriptEnabled")
public class LoginTermsOfUse extends AppCompatActivity implements View.OnClickListener
{
    private WebView webView;

    ProgressDialog progressDialog = null;

    public void onClick(View v)
    {
        // Tags are compared by reference, which works because onCreate sets them from the same
        // interned literals.
        if(v.getTag() == "ACCEPT")
        {
            Intent intent = new Intent(this, LoginNativeSetupUser.class);

            startActivity(intent);
            // Finishing takes this screen off the back stack, so going back from sign-up does not
            // return here.
            finish();
        } else
        {
            if(v.getTag() == "DECLINE")
            {
                onBackPressed();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logintermsofuse);

        final cmApp app = (cmApp)this.getApplication();
        webView = (WebView)findViewById(R.id.webview);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new TermsOfUseWebClient(this));

        // The org code is appended with no separator, so the termsOfUse property must end where
        // the code belongs.
        webView.loadUrl((String)app.defaults.getProperty("termsOfUse") + cmApp.getOrgCode(app));

        Button acceptButton = (Button)findViewById(R.id.acceptcontactContainer);
        acceptButton.setTag("ACCEPT");
        acceptButton.setOnClickListener(this);

        Button declineButton = (Button)findViewById(R.id.decline);
        declineButton.setTag("DECLINE");
        declineButton.setOnClickListener(this);
    }
}
