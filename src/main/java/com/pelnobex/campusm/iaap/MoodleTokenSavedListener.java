/*
 * When notified that a Moodle token was saved, reads the token from shared preferences through
 * TokenManager. It then hands the token to the page's window.__moodleTokenCallback if the page
 * defines one.
 */
package com.pelnobex.campusm.iaap;

import com.pelnobex.campusm.activity.FragmentHolder;

final class MoodleTokenSavedListener extends FragmentHolder.OnMoodleTokenSavedListener
{
    final ProductsFragment fragment;

    MoodleTokenSavedListener(final ProductsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onMoodleTokenSaved()
    {
        if(this.fragment.webView == null) return;

        TokenManager helper = new TokenManager();
        String token = helper.getMoodleToken(this.fragment.app.getApplicationContext());
        // A null or empty stored token sends nothing. For token abc, the page runs
        // __moodleTokenCallback('abc').
        if(token == null || token.equals("")) return;
        String jsToRun = "if (window.__moodleTokenCallback) { window.__moodleTokenCallback('"+ token +"'); }";
        this.fragment.webView.evaluateJavascript(jsToRun, null);
    }
}
