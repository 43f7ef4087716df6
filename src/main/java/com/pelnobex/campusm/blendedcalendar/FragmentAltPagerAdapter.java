/*
 * Keeps each pager page's fragment in a position-indexed list and batches fragment add and remove
 * operations into one transaction per update pass. instantiateItem and destroyItem open the
 * transaction lazily, and finishUpdate commits it allowing state loss and executes it at once, so
 * the pager must call finishUpdate after each pass. setPrimaryItem moves menu visibility and the
 * user-visible hint to the current page.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnobex.campusm.Dbg;

import java.util.ArrayList;

/**
 * {@link PagerAdapter} that represents each page as a {@link Fragment}.
 * A page's fragment is added to the fragment manager when the page is
 * instantiated and removed again when the page is destroyed.
 *
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class FragmentAltPagerAdapter extends PagerAdapter {
    private final FragmentManager        fragmentManager;
    /**
     * Transaction open for the current update pass, or null when nothing is pending.
     */
    private FragmentTransaction          curTransaction = null;
    /**
     * Fragments by page position, null where a page was destroyed or not yet created; despite its
     * name it holds fragments, not saved states.
     */
    private ArrayList                    savedStates = new ArrayList();
    private Fragment                     curFragment = null;

    public abstract Fragment getItem(int position);

    public FragmentAltPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.
        
        if (this.savedStates.size() > position) {
            Fragment f = (Fragment) this.savedStates.get(position);
            if (f != null) {
                return f;
            }
        }

        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        
        
        // Pads with nulls so set(position) works, e.g. creating page 3 in an empty list adds four
        // nulls and then fills index 3.
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // New pages start hidden; setPrimaryItem turns visibility on for the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.savedStates.set(position, fragment);

        this.curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;

        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        
        // Clearing the slot lets instantiateItem create a fresh fragment if the page comes back.
        this.savedStates.set(position, null);
        this.curTransaction.remove(fragment);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.curFragment) {
            if (this.curFragment != null) {
                this.curFragment.setMenuVisibility(false);
                this.curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.curFragment = fragment;
        }
    }

    public void finishUpdate(ViewGroup container) {
        try{
        
        if (this.curTransaction != null) {
        	this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            // Executes the committed operations immediately instead of leaving them for a later
            // pass of the main thread.
            fragmentManager.executePendingTransactions();
        }
        } catch (Exception ee) {
            Dbg.e("FragmentStatePA","finishUpdate throws an error: "+ee);
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    public Parcelable saveState() {
        Bundle state = null;
        for (int i=0; i <this.savedStates.size(); i++) {
            Fragment fragment = (Fragment)this.savedStates.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // Each added fragment is stored under f plus its position, e.g. page 2 as f2; the
                // method returns null if no fragment qualifies.
                String key = "f" + i;
                this.fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
