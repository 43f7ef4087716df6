/*
 * Row that shows a School by name with a remove button, for a FlowServiceDetailForSchool. It
 * reuses a recycled view only if that view contains a tvTitle, inflates
 * listitem_school_address_item otherwise, and sets no tag.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.School;

final class SchoolAddressRow extends ListItemRow
{
    final FlowServiceDetailForSchool detail;
    School school;

    public SchoolAddressRow (FlowServiceDetailForSchool detail, School s)
    {
        super();
        this.detail = detail;
        school = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2 = view;
        if (view == null)
        {
            view2 = layoutinflater.inflate(R.layout.listitem_school_address_item, null);
        }
        TextView title = (com.pelnobex.campusm.control.TextView)view2.findViewById(R.id.tvTitle);
        // A recycled view without tvTitle is replaced by a new inflation, so the title lookup
        // below finds a view.
        if (title == null)
        {
            view2 = layoutinflater.inflate(R.layout.listitem_school_address_item, null);
            title = (com.pelnobex.campusm.control.TextView)view2.findViewById(R.id.tvTitle);
        }
        title.setText(school.getName());
        Button removeButton = (Button)view2.findViewById(R.id.removeSchool);
        // A new listener is attached on each bind, replacing the one a recycled view kept from an
        // earlier row.
        removeButton.setOnClickListener(new SwitchClickListener(this, 1));
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        return 0;
    }
}
