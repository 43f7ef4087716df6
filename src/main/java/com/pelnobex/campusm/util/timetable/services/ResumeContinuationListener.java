package com.pelnobex.campusm.util.timetable.services;

import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.util.TTResponseListener;

import kotlin.coroutines.Continuation;

/**
 * Bridges a callback to a coroutine by resuming the stored continuation with the response.
 */
final class ResumeContinuationListener<T> implements TTResponseListener<T> {
    final Continuation<? super TTResponse<T>> continuation;

    public ResumeContinuationListener(Continuation<? super TTResponse<T>> continuation) {
        this.continuation = continuation;
    }

    @Override // com.pelnobex.campusm.util.timetable.util.TTResponseListener
    public final void onComplete(TTResponse<? extends T> t) {
        // A successful Result is the value itself. A continuation may be resumed only once, so
        // onComplete must not fire twice for one listener.
        continuation.resumeWith(t);
    }
}
