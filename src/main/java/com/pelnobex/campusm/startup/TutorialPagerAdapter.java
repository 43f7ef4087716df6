/*
 * FragmentPagerAdapter over a list of prebuilt Fragment pages. The count is the list size, item i
 * is the i-th element, and the position doubles as the item ID, so FragmentPagerAdapter tags each
 * page's fragment by its index.
 */
package com.pelnobex.campusm.startup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedList;

final class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * The constructor replaces this empty list with the caller's list by reference, so later
     * changes to that list change the pages.
     */
    LinkedList pages = new LinkedList();

    public TutorialPagerAdapter(FragmentManager fragmentManager, LinkedList linkedList) {
        super(fragmentManager);
        this.pages = linkedList;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.pages.size();
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter, androidx.viewpager.widget.PagerAdapter
    public final long getItemId(int i) {
        return i;
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Fragment getItem(int i) {
        // Elements must be Fragments, or the cast fails. An index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return (Fragment) this.pages.get(i);
    }
}
