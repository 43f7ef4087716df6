/*
 * A no-title class information dialog whose title and description are fixed English text rather
 * than database strings. Its calendar button goes to OpenCalendarClickListener, and its done
 * button goes to DialogDismissClickListener with code 1, where the about dialog passes 0.
 */
package com.pelnobex.campusm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class BeaconClassDialog extends DialogFragment
{

	public static BeaconClassDialog newInstance()
	{
		BeaconClassDialog f  = new BeaconClassDialog();
		f.setStyle(R.style.DialogTheme, R.style.DialogTheme);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View root = inflater.inflate(R.layout.dialog_beacon_class_info, container, false);

		TextView tvTitle = ((TextView) root.findViewById(R.id.tvDialogTitle));
		tvTitle.setText("Class Information");

		TextView tvDescription1 = ((TextView) root.findViewById(R.id.tvDescription1));
		tvDescription1.setText("Check the class is displayed in the app and then try again.");

		// The layout must contain btnCalendar, since the result of findViewById is used without a
		// null check.
		root.findViewById(R.id.btnCalendar).setOnClickListener(new OpenCalendarClickListener(this));

		View btnDone = root.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new DialogDismissClickListener(this, 1));

		return root;
	}
}
