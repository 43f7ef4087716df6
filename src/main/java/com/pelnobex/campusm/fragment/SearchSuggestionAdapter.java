/*
 * Adapter for search suggestion rows, each showing one entry of its own items list as text. It
 * uses the view-holder pattern. A new row is inflated with a SearchTitleHolder in its tag, and
 * recycled rows reuse that holder instead of looking up the TextView again.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

final class SearchSuggestionAdapter extends BaseAdapter {
  final Search search;
  /**
   * Suggestion texts, starting empty. Each entry must be a CharSequence because getView casts it.
   */
  ArrayList items = new ArrayList();
  
  SearchSuggestionAdapter( Search search ) {
    this.search = search;
  }

  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem( int position ) {
    return this.items.get( position );
  }

  @Override
  public final long getItemId( int position ) {
    return ( long )position;
  }

  @Override
  public final View getView( int position, View convertView, ViewGroup parent ) {
    SearchTitleHolder holder = null;
    View itemView = null;

    if( convertView == null ) {
      holder = new SearchTitleHolder();
      itemView = this.search.inflater.inflate( R.layout.listitem_search_suggestion, ( ViewGroup )null );
      holder.textView = ( TextView )itemView.findViewById( R.id.tvTitle );
      itemView.setTag( holder );
    } else {
      // Assumes any recycled row came from this adapter and carries a SearchTitleHolder tag.
      holder = ( SearchTitleHolder )convertView.getTag();
      itemView = convertView;
    }

    holder.textView.setText( ( CharSequence )this.items.get( position ) );
    return itemView;
  }
}
