package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * Log in button of the HTTP auth prompt: answers the page's auth request with what was typed.
 */
final class SubmitLoginListener implements DialogInterface.OnClickListener {
    final EditText username;
    final EditText password;
    final HttpAuthHandler handler;

    SubmitLoginListener(EditText username, EditText password, HttpAuthHandler handler) {
        this.username = username;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are read when the button is pressed. An empty field is sent as an empty
        // string.
        handler.proceed(username.getText().toString(), password.getText().toString());
    }
}
