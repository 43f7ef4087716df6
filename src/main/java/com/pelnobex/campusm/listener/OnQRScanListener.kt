/*
 * Passes the result of a QR scan activity back to a WebView as a call to a JavaScript callback.
 * subscribeForQrEvent registers the listener with the FragmentHolder only when the sending action
 * carries a non-empty "cb" extra. onActiviyResult then builds a call such as cb("contents","...")
 * or cb("error","user cancelled"), posts it to the main looper for evaluateJavascript, and
 * unregisters the listener.
 */
package com.pelnobex.campusm.listener

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.webkit.WebView
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.activity.FragmentHolder
import com.pelnobex.campusm.`object`.ActionBroker
import com.pelnobex.campusm.util.Utils

class OnQRScanListener(
    private val fragmentHolder: FragmentHolder,
    private val webView: WebView,
    private val sendingAction: ActionBroker.ActionInstance) : FragmentHolder.OnActivityResultListener() {

    companion object {

        /**
         * True only for a non-empty "cb" extra; null extras count as empty, so the action is not
         * treated as a QR scan.
         */
        fun isQRScanObject(action: ActionBroker.ActionInstance): Boolean =
                (action.extras?.getString("cb", "") ?: "").length > 0

        // Name of the JavaScript callback passed in the action's extras
        private fun getQrScanCallback(action: ActionBroker.ActionInstance): String =
                action.extras?.getString("cb", "") ?: ""

        private fun sendCancelResult(cb: String, item: OnQRScanListener) {
            val contents = "$cb(\"error\",\"user cancelled\");"
            item.webView.evaluateJavascript(contents, null)
        }

        @JvmStatic
        private fun sendScanResult(scanResult: String?, cb: String, item: OnQRScanListener) {
            // An empty scan is reported as a cancel. Other text is HTML-decoded and then
            // JSON-string-encoded before it is quoted into the script.
            var bodyCode = if (scanResult!!.isEmpty()) {
                "$cb(\"error\",\"user cancelled\");"
            } else {
                "$cb(\"contents\",\"" + Utils.stringEncodedJson(Html.fromHtml(scanResult).toString()) + "\");"
            }

            item.webView.evaluateJavascript(bodyCode, null)
        }
    }

    private val logTag: String? = OnQRScanListener::class.qualifiedName

    override fun onActiviyResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Dbg.d(logTag, "receiving result for activity")

        val action = sendingAction

        if (!isQRScanObject(action)) {
            return
        }

        val cb: String = getQrScanCallback(action)

        when (requestCode) {
            // request code of the QR scan activity
            800 -> if (data != null) {
                val action = data.action
                // Only intents whose action is the ZXing SCAN action are forwarded. Any other data
                // under code 800 sends no script, but the listener is still removed.
                if (action != null && action == "com.google.zxing.client.android.SCAN") {
                    val scanResult = data.getStringExtra("SCAN_RESULT")
                    Dbg.d(logTag, "got scan result: $scanResult")
                    // Posted to the main looper because WebView.evaluateJavascript has to run on
                    // the UI thread.
                    Handler(Looper.getMainLooper()).post {
                        sendScanResult(scanResult, cb, this@OnQRScanListener)
                    }
                }
            } else {
                // A null intent is reported to the page as a user cancel.
                Handler(Looper.getMainLooper()).post {
                    sendCancelResult(cb, this@OnQRScanListener)
                }
            }
        }

        // This runs for every request code, so the listener is dropped after the first result it
        // receives.
        fragmentHolder.removeOnActivityResultListener(this)
    }

    fun subscribeForQrEvent() {
        if (isQRScanObject(this.sendingAction)) {
            fragmentHolder.addOnActivityResultListener(this)
        }
    }
}
