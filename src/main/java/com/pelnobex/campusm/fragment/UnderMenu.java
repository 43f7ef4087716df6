/*
 * Wires the two-page pane. UnderMenuPagerAdapter serves the Recents and TouchPoints fragments made
 * here through the child fragment manager. Each button's UnderMenuClickListener carries its page
 * index, 0 or 1, and UnderMenuPageListener follows page changes.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * The pane behind the screens (FragmentHolder's back content): a pager with the recent items and
 * profiles on the first page and the recent touch points on the second, with a button for each.
 */
public class UnderMenu extends Fragment {

    ViewPager viewPager;
    Button profilesButton;
    Button touchPointsButton;
    Recents recents;
    TouchPoints touchPoints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_undermenu, container, false);
        // New page fragments are made on every view creation; the adapter, given this fragment,
        // reaches them through these fields.
        recents = new Recents();
        touchPoints = new TouchPoints();

        profilesButton = (Button) rootView.findViewById(R.id.btnRecents);
        profilesButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_recents)));
        profilesButton.setOnClickListener(new UnderMenuClickListener(this, 0));
        touchPointsButton = (Button) rootView.findViewById(R.id.btnTouchPoints);
        touchPointsButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_touch_points)));
        touchPointsButton.setOnClickListener(new UnderMenuClickListener(this, 1));

        viewPager = (ViewPager) rootView.findViewById(R.id.vpUnderMenu);
        viewPager.setAdapter(new UnderMenuPagerAdapter(this, getChildFragmentManager()));
        UnderMenuPageListener pageListener = new UnderMenuPageListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        // Called by hand because adding a page listener does not report the page already shown, so
        // the state for page 0 is set before the first swipe.
        pageListener.onPageSelected(0);
        return rootView;
    }
}
