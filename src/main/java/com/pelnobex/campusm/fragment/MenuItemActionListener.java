/*
 * Handles menu item clicks by an action code fixed at construction, casting the fragment to the
 * type that code expects. Code 0 adds the DirectoryDetail contact, 1 puts News into edit mode, 2
 * puts NewsList into drag edit mode, and any other code shows the Settings logout dialog. Every
 * click returns true.
 */
package com.pelnobex.campusm.fragment;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

final class MenuItemActionListener implements MenuItem.OnMenuItemClickListener {

    public final int action;
    final Fragment fragment;

    public MenuItemActionListener(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean ret = true;
        switch (action) {
            case 0:
                ((DirectoryDetail)this.fragment).addToContacts((((DirectoryDetail)this.fragment)).contact);
                break;
            case 1:
                News.enterEditMode((News)fragment);
                break;
            case 2:
                ((NewsList)this.fragment).listView.setDragEnabled(true);
                ((NewsList)this.fragment).adapter.setEditMode(((NewsList)this.fragment).listView.isDragEnabled());
                NewsList.testAdapterAddRemove((NewsList)this.fragment);
                NewsList.enableDoneAction((NewsList)this.fragment);
                break;
            default:
                ((Settings)this.fragment).showLogoutDialog();
                break;
        }
        return ret;
    }
}
