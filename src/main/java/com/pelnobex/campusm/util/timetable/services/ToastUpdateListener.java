/*
 * Reports calendar update errors to the user as a long toast and ignores completion and password
 * prompts. The service passed in supplies the application object used to show the toast.
 */
package com.pelnobex.campusm.util.timetable.services;

import android.widget.Toast;

import com.pelnobex.campusm.blendedcalendar.OnUpdateListener;
import com.pelnobex.campusm.cmApp;

final class ToastUpdateListener extends OnUpdateListener {
    final TTService service;

    ToastUpdateListener(TTService service) {
        this.service = service;
    }

    @Override // com.pelnobex.campusm.blendedcalendar.OnUpdateListener
    public final void onUpdateComplete() {
    }

    @Override // com.pelnobex.campusm.blendedcalendar.OnUpdateListener
    public final void onPasswordRequired(String str) {
    }

    @Override // com.pelnobex.campusm.blendedcalendar.OnUpdateListener
    public final void onError(String str) {
        cmApp cmapp = this.service.app;
        // With no app reference, the error message is dropped without any feedback.
        if (cmapp != null) {
            // The app context is used, so the toast does not depend on any activity.
            Toast.makeText(cmapp, str, Toast.LENGTH_LONG).show();
        }
    }
}
