/*
 * Shows the "fault" text of a reply map in an alert on the web app fragment's activity, with a
 * single OK button. It builds a dialog, so it must run on the UI thread.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.Map;

final class FaultDialogRunnable2 implements Runnable
{
    final Map fault;
    final WebAppServiceListener wrapper;
    
    FaultDialogRunnable2(final WebAppServiceListener wrapper, final Map fault) {
        super();
        this.wrapper = wrapper;
        this.fault = fault;
    }
    
    @Override
    public final void run() {
        final String s = (String)this.fault.get("fault");
        // The null listener makes OK simply dismiss the dialog.
        new AlertDialog.Builder(this.wrapper.webApp.getActivity()).setMessage(s).setPositiveButton(DataHelper.getDatabaseString(this.wrapper.webApp.getString(R.string.lp_OK)), null).show();
    }
}
