/*
 * Turns loose boolean strings, given directly or looked up in untyped maps, into Booleans.
 */
package com.pelnobex.campusm.util

object BooleanParser {

    /**
     * Matching ignores case: only "y" or "true" give true, while null and any other text give
     * false.
     */
    fun parseBool(boolValue: String?): Boolean {
        boolValue?.let { value ->
            if (value.lowercase() == "y" || value.lowercase() == "true") {
                return true
            }
        }
        return false
    }

    fun parseBool(map: Map<String, Any>, key: String): Boolean {
        // Missing keys and non-String values count as false.
        if (map.containsKey(key) && map[key] is String) {
            val value = map[key] as String
            if (parseBool(value)) {
                return true
            }
        }

        return false
    }
}
