/*
 * Shows the suggestions layout for opcode 0 and hides it with GONE for any other opcode. Because
 * it changes a view, it has to run on the UI thread, for example through a handler post.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

final class SearchProgressRunnable implements Runnable {

    public final int opcode;
    final Search search;

    public SearchProgressRunnable(Search search, int opcode) {

        this.opcode = opcode;
        this.search = search;
    }

    @Override
    public void run() {

        switch (this.opcode) {

            case 0:
                this.search.suggestionsLayout.setVisibility(View.VISIBLE);
                break;

            default:
                this.search.suggestionsLayout.setVisibility(View.GONE);
                break;
        }
    }
}
