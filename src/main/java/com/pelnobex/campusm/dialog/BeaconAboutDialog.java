/*
 * A no-title help dialog about beacon attendance: newInstance applies the dialog theme, and
 * onCreateView fills the title and two descriptions with database-backed strings looked up by
 * resource text, plus a done button that dismisses through DialogDismissClickListener with code 0.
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
import com.pelnobex.campusm.util.DataHelper;

public class BeaconAboutDialog extends DialogFragment
{

	public static BeaconAboutDialog newInstance()
	{
		BeaconAboutDialog f = new BeaconAboutDialog();
		f.setStyle(R.style.DialogTheme, R.style.DialogTheme);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// getDialog is non-null only when the fragment is shown as a dialog, and the no-title
		// feature has to be requested before the inflated content is added to the window.
		super.onCreateView(inflater, container, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View root = inflater.inflate(R.layout.dialog_beacon_about, container, false);

		TextView tvTitle = ((TextView) root.findViewById(R.id.tvDialogTitle));
		tvTitle.setText(DataHelper.getDatabaseString(getString(R.string.lp_about_attendance)));

		TextView tvDescription1 = ((TextView) root.findViewById(R.id.tvDescription1));
		tvDescription1.setText(DataHelper.getDatabaseString(getString(R.string.lp_placedBT_Uni_toLocateRoomsStudySpaces)));

		TextView tvDescription2 = ((TextView) root.findViewById(R.id.tvDescription2));
		tvDescription2.setText(DataHelper.getDatabaseString(getString(R.string.lp_beacon_not_inRange_comeCloser)));

		View btnDone = root.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new DialogDismissClickListener(this, 0));

		return root;
	}
}
