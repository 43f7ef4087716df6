/*
 * Dismisses the attendance capture setting dialog once its collapsing view reports that it has
 * collapsed.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.view.CollapsingView;

final class DialogCollapseListener implements CollapsingView.CollapseListener {
   final AttendanceCaptureSettingDialog dialog;

   DialogCollapseListener(AttendanceCaptureSettingDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onCollapse() {
      this.dialog.dismiss();
   }
}
