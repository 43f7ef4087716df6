/*
 * Holds process-wide state for choosing an organisation: the selected org, the fetched org list
 * and whether searches match by name or code. getMinionOrgs builds an XML request with the master
 * org credentials, sends it through ServiceConnect and turns the map response into a
 * MinionOrgResponse, updating selectionOption on the way. init restores the selection from the
 * MinionSettings preferences, persist writes it back, and clear wipes it. init should run before
 * selectedOrg or searchByName are read so saved values take effect.
 */
package com.pelnobex.campusm.universalApp

import android.content.Context

import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.connection.ServiceConnect
import com.pelnobex.campusm.util.NetworkHelper

import org.dom4j.Document
import org.dom4j.DocumentHelper
import org.dom4j.Namespace
import org.dom4j.QName

object UniversalAppMinionsManager {
    var selectedOrg: MinionOrg? = null
    var minionOrgs: Collection<MinionOrg> = mutableListOf()

    var selectionOption: String = "app_name"
    /**
     * True only for the exact string "app_name"; any other value from the server or preferences
     * switches the adapter to code matching.
     */
    val searchByName get() = selectionOption == "app_name"

    var mainLabel = ""
    var secondaryLabel = ""
    var searchLabel = ""

    private fun buildOrgListRequest(context: Context): Document {
        val request = DocumentHelper.createDocument()
        val root = request.addElement(
            QName(
                "listAvailableOrganisationsRequest",
                Namespace("", "http://campusm.gw.com/campusm")
            )
        )

        NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getMasterOrgCode(context))
        NetworkHelper.createdom4jElementWithContent(root, "password", cmApp.getMasterOrgPassword(context))

        return request
    }

    private fun parseOrgResponse(response: HashMap<String, Any>): MinionOrgResponse {
        // A non-empty fault string short-circuits with an error-only response; no lists or labels
        // are read.
        val faultString = (response["faultstring"] as String?)
        if (!faultString.isNullOrEmpty()) {
            return MinionOrgResponse(error = faultString)
        }

        val orgListResp = (response["listAvailableOrganisationsResponse"] as HashMap<String, Any>)

        // The mode is written straight into this object rather than into the returned response.
        if (orgListResp.containsKey("appSelection")) {
            selectionOption = orgListResp["appSelection"] as String
        }

        val orgResponse = orgListResp["organisations"]
        val labels = (orgListResp["labels"] as HashMap<String, String>)
        val mainLabel = labels["mainLabel"]
        val secondaryLabel = labels["secondaryLabel"]
        val searchLabel = labels["searchLabel"]

        // A single organisation arrives as a map holding an "organisation" entry, several as a
        // list; if that one entry is incomplete, neither branch returns and an empty response
        // comes back.
        if (orgResponse is HashMap<*, *>) {
            val org = parseOrg((orgResponse as Map<String, *>)["organisation"] as HashMap<String, String>)
            if (org != null) {
                val orgs = arrayListOf<MinionOrg>()
                orgs.add(org)
                return MinionOrgResponse(mainLabel = mainLabel, secondaryLabel = secondaryLabel, searchLabel = searchLabel, orgs = orgs)
            }
        }

        if (orgResponse is List<*>) {
            val orgList = orgResponse as List<HashMap<String, String>>
            val orgs = arrayListOf<MinionOrg>()
            // Incomplete entries are dropped, so a list of three with one missing dcUrl yields two
            // orgs.
            for (org in orgList) {
                val minionOrg = parseOrg(org)
                minionOrg?.let {
                    orgs.add(it)
                }
            }

            return MinionOrgResponse(mainLabel = mainLabel, secondaryLabel = secondaryLabel, searchLabel = searchLabel, orgs = orgs)
        }

        return MinionOrgResponse()
    }

    private fun parseOrg(minionOrgResp: HashMap<String, String>): MinionOrg? {
        val appIcon = minionOrgResp["appIcon"]
        val orgCode = minionOrgResp["orgCode"]
        val name = minionOrgResp["appName"]
        val password = minionOrgResp["orgMobilePassword"]
        val dcUrl = minionOrgResp["dcUrl"]
        val appAliases = minionOrgResp["appAliases"]

        // appIcon and appAliases are optional; the other four fields must all be present.
        if(orgCode != null && name != null && password != null && dcUrl != null) {
            return MinionOrg(orgCode, password, name, dcUrl, appIcon, appAliases)
        }

        return null
    }

    fun clear(context: Context) {
        val prefs = context.getSharedPreferences("MinionSettings", Context.MODE_PRIVATE)
        prefs.edit().apply {
            // Removing the code alone is enough to stop init from restoring a selection, as init
            // needs code, name, password and dcUrl.
            putString("selectedOrgCode", null)
            putString("selectedOrgPassword", null)
            putString("selectedOrgName", null)
            putString("selectedOrgIcon", null)

            putString("appSelection", null)

            apply()
        }

        selectedOrg = null
    }

    val minionOrgImage: String?
        get() = selectedOrg?.appIcon

    fun getMinionOrgs(act: Context): MinionOrgResponse? {
        try {
            val connectionManager = ServiceConnect()

            val requestDoc = buildOrgListRequest(act)
            // The cast throws if the application is not a cmApp; like any other exception here it
            // is printed and turned into null.
            connectionManager.app = act.applicationContext as cmApp
            connectionManager.dom4jpayload = requestDoc
            connectionManager.url = cmApp.getMasterBaseUrl(act) + "/listAvailableOrganisationsService"
            // A null response returns null, distinct from a parsed response carrying an error.
            val resp = connectionManager.callService() ?: return null

            val orgListResp = parseOrgResponse(resp)
            return orgListResp

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun init(context: Context) {
        val prefs = context.getSharedPreferences("MinionSettings", Context.MODE_PRIVATE)
        val code = prefs.getString("selectedOrgCode", null)
        val password = prefs.getString("selectedOrgPassword", null)
        val name = prefs.getString("selectedOrgName", null)
        val icon = prefs.getString("selectedOrgIcon", null)
        val dcUrl = prefs.getString("selectedOrgDcUrl", null)
        val appAliases = prefs.getString("selectedAliases", null)
        val appSelection = prefs.getString("appSelection", null)

        // A partial saved set leaves selectedOrg unchanged rather than clearing it.
        if (code != null && name != null && password != null && dcUrl != null) {
            selectedOrg = MinionOrg(code, password, name, dcUrl, icon, appAliases)
        }
        if (appSelection != null) {
            selectionOption = appSelection
        }
    }

    fun persist(context: Context) {
        val prefs = context.getSharedPreferences("MinionSettings", Context.MODE_PRIVATE)
        // Null fields are written as null, which removes those keys, so a null selectedOrg empties
        // every org entry but keeps appSelection.
        prefs.edit().apply {
            putString("selectedOrgCode", selectedOrg?.orgCode)
            putString("selectedOrgPassword", selectedOrg?.password)
            putString("selectedOrgName", selectedOrg?.name)
            putString("selectedOrgIcon", selectedOrg?.appIcon)
            putString("selectedOrgDcUrl", selectedOrg?.dcUrl)
            putString("selectedAliases", selectedOrg?.appAliases)
            putString("appSelection", selectionOption)

            apply()
        }
    }
}
