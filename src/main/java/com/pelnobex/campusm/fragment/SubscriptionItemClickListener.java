/*
 * Flips the subscription checkbox in a tapped row, so a tap anywhere on the row toggles it. Rows
 * without that checkbox are left as they are.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.pelnobex.campusm.keele.R;

final class SubscriptionItemClickListener implements AdapterView.OnItemClickListener
{
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.subscrtiption);
		if (checkbox != null)
			checkbox.setChecked(!checkbox.isChecked());
	}
}
