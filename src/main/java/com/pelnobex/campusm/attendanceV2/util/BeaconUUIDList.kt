package com.pelnobex.campusm.attendanceV2.util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The beacon UUIDs the attendance page asked to range (campusm://attendanceValidationsReady),
 * passed on to the listeners registered at the time.
 */
object BeaconUUIDList {

    /**
     * Copy-on-write, so a listener may register or unregister from inside onListUpdated without
     * disturbing the loop below.
     */
    private val listeners = CopyOnWriteArrayList<BeaconUUIDListener>()

    fun addListener(listener: BeaconUUIDListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: BeaconUUIDListener) {
        listeners.remove(listener)
    }

    /**
     * The list is not kept: a listener added after this call never receives it.
     */
    fun setUuidList(uuids: Array<String>) {
        for (listener in listeners) {
            listener.onListUpdated(uuids)
        }
    }
}
