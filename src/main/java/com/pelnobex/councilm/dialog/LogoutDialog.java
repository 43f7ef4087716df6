/*
 * Builds a logout confirmation as an AlertDialog. While cmApp reports a background download, it
 * builds a notice instead, saying logout must wait. Each text is a string resource passed through
 * DataHelper.getDatabaseString. In the confirmation, Yes goes to LogoutDialogClickListener and No
 * to ConfirmClickListener with code 0, and both are given this fragment.
 */
package com.pelnobex.councilm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class LogoutDialog extends DialogFragment {

    FragmentActivity activity;
    AlertDialog alertDialog;

    cmApp app;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        app = ((cmApp) getActivity().getApplication());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();


        // The activity is kept in a field, where click listeners given this fragment can reach it
        // through package access.
        activity = getActivity();

        boolean downloading = cmApp.isDownloadingInBackground();
        // While a download runs, the method returns early with a dialog that has only OK. OK has a
        // null listener, so tapping it just closes the dialog.
        if(downloading)
        {
            alertDialog =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(DataHelper.getDatabaseString(getString(R.string.lp_logout)))
                            .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_cannotLogout_waitTillAppLoadsData)))
                            .setPositiveButton(DataHelper.getDatabaseString(getString(android.R.string.ok)), null)
                            .show();
            return alertDialog;
        }


        // Both buttons get listeners built with this fragment, which tell the choices apart. No
        // carries code 0.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(layoutInflater.inflate(R.layout.dialog_logoutdialog, null))
                .setTitle(DataHelper.getDatabaseString(getString(R.string.lp_are_you_sure)))
                .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_areYouSure_youWantto_logoutofApp)))
                .setPositiveButton(DataHelper.getDatabaseString(getString(android.R.string.yes)), new LogoutDialogClickListener(this))
                .setNegativeButton(DataHelper.getDatabaseString(getString(android.R.string.no)), new ConfirmClickListener(this, 0))
                .show();
        return alertDialog;
    }

}
