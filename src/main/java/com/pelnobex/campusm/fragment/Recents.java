/*
 * Shows recently used profiles in a spinner, with the current profile first, and the selected
 * profile's recent menu items in a grid, headed by a Home entry. Selecting a profile records it as
 * recent, loads its cached startup data and shows a progress dialog. If the profile has already
 * done startup, the chosen item opens at once. Otherwise a RecentsLoginRunnable thread does the
 * work. setupAndStart posts its results back through handler. openMenuItem ends the flow by
 * launching FragmentHolder with the item's code and finishing the current activity.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentManager;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;

public class Recents extends Fragment
{
    private View rootView;
    private RecentManager recentManager;

    ArrayList recentProfiles = new ArrayList();
    private RecentsSpinnerAdapter profileSpinnerAdapter;
    private RecentItemsAdapter recentItemsAdapter;

    ArrayList recentMenuItems = new ArrayList();
    
    cmApp app;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    Handler handler;
    ProgressDialog progressDialog;

    private GridView menuGridView;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflate.inflate(R.layout.fragment_recents, null);
        Dbg.d("RECENTS", "Starting recents...");

        handler = new Handler();
        recentManager = (((cmApp) getActivity().getApplication())).getRecentManager();
        app = (cmApp) getActivity().getApplication();

        imageLoader = new ImageLoader(getActivity(), 100);

        // A failure here is only logged and leaves profileSpinnerAdapter null;
        // showSelectedProfileItems then fails inside its own catch.
        try {
            setupProfileSpinner();
        }catch (Exception e) {
            e.printStackTrace();
        }

        menuGridView = (GridView) rootView.findViewById(R.id.gvItems);
        // The grid adapter has to exist before showSelectedProfileItems, which notifies it.
        recentItemsAdapter = new RecentItemsAdapter(Recents.this);
        menuGridView.setAdapter(recentItemsAdapter);

        menuGridView.setOnItemClickListener(new RecentsItemClickListener(Recents.this));

        updateEmptyView();
        showSelectedProfileItems();

        inflater = LayoutInflater.from(getContext());
        return rootView;
    }

    /**
     * Moves the current profile to the front. For example, [A, B, C] with C current becomes [C, A,
     * B]; if the current profile is absent, the order is unchanged.
     */
    private void loadRecentProfiles() {
        ArrayList<RecentProfile> recentProfiles = recentManager.getAllRecentProfiles();
        String profileID = app.profileId;
        RecentProfile rProfile = null;
        for (int i = 0; i < recentProfiles.size(); i++) {
            if (recentProfiles.get(i).getProfileID().equals(profileID)) {
                rProfile = recentProfiles.get(i);
                recentProfiles.remove(i);
            }
        }
        if (rProfile != null) {
            recentProfiles.add(0, rProfile);
        }

        this.recentProfiles = recentProfiles;
    }

    /**
     * The empty message uses the language-pack string behind lp_no_recent_items.
     */
    private void updateEmptyView() {
        if (recentMenuItems.size() <= 0) {
            ((TextView) rootView.findViewById(R.id.tvEmpty)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tvEmpty)).setText(DataHelper.getDatabaseString(getString(R.string.lp_no_recent_items)));
        } else {
            ((TextView) rootView.findViewById(R.id.tvEmpty)).setVisibility(View.GONE);
        }
    }

    /**
     * Any open progress dialog is closed first. The item's code, e.g. "_HOME" for the Home entry,
     * is passed as "launchCode". Finishing the activity means Back does not return here.
     */
    final void openMenuItem(RecentMenuItem menuItem) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        ((cmApp) (this.getActivity()).getApplication()).updateUserAppRoles();

        Intent launchHolder = new Intent(Recents.this.getActivity(), FragmentHolder.class);
        launchHolder.putExtra("launchCode", menuItem.getMCode());
        Recents.this.getActivity().startActivity(launchHolder);
        this.getActivity().finish();
    }

    boolean initialLoad = true;

    Spinner profileSpinner;
    ImageButton discardButton;

    private void setupProfileSpinner()
    {
        discardButton = (ImageButton) rootView.findViewById(R.id.ibDiscard);
        profileSpinner = (Spinner) rootView.findViewById(R.id.spnProfile);

        loadRecentProfiles();

        this.profileSpinnerAdapter = new RecentsSpinnerAdapter(Recents.this, recentProfiles);
        profileSpinner.setAdapter(profileSpinnerAdapter);
        profileSpinner.setOnItemSelectedListener(new RecentsItemSelectedListener(Recents.this));
    }

    /**
     * The manager's items are reversed and Home is put in front. For example, [X, Y, Z] becomes
     * [Home, Z, Y, X]. Once a profile is selected the list is never empty, so the empty message
     * hides.
     */
    final void showSelectedProfileItems() {
        try { 
            RecentProfile selectedProf = (RecentProfile) this.profileSpinnerAdapter.getItem(this.profileSpinner.getSelectedItemPosition());
            if(selectedProf != null)
            {
                recentManager.replaceRecentProfileDate(selectedProf.getProfileID());

                recentMenuItems = recentManager.getRecentMenuItemByProfileID(selectedProf.getProfileID());
                Collections.reverse(recentMenuItems);

                //Add a home button.
                RecentMenuItem homeItem = new RecentMenuItem();
                homeItem.setDesc(DataHelper.getDatabaseString(getString(R.string.lp_home)));
                homeItem.setMCode("_HOME");
                recentMenuItems.add(0, homeItem);

                recentItemsAdapter.notifyDataSetInvalidated();
            }

            updateEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the selected profile's image (its splash image) beside the profile spinner. */
    final void fetchAndSetProfileImageForSelectedProfile() {
        RecentProfile selectedProf = (RecentProfile) this.profileSpinnerAdapter.getItem(this.profileSpinner.getSelectedItemPosition());
        String url = app.getSplashURLByProfileID(selectedProf.getProfileID());
        if (url != null && !url.equals("")) {
            ImageView profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
            profileImage.setTag(url);
            imageLoader.DisplayImage(url, getActivity(), profileImage);
        }
    }

    /**
     * Setup runs only when online, and startup runs only after setup succeeds. A successful
     * startup posts DispatchRunnable2 with code 10 to handler, so the follow-up runs on the UI
     * thread.
     */
    static void setupAndStart(final Recents activity, final String network, final String profileId, final String siteId,
            final String env, final boolean factoryReset, final RecentMenuItem noFocusItem) {
        if (NetworkHelper.isNetworkConnected(activity.getActivity()) && activity.app.doSetup(activity.getActivity(), network, profileId, siteId, env, factoryReset, false))
        {
            if(activity.app.doStartup(activity.getActivity(), true, true))
            {
                activity.handler.post(
                        new DispatchRunnable2(10, activity, noFocusItem));
            }
        }
        else //We're not online... Use the last cached data.
        {
            activity.app.startupData = activity.app.dh.getStartupData(activity.app.profileId);
            activity.app.switchLanguagePack();

            if(!NetworkHelper.isNetworkConnected(activity.getActivity()))
            {
                activity.handler.post(
                        new RecentsNotConnectedRunnable(activity));
            }
        }

        // The progress dialog is closed whichever branch ran.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    static void selectProfile(Recents activity, final String profileID, final RecentMenuItem noFocusItem) {
        // The new profile id is set before anything else because each step below reads
        // app.profileId.
        activity.app.profileId = profileID;

        RecentProfile rProfile = new RecentProfile();
        rProfile.setProfileID(activity.app.profileId);
        rProfile.setDate(System.currentTimeMillis());
        rProfile.setDesc(activity.app.getProfileDescriptionByProfileID(activity.app.profileId));

        activity.app.getRecentManager().insertRecentProfile(rProfile);

        activity.app.startupData = activity.app.dh.getStartupData(activity.app.profileId);
        activity.app.switchLanguagePack();

        // Feed data cached for the previous profile is cleared along with its timestamp.
        activity.app.availableFeeds = null;
        activity.app.availableFeedsLUD = 0L;
        activity.app.addHitToInsight(cmApp.INSIGHT_HIT_SESSION, cmApp.INSIGHT_HIT_SESSION);

        activity.progressDialog = ProgressDialog.show(activity.getActivity(),
                DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)),
                DataHelper.getDatabaseString(activity.getString(R.string
                        .lp_loading)), true);

        // A profile already present in profileDoneStartup is refreshed and saved, then opened
        // straight away without a background thread.
        if (activity.app.profileDoneStartup != null && activity.app.profileDoneStartup.containsKey(activity.app.profileId))
        {
            activity.app.refreshState();
            activity.app.saveState();
        }

        if (activity.app.profileDoneStartup != null && activity.app.profileDoneStartup.containsKey(activity.app.profileId))
        {
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                activity.progressDialog.dismiss();
            }
            activity.openMenuItem(noFocusItem);
        }
        else
        {
            // A profile that has not done startup hands the work to RecentsLoginRunnable on a
            // thread named "setupStartupBackground".
            RecentsLoginRunnable startupThread = new RecentsLoginRunnable(activity, noFocusItem);
            Thread th = new Thread(null, startupThread, "setupStartupBackground");
            th.start();
        }
    }

    /**
     * Reloads the profile order, pushes the new list into the spinner adapter's items field, and
     * rebuilds the grid for the selected profile.
     */
    public void refreshItems()
    {
        initialLoad = true;

        loadRecentProfiles();

        profileSpinnerAdapter.items = recentProfiles;
        profileSpinnerAdapter.notifyDataSetChanged();

        if(initialLoad)
        {
            showSelectedProfileItems();
        }
    }

}
