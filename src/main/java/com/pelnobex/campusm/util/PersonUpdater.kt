package com.pelnobex.campusm.util

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This object is used for updating the User information server side
 */
object PersonUpdater {
    const val endpoint = "updatePerson"

    /**
     * Calls endpoint to update Users details
     * @param context: context the update is running from
     * @param onComplete: function that is run when coroutine is finished, receives the result of the update
     * @param newDetails: PersonUpdateDetails object that contains details needed for the update
     */
    fun updatePerson(context: Context, newDetails: PersonUpdateDetails, onComplete: ((Boolean) -> Unit)? = null) {
        // Starts the update without blocking the calling thread
        CoroutineScope(Dispatchers.Main).launch {
            // The network update runs on the IO dispatcher while the caller continues.
            val success = withContext(Dispatchers.IO) {
                PersonUpdateCoroutine2(
                        context,
                        newDetails).execute()
            }
            // Runs on the main thread after the update, not on the IO dispatcher.
            onComplete?.invoke(success)
        }
    }
}
