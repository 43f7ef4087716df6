/*
 * Sends the metres choice to SettingsDistance on each click, passing the radio button id rather
 * than a unit value.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.keele.R;

final class DistanceClickListener2 implements View.OnClickListener {

    final SettingsDistance settings;

    DistanceClickListener2(SettingsDistance settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {

        this.settings.sendService(R.id.rb_disntance_metres);
    }
}
