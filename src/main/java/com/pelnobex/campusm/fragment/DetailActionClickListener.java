/*
 * Handles clicks according to an action code fixed at construction. Codes 0, 1 and 2 cast the
 * fragment to DirectoryDetail and the data to a HashMap, then pass its "address", "telNo" or
 * "emailAddress" value to the map, call or email handler. Any other code treats the fragment as a
 * TouchMap and the data as a float array.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

final class DetailActionClickListener implements View.OnClickListener {
    public final int action;
    final Object data;
    final Fragment fragment;

    public DetailActionClickListener(Fragment fragment, Object data, int action) {
        this.action = action;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((DirectoryDetail) this.fragment).manageMap((String) ((HashMap) this.data).get("address"));
                break;
            case 1:
                ((DirectoryDetail) this.fragment).manageCall((String) ((HashMap) this.data).get("telNo"));
                break;
            case 2:
                ((DirectoryDetail) this.fragment).manageSendEmail((String) ((HashMap) this.data).get("emailAddress"));
                break;
            default:
                // Data {12.5f, 40f} shows the toast "X: 12.5, Y: 40.0".
                Toast.makeText(((TouchMap) this.fragment).getActivity(), "X: " + ((float[]) this.data)[0] + ", Y: " + ((float[]) this.data)[1], Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
