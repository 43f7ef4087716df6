/*
 * Handles a dialog button in one of three ways by opcode, casting the host fragment to the type
 * that opcode expects. It deletes a folder in FileViewer, submits a password in SettingsProfile,
 * or opens a downloaded file in WebApp. payload carries, in the same order, the folder data, the
 * password EditText or the downloaded file data.
 */
package com.pelnobex.campusm.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FolderData;

final class MultiActionClickListener implements DialogInterface.OnClickListener {

    public final int opcode;
    final Fragment host;
    final Object payload;

    public MultiActionClickListener(Fragment host, Object payload, int opcode) {

        this.opcode = opcode;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (this.opcode) {

            case 0: {

                ((FileViewer)this.host).app.getFileManager().deleteFolder(((FolderData)this.payload).getPath());
                // Reloading after the delete makes the removed folder disappear from the list.
                FileViewer.loadFiles(((FileViewer)this.host));

                break;
            }

            case 1: {

                InputMethodManager imm =
                        (InputMethodManager)((SettingsProfile)this.host).getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard first, then copies the typed text into enteredPassword before
                // validateAndSave runs.
                imm.hideSoftInputFromWindow(((EditText)this.payload).getApplicationWindowToken(), 0);

                ((SettingsProfile)this.host).enteredPassword = ((EditText)this.payload).getText().toString();
                ((SettingsProfile)this.host).validateAndSave();

                break;
            }

            default:

                // Any failure to dismiss the download dialog is ignored, so the file still opens.
                try {
                    ((WebApp)this.host).downloadDialog.dismiss();
                }
                catch (Exception ignored) {}

                WebApp.openDownloadedFile(((WebApp)this.host), ((FileData)this.payload).getCachePath());

                break;
        }
    }
}
