/*
 * Runs a task only once calls for the same key stop arriving for the given delay, using one
 * scheduler thread for all keys.
 */
package com.pelnobex.campusm.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Debouncer {
    //each input must have its own key

    private final ScheduledExecutorService scheduler  = Executors.newSingleThreadScheduledExecutor();
    final ConcurrentHashMap<Object,Future<?>> pendingFutures = new ConcurrentHashMap<>();


    /**
     * Schedules the new task first, then cancels whatever was pending under the same key,
     * interrupting it if it is already running. Keys are compared by equals. After shutdown,
     * schedule throws RejectedExecutionException.
     */
    public void debounce(Object key, Runnable runnable, long delay, TimeUnit unit){

        Future<?> prev = pendingFutures.put(key,scheduler.schedule(new ImageTaskRunnable(this,runnable,key,1),delay,unit));

       if(prev != null){
           prev.cancel(true);

       }

    }

    public void shutdown() {
        scheduler.shutdownNow();
    }


}
