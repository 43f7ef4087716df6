/*
 * Plain holder of device and account values for track events, created either empty or by copying
 * entries out of a string map.
 */
package com.pelnobex.campusm.util;

import java.util.Map;

/**
 * Device & setup data for use by track events
 */
final class DeviceDetails {
    String platform;
    String deviceBrand;
    String deviceModel;
    String network;
    String language;
    String country;
    String languagePackId;
    String firebaseToken;
    String orgCode;
    String personId;
    String profileId;
    String buildNumber;
    /**
     * udid and os are never read from the map, so they stay null unless assigned directly.
     */
    String udid;
    String os;

    DeviceDetails() {
    }

    // builds the details from a device map
    DeviceDetails(Map<String, String> deviceMap) {
        // A key missing from the map leaves its field null, because Map.get returns null for it.
        this.platform = deviceMap.get("platform");
        this.deviceBrand = deviceMap.get("deviceBrand");
        this.deviceModel = deviceMap.get("deviceModel");
        this.network = deviceMap.get("network");
        this.language = deviceMap.get("language");
        this.country = deviceMap.get("country");
        this.platform = deviceMap.get("platform");
        // The map key is spelled languagepackId, with a lower-case p, unlike the field name.
        this.languagePackId = deviceMap.get("languagepackId");
        this.firebaseToken = deviceMap.get("firebaseToken");
        // orgCode is read from the "orgId" key, not from a key named after the field.
        this.orgCode = deviceMap.get("orgId");
        this.personId = deviceMap.get("personId");
        this.profileId = deviceMap.get("profileId");
        this.buildNumber = deviceMap.get("buildNumber");
    }
}
