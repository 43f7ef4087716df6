package com.pelnobex.campusm.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenUrlClickListener implements View.OnClickListener {
    public final int actionType;
    final SetupUniversityCredentials context;
    final String url;

    public OpenUrlClickListener(final SetupUniversityCredentials context, final String url, final int actionType) {
        this.actionType = actionType;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.actionType) {
            case 0: {
                final String linkText = SetupUniversityCredentials.LOGIN_FOR_BIOMETRIC_AUTHENTICATION;
                Uri uri;
                if (!this.url.startsWith("http://") && !this.url.startsWith("https://")) {
                    uri = Uri.parse("http://" + this.url);
                } else {
                    uri = Uri.parse(this.url);
                }
                // If no installed app handles the intent, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                this.context.startActivity(new Intent("android.intent.action.VIEW", uri));
                break;
            }
            default: {
                final String linkText = SetupUniversityCredentials.LOGIN_FOR_BIOMETRIC_AUTHENTICATION;
                Uri uri;
                if (!this.url.startsWith("http://") && !this.url.startsWith("https://")) {
                    uri = Uri.parse("http://" + this.url);
                } else {
                    uri = Uri.parse(this.url);
                }
                this.context.startActivity(new Intent("android.intent.action.VIEW", uri));
                break;
            }
        }
    }
}
