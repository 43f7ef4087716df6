package com.pelnobex.campusm.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
        // Blocks the calling thread until the update has finished
        runBlocking {
            // The network update runs on the IO dispatcher, yet the caller still waits for it, so
            // calling this on the main thread blocks it.
            val success = withContext(Dispatchers.IO) {
                PersonUpdateCoroutine2(
                        context,
                        newDetails).execute()
            }
            // Runs on the calling thread after the update, not on the IO dispatcher.
            onComplete?.invoke(success)
        }
    }
}
