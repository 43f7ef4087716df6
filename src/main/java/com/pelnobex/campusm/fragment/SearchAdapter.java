/*
 * List adapter over the Search fragment's shared results list that delegates each row's view and
 * view type to the ListItem at that position. It reads search.results directly, so changes to that
 * list appear once the adapter is notified.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class SearchAdapter extends BaseAdapter {
  final Search search;
  
  SearchAdapter( Search search ) {
    this.search = search;
  }

  @Override
  public final int getCount() {
    return this.search.results.size();
  }

  @Override
  public final Object getItem( int position ) {
    return this.search.results.get( position );
  }

  @Override
  public final long getItemId( int position ) {
    return ( long )position;
  }

  @Override
  public final int getItemViewType( int position ) {
    int viewType;
    // Out-of-range positions report -1, which ListView treats as IGNORE_ITEM_VIEW_TYPE, so that
    // row is not recycled.
    if( this.search.results.size() > 0 && position < this.search.results.size() ) {
      viewType = ( ( ListItem )this.search.results.get( position ) ).getViewType();
    } else {
      viewType = -1;
    }

    return viewType;
  }

  @Override
  public final View getView( int position, View convertView, ViewGroup parent ) {
    View itemView = convertView;

    try {
      // If building the row throws, the error is printed and convertView is kept. A blank View is
      // the last fallback, so getView does not return null.
      itemView = ( ( ListItem )this.search.results.get( position ) ).getView( this.search.inflater, convertView );
    } catch ( Exception e ) {
      e.printStackTrace();
    }

    if( itemView == null ) {
      itemView = new View( this.search.getActivity() );
    }

    return itemView;
  }

  @Override
  public final int getViewTypeCount() {
    // Each ListItem view type must be 0, 1 or 2, because ListView requires types below this count.
    return 3;
  }
}
