/*
 * Subclasses must call setRootView before findViewById or getContext, which both go through the
 * root view and throw while it is null.
 */
package com.pelnobex.campusm.fragment.common;

import android.content.Context;
import android.view.View;

/**
 * A screen part that owns one inflated root view.
 */
public abstract class BaseViewMvc {

    private View rootView;

    public View getRootView() {
        return rootView;
    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Context getContext() {
        return rootView.getContext();
    }
}
