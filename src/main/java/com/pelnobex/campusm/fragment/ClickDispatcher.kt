/*
 * Routes a click to one of several handlers, chosen by an integer fixed when the listener is
 * created, so one class serves several buttons.
 */
package com.pelnobex.campusm.fragment

import android.content.Intent
import android.view.View
import com.pelnobex.campusm.universalApp.MasterAppWelcomeActivity
import com.pelnobex.campusm.universalApp.OrgSelectActivity

// Shared click listener; the action index selects which handler runs for the target.
class ClickDispatcher(private val target: Any, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Values 0 to 2 cast the target to RateUsDialog and throw ClassCastException on any other
        // target type; every other value treats it as MasterAppWelcomeActivity.
        when (action) {
            0 -> RateUsDialog.handleLaunchRateFlow(target as RateUsDialog)
            1 -> RateUsDialog.handleDismiss(target as RateUsDialog)
            2 -> RateUsDialog.handleWriteFeedback(target as RateUsDialog)
            else -> {
                val activity = target as MasterAppWelcomeActivity

                val intent = Intent(activity, OrgSelectActivity::class.java)
            }
        }
    }
}
