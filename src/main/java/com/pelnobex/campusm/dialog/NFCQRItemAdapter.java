/*
 * Feeds the dialog's actions list to a list view, one row per action showing its description. Rows
 * are recycled through a TitleHolder tag, so the title view is looked up only when a row is first
 * inflated.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

final class NFCQRItemAdapter extends BaseAdapter
  {
  /**
   * Read on every call for its actions list and layout inflater, so each call sees the list as it
   * is at that moment.
   */
  final NFCQRMultipleChoiceDialog dialog;
  
  NFCQRItemAdapter(final NFCQRMultipleChoiceDialog nfcqImultiplechoicedialog)
    {super();
    this.dialog=nfcqImultiplechoicedialog;
    }
    
  public final int getCount()
    {
    return this.dialog.actions.size();
    }

  public final Object getItem(final int position)
    {
    return this.dialog.actions.get(position);
    }
    
  public final long getItemId(final int position)
    {
    // The position doubles as the id, so ids do not stay with an action when the list changes.
    return (long)position;
    }
    
  public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
    final NFCQRMultipleChoiceDialog dialog=this.dialog;
    final TitleHolder title;
    View returnView;

    if (convertView == null)//Create
      {
      title=new TitleHolder();
      returnView=dialog.layoutInflater.inflate(R.layout.listitem_nfcqr_item, parent, false);
      title.titleView=(TextView)returnView.findViewById(R.id.tvTitle);
      returnView.setTag(title);
      }
    else
      {//Update
      title=(TitleHolder)convertView.getTag();
      returnView=convertView;
      }
    
    // Entries must be ActionInstance objects; anything else fails this cast.
    final ActionBroker.ActionInstance action=(ActionBroker.ActionInstance)dialog.actions.get(position);
    
      
      title.titleView.setText(action.getDescription());
      
    return returnView;
    }
  
  }
