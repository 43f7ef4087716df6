/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging), which the
 * package registry does not serve; see FirebaseMessagingService. A message carries only its data
 * map, the one part the app reads.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
