/*
 * Forces a Material bottom sheet dialog to open at full height instead of its partly collapsed
 * peek state.
 */
package com.pelnobex.campusm.fragment

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelnobex.campusm.keele.R

// Fully expands the bottom sheet as soon as the dialog is shown.
class BottomSheetShowListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // The lookup runs at show time, when the dialog holds the design_bottom_sheet frame; if it
        // is missing, the non-null assertion throws.
        val bottomSheetLayout = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheetLayout!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
