/*
 * Switches the catalog list between its category adapter and the search adapter as the search
 * action view collapses or expands, and records the state in pendingExpand.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;

final class CatalogActionExpandListener implements MenuItemCompat.OnActionExpandListener
{
	final CatalogListFragment fragment;
  CatalogActionExpandListener(CatalogListFragment fragment) {this.fragment = fragment;}
  
    @Override
    public final boolean onMenuItemActionCollapse(MenuItem p1)
    {
      // Collapsing also hides the progress bar and the empty view that a search may have left
      // visible.
      fragment.pendingExpand=false;
      fragment.listView.setAdapter(fragment.adapter);
      fragment.progressBar.setVisibility(View.GONE); 
    
      fragment.emptyView.setVisibility(View.GONE);

      // Returning true lets the collapse go ahead.
      return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem p1)
    {
      fragment.pendingExpand = true;
      fragment.listView.setAdapter(fragment.searchAdapter); 
       
      return true;
    }
  }
