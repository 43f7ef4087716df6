/*
 * Leaves News edit mode on click. Opcode 0 only exits, while any other opcode first has the
 * FragmentHolder send the feeds back home.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;

final class NewsClickListener implements View.OnClickListener {

    public final int opcode;
    final News news;

    public NewsClickListener(News news, int opcode) {

        this.opcode = opcode;
        this.news = news;
    }

    @Override
    public void onClick(View v) {

        switch (this.opcode) {

            case 0:
                News.exitEditMode(this.news);
                break;

            default:
                ((FragmentHolder)this.news.getActivity()).sendFeedsBackHome();
                News.exitEditMode(this.news);
                break;
        }
    }
}
