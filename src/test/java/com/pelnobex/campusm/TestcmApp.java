package com.pelnobex.campusm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.pelnobex.campusm.service.UploadQueueService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app as the tests run it: Robolectric starts this Test-named subclass of the manifest's
 * application in its place. Robolectric answers a bindService with no service, so the system's
 * part is played here: the upload queue the app binds at its start (beacons deployed) is created
 * and handed to the app's connection, as the system does.
 */
public class TestcmApp extends cmApp {

    @Override
    public void onCreate() {
        ServiceController<UploadQueueService> queue = Robolectric.buildService(UploadQueueService.class);
        // The binding is registered before super.onCreate() because the app binds the upload queue
        // while it starts. If it were registered later, that bind would find no service.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, UploadQueueService.class), queue.get().onBind(null));
        super.onCreate();
        // The queue's own onCreate runs only after the app's start, once the app's connection
        // already holds its binder.
        queue.create();
    }
}
