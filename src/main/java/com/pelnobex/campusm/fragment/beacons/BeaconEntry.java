/*
 * Holds one beacon list row. Its position, title and subtitle are fixed when it is built, its
 * checked flag starts false, and its row view is attached later through setView.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.View;
import android.widget.LinearLayout;

final class BeaconEntry {
    private View view;
    private int position;
    private String title;
    private boolean checked;
    /**
     * Package-visible with no getter, unlike the private fields.
     */
    String subtitle;

    public BeaconEntry(int position, String title, String subtitle) {
        super();
        this.position = position;
        this.title = title;
        this.checked = false;
        this.subtitle = subtitle;
    }

    public final View getView() {
        return this.view;
    }

    public final int getPosition() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Accepts a LinearLayout but stores it as a plain View.
     */
    public final void setView(LinearLayout linearLayout) {
        this.view = linearLayout;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
