/*
 * ArrayAdapter that shows each previous download as one text row built from a HashMap entry: its
 * description, a localised version label and its last-update time. The stored time is parsed from
 * a fixed UK-format string and then reformatted through the app's timeDateFormat setting.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

final class PreviousDownloadAdapter extends ArrayAdapter {
  private ArrayList items;
  private LayoutInflater inflater;
  final PreviousDownload download;
  
  public PreviousDownloadAdapter( PreviousDownload download, FragmentActivity activity, ArrayList items ) {
    // Resource id -1 is passed because getView inflates its own layout and does not use the
    // superclass's row resource.
    super( activity, -1, items );
    this.download = download;
    // 'layout_inflater' is the value of Context.LAYOUT_INFLATER_SERVICE.
    this.inflater = ( LayoutInflater )activity.getSystemService( "layout_inflater" );
    this.items = items;
  }

  @Override
  public final View getView( int position, View convertView, ViewGroup parent ) {
    // A new row is inflated on every call; convertView is not reused.
    View itemView = this.inflater.inflate( R.layout.listitem_previous_download_item, ( ViewGroup )null );
    HashMap item = ( HashMap )this.items.get( position );
    com.pelnobex.campusm.control.TextView textView = ( com.pelnobex.campusm.control.TextView )itemView.findViewById( R.id.item );
    // Expects day, abbreviated month, year, hour and minute. Locale.UK fixes English month names
    // whatever the device locale.
    SimpleDateFormat format = new SimpleDateFormat( "dd MMM yyyy HH:mm", Locale.UK );

    Date date = null;
    try {
      // On a ParseException, date stays null and is still passed to getDateFormat. A missing
      // lastupdate key makes parse throw NullPointerException, which this catch does not handle.
      date = format.parse( ( String )item.get( "lastupdate" ) );
    } catch ( ParseException e ) {
      e.printStackTrace();
    }
    String dateText = this.download.app.getDateFormat( "timeDateFormat", date, this.download.getActivity().getBaseContext() );

    textView.setText( ( String )item.get( "desc" ) + " " + DataHelper.getDatabaseString( this.download.getString( R.string.lp_Version ) ) + " " + dateText );

    return itemView;
  }
}
