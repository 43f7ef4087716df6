/*
 * Builds an updatePerson XML request from the signed-in person's id and current password plus
 * every non-empty String field of PersonUpdateDetails, and sends it through ServiceConnect.
 * execute waits for callService to return the response map. A success status then copies the
 * changed fields into the app state and saves it.
 */
package com.pelnobex.campusm.util

import android.content.Context
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.connection.ServiceConnect
import org.dom4j.DocumentHelper
import org.dom4j.Namespace
import org.dom4j.QName
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

internal class PersonUpdateCoroutine2(private val context: Context, private val details: PersonUpdateDetails) {
    fun execute(): Boolean {
        val app = context.applicationContext as cmApp
        val connect = ServiceConnect()
        val doc = DocumentHelper.createDocument()
        val campusm = Namespace("", "http://campusm.gw.com/campusm")
        val root = doc.addElement(QName("updatePerson", campusm))
        NetworkHelper.createdom4jElementWithContent(root, "personId", app.personId)
        NetworkHelper.createdom4jElementWithContent(root, "currentPassword", app.password)
        // The requested values are read here so the app state can be updated from them once the
        // server accepts the change.
        val passwordParameter = details.newPassword
        val emailParameter = details.emailAddress
        val firstNameParameter = details.firstName
        val surnameParameter = details.surname
        // Each constructor parameter whose property holds a non-empty String becomes an element
        // named after that parameter. Null, empty and non-String values are skipped, so setting
        // only newPassword sends just that element besides personId and currentPassword.
        for (parameter in PersonUpdateDetails::class.primaryConstructor!!.parameters) {
            val prop = PersonUpdateDetails::class.memberProperties.firstOrNull { it.name == parameter.name }
            val value = prop?.get(details)
            if (value is String) {
                if (value.isNotEmpty()) NetworkHelper.createdom4jElementWithContent(root, parameter.name, value)
            }
        }
        connect.app = app
        connect.dom4jpayload = doc
        connect.url = app.defaults.getProperty("baseURL") + "/updatePerson"
        val response = connect.callService()
        // A fault string means failure. Otherwise success needs a returnStatus map whose type is
        // "S".
        if (!response.containsKey("faultstring")) {
            val rs = response["returnStatus"] as? HashMap<String, String>
            val success = rs?.get("type") == "S"
            if (success) {
                // Only non-empty fields overwrite app state, matching what was sent, and the new
                // password replaces the stored one for later calls.
                if (!firstNameParameter.isNullOrEmpty()) app.firstName = firstNameParameter
                if (!surnameParameter.isNullOrEmpty()) app.surname = surnameParameter
                if (!emailParameter.isNullOrEmpty()) app.email = emailParameter
                if (!passwordParameter.isNullOrEmpty()) app.password = passwordParameter
                app.saveState()
            }
            return success
        }
        return false
    }
}
