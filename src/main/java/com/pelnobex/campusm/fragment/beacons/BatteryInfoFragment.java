/*
 * Battery information screen with two buttons. One opens the system power usage summary. The other
 * opens the host activity's report-a-problem dialog, prefilled with texts for high battery drain.
 * onCreateView inflates the layout, localises the button, title and body texts, and registers this
 * fragment as both buttons' click listener.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class BatteryInfoFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onCreateView and matched by identity in onClick.
     */
    private Button batteryButton;
    private Button feedbackButton;
    private View rootView;
    
    @Override
    public void onClick(final View view) {
        // Views are compared by reference, so any other clicked view is ignored.
        if (this.batteryButton == view) {
            // An implicit intent by action string, handled by the system settings screen for
            // battery use.
            super.startActivity(new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
        }
        else if (this.feedbackButton == view) {
            ((FragmentHolder)super.getActivity()).showReportProblemDialog(DataHelper.getDatabaseString(super.getString(R.string.lp_feedback_for_App)), DataHelper.getDatabaseString(super.getString(R.string.lp_somethingElse)), DataHelper.getDatabaseString(super.getString(R.string.lp_highBatteryDrain)));
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = layoutInflater.inflate(R.layout.battery_info_fragment, viewGroup, false);
        (this.batteryButton = (Button)this.rootView.findViewById(R.id.btnBattery)).setText(DataHelper.getDatabaseString(this.batteryButton.getText().toString()));
        this.batteryButton.setOnClickListener(this);
        (this.feedbackButton = (Button)this.rootView.findViewById(R.id.btnSendFeedback)).setText(DataHelper.getDatabaseString(this.feedbackButton.getText().toString()));
        this.feedbackButton.setOnClickListener(this);
        // The title keeps its layout text, localised, while both body texts come from string
        // resources. The top text joins two strings with no separator.
        final TextView textView = (com.pelnobex.campusm.control.TextView)this.rootView.findViewById(R.id.tvBatteryTitle);
        textView.setText(DataHelper.getDatabaseString(textView.getText().toString()));
        ((com.pelnobex.campusm.control.TextView)this.rootView.findViewById(R.id.tvBatteryTopText)).setText(DataHelper.getDatabaseString(super.getString(R.string.lp_BTmustBeEnabled_noEffectOnDeviceBattery)) + DataHelper.getDatabaseString(super.getString(R.string.lp_checkBatteryFromSettings)));
        ((com.pelnobex.campusm.control.TextView)this.rootView.findViewById(R.id.tvBatteryBottomText)).setText(DataHelper.getDatabaseString(super.getString(R.string.lp_reportHighBatteryUsage)));
        return this.rootView;
    }
}
