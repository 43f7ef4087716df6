/*
 * Keeps cmApp.uploadQueueService in step with the service binding. On connection it unwraps the
 * QueueServiceBinder, stores the service and starts its upload queue. On disconnection it sets the
 * field to null, so code that uses the field must expect null.
 */
package com.pelnobex.campusm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelnobex.campusm.service.UploadQueueService;

final class UploadQueueServiceConnection implements ServiceConnection {
    final cmApp app;

    UploadQueueServiceConnection(cmApp cmApp) {
        this.app = cmApp;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        UploadQueueService.QueueServiceBinder binder = (UploadQueueService.QueueServiceBinder) service;
        this.app.uploadQueueService = binder.getService();
        this.app.uploadQueueService.startUploadQueue();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.app.uploadQueueService = null;
    }
}
