/*
 * Mutable record of one tracked event; every value is a string except the delete flag.
 */
package com.pelnobex.campusm.util;

/**
 * Represents a single track event
 */
final class TrackEvent {
    String name;
    String logLevel;
    String clientSessionId;
    String tag;
    String description;
    String eventPayload;
    String clientTimestamp;
    String userAgent;
    String currentLocation;
    String beaconIds;
    String startupTimeLastUpdated;
    String profilesLastUpdated;
    String rolesLastUpdated;
    String cmauthToken;
    String hash;
    /**
     * Starts false for each new event.
     */
    boolean deleteFlag = false;
}
