/*
 * Builds the touch point list screen. The list is read once from the app's recent manager when the
 * view is created, TouchPointAdapter presents it, and an empty-view text stands in when there are
 * no rows. The overflow button opens a PopupMenu holding only the help item, whose clicks go to
 * TouchPointsMenuListener; showHelp builds the dialog that item can open. Every shown text first
 * goes through DataHelper.getDatabaseString.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentTouchPoint;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent touch points (NFC/QR/beacon locations met) of the current profile, oldest first,
 * with a help entry in the overflow menu.
 */
public class TouchPoints extends Fragment {

    cmApp app;
    LayoutInflater inflater;
    List<RecentTouchPoint> touchPoints = new ArrayList<RecentTouchPoint>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        app = (cmApp) getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.fragment_touchpoints, container, false);

        // Replaces the field's initial empty list each time the view is created; the adapter below
        // is given this fragment, not the list.
        touchPoints = app.getRecentManager().getRecentTouchPointByProfileID(app.profileId);
        ListView listView = (ListView) rootView.findViewById(R.id.lvList);
        TextView emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setText(DataHelper.getDatabaseString(getString(R.string.lp_no_touch_points)));
        // With the empty view set, the ListView shows that text in its place whenever the adapter
        // has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new TouchPointAdapter(this));

        ImageButton menuButton = (ImageButton) rootView.findViewById(R.id.ibMenu);
        PopupMenu popup = new PopupMenu(getActivity(), menuButton);
        // The item's id, R.id.action_help, is what the menu listener can tell it by; its group and
        // order are both 0.
        popup.getMenu().add(0, R.id.action_help, 0, DataHelper.getDatabaseString(getString(R.string.lp_Help)));
        popup.setOnMenuItemClickListener(new TouchPointsMenuListener(this));
        // The popup is built once per view and anchored to the button, so a click only has to show
        // it.
        menuButton.setOnClickListener(new PopupShowListener(popup));
        return rootView;
    }

    /**
     * Static and given the fragment; the OK button has no listener, so it only closes the dialog.
     */
    static void showHelp(TouchPoints touchPoints) {
        new AlertDialog.Builder(touchPoints.getActivity())
                .setTitle(DataHelper.getDatabaseString(touchPoints.getString(R.string.lp_touch_points)))
                .setMessage(DataHelper.getDatabaseString(touchPoints.getString(R.string.lp_touch_points_help)))
                .setPositiveButton(DataHelper.getDatabaseString(touchPoints.getString(R.string.lp_OK)), null)
                .show();
    }

    /**
     * Opens the overflow menu of the touch point list.
     */
    static final class PopupShowListener implements View.OnClickListener {
        final PopupMenu popup;

        PopupShowListener(PopupMenu popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.show();
        }
    }
}
