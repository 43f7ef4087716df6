/*
 * Builds and shows an alert dialog asking for a username and password when a WebView HTTP
 * authentication request needs credentials, with every visible label fetched through DataHelper.
 * The positive button passes both text fields and the HttpAuthHandler to SubmitLoginListener, and
 * the negative button passes the handler and this instance to CancelLoginListener.
 * onLoginCancelled is the shared cancel path: it closes the dialog, cancels the request and then
 * informs the optional listener.
 */
package com.pelnobex.campusm.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.webkit.HttpAuthHandler
import android.widget.EditText
import com.pelnobex.campusm.keele.R
import com.pelnobex.campusm.util.DataHelper

class HttpLoginDialog(
    private val context: Context,
    private val listener: OnLoginDialogActionListener? = null
) {
    companion object {
        // Cancels both the dialog and the pending auth request, then notifies the listener.
        @JvmStatic
        fun onLoginCancelled(handler: HttpAuthHandler, loginDialog: HttpLoginDialog, di: DialogInterface) {
            di.cancel()
            handler.cancel()
            // The safe call skips notification when the dialog was built without a listener.
            loginDialog.listener?.onCancel()
        }
    }

    fun showLoginDialog(handler: HttpAuthHandler) {
        val dialog = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setTitle(DataHelper.getDatabaseString(context, R.string.lp_Log_in))

        // Inflated with a null root because AlertDialog.Builder takes the view through setView.
        val dialogView = inflater.inflate(R.layout.login_dialog, null)
        // The non-null assertions throw NullPointerException if login_dialog lacks either field.
        val username = dialogView.findViewById<EditText>(R.id.username)!!
        val password = dialogView.findViewById<EditText>(R.id.password)!!
        username.hint = DataHelper.getDatabaseString(context, R.string.lp_username)
        password.hint = DataHelper.getDatabaseString(context, R.string.lp_password)

        dialog.setView(dialogView)

        dialog.setPositiveButton(
            DataHelper.getDatabaseString(context, R.string.lp_Log_in),
            SubmitLoginListener(username, password, handler)
        )
        dialog.setNegativeButton(
            DataHelper.getDatabaseString(context, R.string.lp_Cancel),
            CancelLoginListener(handler, this)
        )

        // A new builder and view are made on every call, so each auth request gets a fresh dialog.
        dialog.show()
    }
}
