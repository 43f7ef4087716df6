/*
 * Builds its layout in code: a vertical stack of a large title, a subtitle and a button, with
 * every text read from UniversalAppMinionsManager when the screen is created. The button opens
 * OrgSelectActivity and leaves this screen in place.
 */
package com.pelnobex.campusm.universalApp

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The universal app's welcome: the labels the organisation list came with, and a button that
 * opens the organisation chooser.
 */
class MasterAppWelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = UniversalAppMinionsManager.mainLabel; textSize = 22f })
        layout.addView(TextView(this).apply { text = UniversalAppMinionsManager.secondaryLabel })
        layout.addView(Button(this).apply {
            // A framework id, so the button can be found without a layout resource.
            id = android.R.id.button1
            text = UniversalAppMinionsManager.searchLabel
            setOnClickListener { startActivity(Intent(this@MasterAppWelcomeActivity, OrgSelectActivity::class.java)) }
        })
        setContentView(layout)
    }
}
