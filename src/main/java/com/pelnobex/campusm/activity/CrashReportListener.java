package com.pelnobex.campusm.activity;

import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.TrackEventsHelper;

import java.util.Arrays;

//Simple listener to collect additional details to send with a crash report
//after a crash has occurred.
final class CrashReportListener implements CrashesListener {
    /**
     * Returning true means reports are processed, so the attachment below is collected.
     */
    public boolean shouldProcess(ErrorReport report) {
        return true;
    }

    public boolean shouldAwaitUserConfirmation() {
        return false;
    }

    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
        // Tags the crash with the client session id and also logs an error event with the same id.
        ErrorAttachmentLog attachment = ErrorAttachmentLog.attachmentWithText("clientSessionId = " + cmApp.getCurrentClientSessionId(), null);

        TrackEventsHelper.addEventLog("FragmentHolder", "Application Crashed", "clientSessionId = " + cmApp.getCurrentClientSessionId(), TrackEventsHelper.LogLevel.ERROR);
        // The list's second entry is null.
        return Arrays.asList(new ErrorAttachmentLog[]{attachment, null});
    }

    public void onBeforeSending(ErrorReport report) {
    }

    public void onSendingFailed(ErrorReport report, Exception e) {
    }

    public void onSendingSucceeded(ErrorReport report) {
    }
}
