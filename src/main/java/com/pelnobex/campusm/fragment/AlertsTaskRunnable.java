/*
 * Runs one of four jobs chosen by opcode for an owner passed as a plain Object, which is an
 * Alerts, FileViewer, RecentItemsAdapter or WebApp depending on the job. The constructor stores
 * owner, payload and extra as given. run casts each of them to the type its opcode needs, so every
 * caller must pair an opcode with matching argument types. Opcodes 0 and 2 hand their follow-up to
 * DispatchRunnable or DispatchRunnable2 on the UI thread. Opcodes 1 and 3 build dialogs directly,
 * so they need a thread that may touch views.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.recent.RecentMenuItem;

import java.io.Serializable;
import java.util.ArrayList;

final class AlertsTaskRunnable implements Runnable {

    public final int opcode;
    final Object owner;
    final Serializable payload;
    final Object extra;

    public AlertsTaskRunnable(Object owner, Serializable payload, Object extra, int opcode) {

        this.opcode = opcode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public void run() {

        switch (this.opcode) {

            // Passes the payload alert list first to removeAlerts and then to the app's
            // deleteAlerts. It then posts DispatchRunnable opcode 0 to the FragmentHolder in
            // extra, so the alert count and menu refresh on the UI thread.
            case 0:
                ((Alerts)this.owner).app.dh.removeAlerts((ArrayList<Alert>)this.payload);

                ((Alerts)this.owner).app.deleteAlerts((ArrayList<Alert>)this.payload);

                ((FragmentHolder)this.extra).runOnUiThread(
                        new DispatchRunnable(this, 0));

                break;

            case 1: {

                // The shown dialog is kept in the viewer's errorDialog field. The OK button has no
                // listener, so clicking it only closes the dialog.
                AlertDialog errorDialog =
                        new AlertDialog.Builder(((FileViewer)this.owner).getActivity())
                                .setMessage((String)this.payload)
                                .setTitle((String)this.extra)
                                .setPositiveButton(((FileViewer)this.owner).getString(android.R.string.ok), null).show();

                ((FileViewer)this.owner).errorDialog = errorDialog;
                break;
            }

            case 2: {

                // The image load runs on whatever thread runs this case, passing 100 as the second
                // argument. The bitmap goes back through the host handler as DispatchRunnable2
                // opcode 11.
                Bitmap bitmap = ((RecentItemsAdapter)this.owner).host.imageLoader.LoadImage(((RecentMenuItem)this.payload).getGridImage(), 100);

                ((RecentItemsAdapter)this.owner).host.handler.post(new DispatchRunnable2(11, this, bitmap));
                break;
            }

            // Opcode 3 and any unknown opcode both treat owner as a WebApp and show a plain OK
            // dialog, with payload as the message and extra as the title.
            case 3:
            default:

                new AlertDialog.Builder(((WebApp)this.owner).getActivity())
                        .setMessage((String)this.payload)
                        .setTitle((String)this.extra)
                        .setPositiveButton("OK", null).show();

                break;
        }
    }
}
