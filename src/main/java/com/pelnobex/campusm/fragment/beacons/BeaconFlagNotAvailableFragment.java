/*
 * Screen telling the user that attendance capture is not supported, to look for a store update, or
 * to contact support. It has a button that opens the app's store listing. The title joins three
 * localised messages with blank lines between them. onClick opens androidMarketplaceUrl with a
 * VIEW intent only when the URL is non-empty.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class BeaconFlagNotAvailableFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private Button storeButton;
    
    @Override
    public void onClick(final View view) {
        if (view == this.storeButton) {
            final cmApp cmApp = (cmApp)this.getActivity().getApplication();
            // The application is checked for null before its store URL is read.
            if (cmApp != null) {
                final String androidMarketplaceUrl = cmApp.androidMarketplaceUrl;
                // A null or empty URL makes the click do nothing, with no message to the user.
                if (androidMarketplaceUrl != null && androidMarketplaceUrl.length() > 0) {
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(cmApp.androidMarketplaceUrl));
                    this.getActivity().startActivity(intent);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_beacon_flag_not_available, viewGroup, false);
        ((TextView)this.rootView.findViewById(R.id.tvTitle)).setText(DataHelper.getDatabaseString(this.getString(R.string.lp_attendanceNotSupported)) + "\n\n" + DataHelper.getDatabaseString(this.getString(R.string.lp_checkPlaystoreForPendingUpdates)) + "\n\n" + DataHelper.getDatabaseString(this.getString(R.string.lp_contactSupport_ifNoUpdates)));
        (this.storeButton = (Button)this.rootView.findViewById(R.id.btnGotoStore)).setText(DataHelper.getDatabaseString(this.storeButton.getText().toString()));
        // The fragment listens for itself; onClick ignores any view other than this button.
        this.storeButton.setOnClickListener(this);
        return this.rootView;
    }
}
