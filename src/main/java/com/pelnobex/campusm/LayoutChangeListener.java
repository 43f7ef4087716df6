/*
 * Handles a button on a credentials dialog for a web service. It reads the username and password
 * typed into the dialog view, stores them for the userId through cmApp, clears WebApp.hasrun and
 * then reloads the WebApp fragment.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.pelnobex.campusm.fragment.WebApp;
import com.pelnobex.campusm.keele.R;

final class LayoutChangeListener implements DialogInterface.OnClickListener {
    final cmApp app;
    final View view;
    final String userId;
    final MenuItem menuItem;
    final com.pelnobex.campusm.fragment.WebApp webApp;

    LayoutChangeListener(cmApp cmApp, View view, String userId, MenuItem item, WebApp webApp) {
        this.app = cmApp;
        this.view = view;
        this.userId = userId;
        this.menuItem = item;
        this.webApp = webApp;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        WebApp.hasrun = false;
        View view = this.view;
        EditText _username = (EditText) view.findViewById(R.id.username);
        EditText _password = (EditText) view.findViewById(R.id.password);
        String username = _username.getText().toString();
        String password = _password.getText().toString();
        this.app.setCredentialsForServiceWithUserId(this.userId, username, password);
        WebApp webApp = this.webApp;
        MenuItem menuItem = this.menuItem;
        // With a menu item, that choice is applied again with TRUE; without one, the page is shown
        // again through doShowPage.
        if (menuItem != null) {
            webApp.applyMenuChoice(menuItem, Boolean.TRUE);
        } else {
            webApp.doShowPage(true, "N", null);
        }
    }
}
