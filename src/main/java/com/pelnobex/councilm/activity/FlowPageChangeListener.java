/*
 * Keeps the activity's action bar title matched to the selected pager page. It reacts only to page
 * selection and ignores the scroll callbacks.
 */
package com.pelnobex.councilm.activity;

import androidx.viewpager.widget.ViewPager;

final class FlowPageChangeListener
        implements ViewPager.OnPageChangeListener
{

    final StartupFlowContainer container;

    public final void onPageScrollStateChanged(int i)
    {
    }

    public final void onPageScrolled(int i, float f, int j)
    {
    }

    public final void onPageSelected(int i)
    {
        // The title is whatever the page fragment's toString returns, read from the adapter at the
        // new position.
        container.getSupportActionBar().setTitle(container.pagerAdapter.getItem(i).toString());
    }

    FlowPageChangeListener(StartupFlowContainer container)
    {
        this.container = container;
    }
}
