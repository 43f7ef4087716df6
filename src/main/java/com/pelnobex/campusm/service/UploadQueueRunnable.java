/*
 * Runs one background upload attempt for UploadQueueService. It does nothing when the queue is
 * empty. Otherwise it either uploads at once or waits on the service's uploadLock for a retry
 * delay. The delay is kept in the app's currentBgRetryTimeLength and saved after each change.
 * After the wait it doubles the delay up to the service's maximum and then calls processQueue.
 */
package com.pelnobex.campusm.service;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.QueueItem;

import java.util.ArrayList;

final class UploadQueueRunnable implements Runnable {
  UploadQueueRunnable(UploadQueueService service) {
    this.service = service;
  }

  public final void run() {
    final cmApp app = ((cmApp)service.getApplication());
    ArrayList qis = service.dataHelper.getQueueItems();
    if(qis.size() > 0)
    {
      // RETRY_NOW (1) is a marker meaning "upload without waiting". After that upload the delay
      // goes back to 0, so the next run takes the first-run path.
      if(app.currentBgRetryTimeLength == UploadQueueService.RETRY_NOW)
      {
        qis = service.dataHelper.getQueueItems();
        if(qis!=null && qis.size()>0){
          Dbg.d("UploadQueue", "Upload Now");
          UploadQueueService.processQueue(this.service);
          app.currentBgRetryTimeLength = 0;
          app.saveState();
          return;
        }
      }



      Dbg.d("UploadQueue", "Sleep for: "+app.currentBgRetryTimeLength);
      try
      {
        synchronized (service.uploadLock)
        {
          // A stored delay of 0 means no delay has been set yet, so the wait uses
          // retryDelayMillis. If that is also 0, wait(0) blocks until startUploadQueue calls
          // notifyAll.
          long millis = app.currentBgRetryTimeLength;
          if(app.currentBgRetryTimeLength == 0){
            millis = service.retryDelayMillis;
          }

          service.uploadLock.wait(millis);

        }
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }

      Dbg.d("UploadQueue", "Next upload time " + app.currentBgRetryTimeLength);

      // Backoff example with retryDelayMillis 30000 and maxRetryDelayMillis 240000: the delay goes
      // 0, 30000, 60000, 120000, 240000. The next doubling, 480000, is over the maximum and takes
      // the final branch.
      if(app.currentBgRetryTimeLength == 0){
        //first run, set delay to be the default
        app.currentBgRetryTimeLength = service.retryDelayMillis;
        app.saveState();
      }else if(app.currentBgRetryTimeLength * 2 <= service.maxRetryDelayMillis)
      {

        app.currentBgRetryTimeLength = app.currentBgRetryTimeLength * 2;
        app.saveState();
      } else {

        // When the delay would pass the maximum, it resets to the base delay and the head item of
        // the list read at the start is dropped from the queue. If nothing remains, the run ends
        // without uploading.
        app.currentBgRetryTimeLength = service.retryDelayMillis;
        app.saveState();

        if(qis!=null && qis.size() > 0)
        {
          QueueItem qi = (QueueItem)qis.get(0);
          service.dataHelper.removeQueueItem(qi);
        }

        qis = service.dataHelper.getQueueItems();
        if(qis == null || qis.size()==0){
          return;
        }
      }


      Dbg.d("UploadQueue", "Doing the upload");
      UploadQueueService.processQueue(this.service);
      // processQueue may already have replaced uploadThread after a failure. The field is cleared
      // only if it still points at this thread, so a newer worker is not forgotten.
      if (service.uploadThread == Thread.currentThread()) {
        service.uploadThread = null;
      }
    }
  }

  final UploadQueueService service;
}
