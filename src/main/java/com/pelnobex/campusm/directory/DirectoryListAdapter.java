/*
 * Shows directory contacts in a grid, each entry a string map from which getView builds a display
 * name and a job line. Cells are recycled through a DirectoryItemHolder tag that keeps the views
 * already looked up.
 */
package com.pelnobex.campusm.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DirectoryListAdapter extends ArrayAdapter<Object>
{

    private ArrayList             items;
    /**
     * Static and reassigned by each constructor, so every adapter uses the inflater from the most
     * recently built one.
     */
    private static LayoutInflater inflater = null;

    public DirectoryListAdapter(Context context, int textViewResourceId, ArrayList<Object> objects)
    {
        super(context, textViewResourceId, objects);
        this.items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HashMap<String, String> result = null;
        DirectoryItemHolder holder = null;
        if (convertView == null)
        {
            holder = new DirectoryItemHolder();
            // Inflating with a null root ignores the layout parameters on the item layout's root
            // view.
            convertView = inflater.inflate(R.layout.griditem_directory_contact, null);

            holder.name = (TextView)convertView.findViewById(R.id.tvContactName);
            holder.position = (TextView)convertView.findViewById(R.id.tvContactPosition);
            holder.badge = (ImageView)convertView.findViewById(R.id.ivContactImage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (DirectoryItemHolder)convertView.getTag();
        }
        // Each item is cast to a string map; an item of another type throws ClassCastException
        // here.
        result = (HashMap<String, String>)items.get(position);
        if (result != null)
        {
            String fullName = "";
            String jobPosition="";
            // Parts are joined only when present and non-empty: title Dr, firstName Ann and
            // lastName Lee give "Dr Ann Lee", while lastName alone gives " Lee" with a leading
            // space.
            if(result.containsKey("title") && !result.get("title").equals("")){
                fullName = result.get("title") +" ";
            }
            if(result.containsKey("firstName") && !result.get("firstName").equals("")){
                fullName += result.get("firstName");
            }
            if(result.containsKey("lastName") && !result.get("lastName").equals("")){
                fullName += " "+result.get("lastName");
            }
            holder.name.setText(fullName);
            if(result.containsKey("jobTitle") && !result.get("jobTitle").equals("")){
                jobPosition += result.get("jobTitle");
            }
            // dept is used only when jobTitle is missing or empty; jobTitle "" with dept "Library"
            // gives "LIBRARY".
            if(result.containsKey("dept") && jobPosition.equals("") && !result.get("dept").equals("")){
                jobPosition += result.get("dept");
            }
            // A fixed locale keeps the upper-casing the same whatever the device language.
            jobPosition = jobPosition.toUpperCase(Locale.UK);
            holder.position.setText(jobPosition);
        }


        return convertView;
    }

    public class DirectoryItemHolder
    {
        public TextView  name;
        public TextView  position;
        public ImageView badge;
    }
}
