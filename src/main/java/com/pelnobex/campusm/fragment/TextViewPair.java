/*
 * Bundles two text views as public, mutable fields.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.control.TextView;

final class TextViewPair {

    public TextView firstView;
    public TextView secondView;
}
