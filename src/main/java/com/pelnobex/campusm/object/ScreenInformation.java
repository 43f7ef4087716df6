package com.pelnobex.campusm.object;

import android.content.Context;

import com.pelnobex.campusm.keele.R;

/**
 * ScreenInformation provides information of mobile device's physical characteristics.
 * We use the screen_size and screen_orientation integer resources.
 */

public class ScreenInformation {

    // take the value from screen_size.xml
    public final static int SIZE_NORMAL = 0;
    /**
     * These values must match the screen_size integer resource, which changes with resource
     * qualifiers.
     */
    public final static int SIZE_LARGE = 1;
    public final static int SIZE_XLARGE = 2;

    // take the value from screen_orientation.xml
    public final static int ORIENTATION_PORTRAIT = 0;
    /**
     * These values must match the screen_orientation integer resource.
     */
    public final static int ORIENTATION_LANDSCAPE = 1;

    /**
     * Held for the object's whole lifetime so that resources can be read on demand.
     */
    private Context context;

    public ScreenInformation(Context c) {
        this.context = c;
    }

    /**
     * Return the screen orientation
     */
    public int getScreenOrientation() {
        return this.context.getResources().getInteger(R.integer.screen_orientation);
    }

    /**
     * Return the screen size
     */
    public int getScreenSize() {
        return this.context.getResources().getInteger(R.integer.screen_size);
    }
}
