/*
 * Bottom-sheet dialog listing what each check-in status in the attendance history means. onCreate
 * inflates the layout and makes the collapsing view full width and collapsible. It pins the window
 * to the bottom and localises every label. The not-checked-in row appears only when a module
 * setting allows it, and the close icon gets a click handler.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ModuleSettingHelper;
import com.pelnobex.campusm.view.CollapsingView;

public class AttendanceCaptureSettingDialog extends Dialog
{
    /**
     * Assigned in onCreate; null before the dialog is first created.
     */
    private CollapsingView collapsingView;
    
    /**
     * n is the theme style; newInstance always passes R.style.BottomSheetStyle.
     */
    public AttendanceCaptureSettingDialog(final Context context, final int n) {
        super(context, n);
    }
    
    /**
     * Call only after setContentView. The id must name a com.pelnobex.campusm.control.TextView,
     * otherwise the cast fails.
     */
    private void setLocalizedText(final int n, final String s) {
        ((TextView)this.findViewById(n)).setText(DataHelper.getDatabaseString(s));
    }
    
    public static AttendanceCaptureSettingDialog newInstance(final Context context) {
        return new AttendanceCaptureSettingDialog(context, R.style.BottomSheetStyle);
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.dialog_attendance_capture_setting);
        this.collapsingView = (CollapsingView)this.findViewById(R.id.cvCollapse);
        // Full width and wrap-content height.
        this.collapsingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Collapse events go to a DialogCollapseListener bound to this dialog.
        this.collapsingView.setCollapseListener(new DialogCollapseListener(this));
        this.collapsingView.setEnabled(true);
        // getWindow can return null, so gravity is applied only when a window exists.
        final Window window = super.getWindow();
        if (window != null) {
            // Pins the sheet to the bottom edge.
            window.setGravity(Gravity.BOTTOM);
        }
        // Each English literal is passed through DataHelper.getDatabaseString before being shown,
        // like the resource strings elsewhere.
        this.setLocalizedText(R.id.tvAttendanceCapture, "Check In Information");
        this.setLocalizedText(R.id.tvAutomatical, "You automatically checked in.");
        this.setLocalizedText(R.id.tvHaveCheckinClass, "You manually checked in.");
        this.setLocalizedText(R.id.tvSomeOneCheckin, "You were checked in by someone else e.g. your lecturer.");
        this.setLocalizedText(R.id.tvNotRequirCheckin, "This class did not require check in.");
        this.setLocalizedText(R.id.tvQueue, "Your check in will be uploaded when there is a data connection.");
        this.setLocalizedText(R.id.tvYouDidNotCheckIn, "You did not check in to this class which required check in.");
        this.setLocalizedText(R.id.tvWebCheckIn, "You manually checked in using Web Check-in.");
        final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.llCross);
        // The setting is read per profile, using the application's current profileId.
        final cmApp app = (cmApp)this.getContext().getApplicationContext();
        // The "not checked in" row shows only when the attendance module setting is "Y", ignoring
        // case; otherwise it is GONE, not INVISIBLE, so it takes no space.
        if ("Y".equalsIgnoreCase(ModuleSettingHelper.getModuleSetting(app, app.profileId, "attendance", "history_not_checked_in_visible"))) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        else {
            linearLayout.setVisibility(View.GONE);
        }
        // The close icon uses FragmentActionClickListener with code 0; the check-in history screen
        // uses code 1 for its info icon.
        this.findViewById(R.id.ivClose).setOnClickListener(new FragmentActionClickListener(this, 0));
    }
}
