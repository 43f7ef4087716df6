/*
 * Shows organisations filtered from a fixed collection as a RecyclerView list and reports a tapped
 * row back through a callback. setSearchText rebuilds the suggestions list, which alone drives
 * item count and binding, so nothing is shown until a search fills it. Each created row gets a
 * click listener holding its view holder and this adapter, and dispatchOrgSelected passes that
 * holder's current org to onSelect. Binding only assigns the org, whose setter loads the icon and
 * name.
 */
package com.pelnobex.campusm.universalApp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnobex.campusm.keele.R
import com.squareup.picasso.Picasso

class OrgSelectAdapter(
    val context: Context,
    val orgs: Collection<MinionOrg>,
    val onSelect: (MinionOrg) -> Unit
) : RecyclerView.Adapter<OrgSelectAdapter.OrgViewHolder>() {
    val suggestions = ArrayList<MinionOrg>()

    var inflater: LayoutInflater? = null

    fun setSearchText(searchText: String) {
        if (UniversalAppMinionsManager.searchByName) {
            // In name mode, text of two characters or fewer leaves the previous suggestions
            // untouched; e.g. "ke" keeps whatever "kee" matched.
            if (searchText.length > 2) {
                suggestions.clear()
                // Case-insensitive match on the org name or its aliases
                suggestions.addAll(orgs.filter {
                    (it.name.lowercase().contains(searchText.lowercase()) || it.appAliases?.lowercase()?.contains(searchText.lowercase()) == true)
                })
                notifyDataSetChanged()
            }
        } else {
            suggestions.clear()
            // Code mode matches case-sensitively at any length, so empty text selects every org.
            suggestions.addAll(orgs.filter { it.orgCode.contains(searchText) })
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = suggestions.size

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {
        holder.org = suggestions[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder {

        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }

        val view = inflater?.inflate(R.layout.minion_org_list_item, parent, false)!!
        val viewHolder = OrgViewHolder(view)

        view.setOnClickListener(OrgSelectClickListener(viewHolder, this))

        return viewHolder
    }

    class OrgViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val iconView: ImageView = view.findViewById(R.id.orgIcon)!!
        private val nameView: TextView = view.findViewById(R.id.orgName)!!

        var org: MinionOrg? = null
            set(value) {
                field = value
                // A null icon cancels any pending load so a recycled row does not keep the
                // previous org's image.
                value?.appIcon?.let {
                    Picasso.get()
                        .load(it)
                        .into(iconView)
                } ?: run {
                    Picasso.get().cancelRequest(iconView)
                    iconView.setImageDrawable(null)
                }
                nameView.text = value?.name
            }

    }

    companion object {
        @JvmStatic
        fun dispatchOrgSelected(viewHolder: OrgViewHolder, adapter: OrgSelectAdapter) {
            viewHolder.org?.let {
                adapter.onSelect.invoke(it)
            }
        }

    }
}
