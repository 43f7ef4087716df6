/*
 * Builds a vertical layout in code: a search field above a RecyclerView that fills the rest of the
 * height. Each edit passes the field's whole text to the adapter's setSearchText. The adapter is
 * built over UniversalAppMinionsManager.minionOrgs with an OrgSelectListener holding this
 * activity. onOrgSelected stores the org, persists it and restarts from Main in a cleared task.
 */
package com.pelnobex.campusm.universalApp

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnobex.campusm.startup.Main

/**
 * The universal app's organisation chooser: a search field over the organisation list; the
 * chosen organisation is kept and the app starts again from Main with it.
 */
class OrgSelectActivity : AppCompatActivity() {
    lateinit var adapter: OrgSelectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = OrgSelectAdapter(this, UniversalAppMinionsManager.minionOrgs, OrgSelectListener(this))
        val search = EditText(this)
        search.id = android.R.id.edit
        search.hint = UniversalAppMinionsManager.searchLabel
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                adapter.setSearchText(s.toString())
            }
        })
        val list = RecyclerView(this)
        list.id = android.R.id.list
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(search)
        // A height of 0 with weight 1 lets the list take all the space below the search field.
        layout.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
    }

    fun onOrgSelected(org: MinionOrg) {
        // Set before persist is called, so persist sees the new choice.
        UniversalAppMinionsManager.selectedOrg = org
        UniversalAppMinionsManager.persist(this)
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Main starts alone.
        startActivity(Intent(this, Main::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
