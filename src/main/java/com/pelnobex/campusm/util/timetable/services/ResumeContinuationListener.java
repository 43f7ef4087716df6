package com.pelnobex.campusm.util.timetable.services;

import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.util.TTResponseListener;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

/**
 * Bridges a callback to a coroutine by resuming the stored continuation with the response.
 */
final class ResumeContinuationListener implements TTResponseListener {
    public final int kind;
    final Continuation continuation;

    public ResumeContinuationListener(SafeContinuation safeContinuation, int i) {
        this.kind = i;
        this.continuation = safeContinuation;
    }

    @Override // com.pelnobex.campusm.util.timetable.util.TTResponseListener
    public final void onComplete(TTResponse t) {
        Continuation continuation = this.continuation;
        // Every kind, including unknown ones, resumes the continuation the same way with a
        // successful Result.
        switch (this.kind) {
            case 0:
                // A SafeContinuation may be resumed only once, so onComplete must not fire twice
                // for one listener.
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 1:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 2:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 3:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 4:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 5:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            case 6:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
            default:
                continuation.resumeWith(Result.constructor_impl(t));
                return;
        }
    }
}
