package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * A Moodle token saved (by the in-app browser) reloads the web app page that needed it.
 */
final class MoodleTokenListener extends FragmentHolder.OnMoodleTokenSavedListener {
    final WebApp webApp;

    MoodleTokenListener(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void onMoodleTokenSaved() {
        // Reloads the page so it can use the newly saved token.
        webApp.refreshWebView();
    }
}
