package com.pelnobex.campusm.util.timetable.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Runs [block] for every item on the IO dispatcher and waits for all of them to finish.
 */
internal class AwaitAllLambda(
    private val items: Collection<Any?>,
    private val block: suspend (Any?) -> Any?
) {
    /**
     * Starts every job before awaiting any, so they run concurrently; the first failing await
     * throws and the rest are not awaited.
     */
    suspend fun invoke(scope: CoroutineScope) {
        val deferJobs = items.map { deferrer ->  scope.async(Dispatchers.IO) { block(deferrer) } }

        deferJobs.forEach { it.await() }
    }
}
