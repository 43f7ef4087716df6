package com.pelnobex.campusm.object;

/**
 * A mutable holder for a single string value
 *
 */
final class StringHolder {
    /**
     * Starts empty rather than null, so callers can read it before any value is set.
     */
    String text = "";
}
