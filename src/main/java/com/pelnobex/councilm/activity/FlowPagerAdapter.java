/*
 * Fragment pager adapter over the same list object that StartupFlowContainer holds in its items
 * field. The page count and page order therefore follow that list.
 */
package com.pelnobex.councilm.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

final class FlowPagerAdapter extends FragmentPagerAdapter{

    /**
     * The list is not copied, so it is the same object as the activity's item list.
     */
    ArrayList items;

    public FlowPagerAdapter(FragmentManager fragmentmanager, ArrayList arraylist) {
        super(fragmentmanager);
        new ArrayList();
        items = arraylist;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Fragment getItem(int i)
    {
        return (Fragment)items.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // FragmentPagerAdapter tags each fragment with this id. Using the position means
        // reordering the list would reattach fragments to the wrong positions.
        return i;
    }
}
