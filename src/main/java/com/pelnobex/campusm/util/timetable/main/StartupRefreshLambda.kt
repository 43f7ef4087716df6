package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTResponse
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar

/**
 * Runs the startup refresh as a coroutine block and hands its response to the callback.
 */
class StartupRefreshLambda(
    private val context: Context,
    private val date: Calendar,
    private val callback: ((TTResponse<Void>) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the refresh returns; the callback then runs in this coroutine's context, and
     * is skipped when null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is not used.
        val response = TTMain.timeTableStartupRefresh(context, date)
        callback?.invoke(response)
    }
}
