/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), which the
 * package registry does not serve. Push delivery needs Google's servers, so this is a plain
 * stand-in written from its one subclass (FCM/CampusmMessagingService): a Service whose
 * onMessageReceived/onNewToken the app overrides. A test or a run hands a message by calling
 * onMessageReceived(new RemoteMessage(data)) on the created service, or a token by onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
