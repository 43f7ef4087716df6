/*
 * Shows which content areas have updates waiting and lets the user start each update, while
 * listening to three shared download observables. constructList compares stored "last updated"
 * dates with the latest dates in the app's startup data and fills listItems with adapter keys.
 * onCreateView builds that list, attaches the adapter and click listener, restores a progress
 * dialog that was showing, and registers as an observer; onDestroy unregisters. The static helpers
 * give the numbered DownloadsRunnable and listener objects access to the fragment's fields.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class Downloads extends Fragment implements Observer {

  /**
   * Sent as page-hit details by handleItemClick when the matching update is started.
   */
  public static String resourceHitDetail = "Updates - resource";
  public static String locationHitDetail = "Updates - Locations";
  public static String contentHitDetail = "Updates - Content";
  public static String mapHitDetail = "Updates - Maps";
  private View rootView;
  Handler handler;
  Runnable refreshRunnable;
  DownloadListAdapter listAdapter;
  /**
   * Holds at most one dialog; null when none has been shown or clearProgressDialog has dropped it.
   */
  ProgressDialog progressDialog = null;
  boolean updatePending = false;
  /**
   * Grows by 200 per addProgressElapsed call, so the 10000 ms in progressTimeout is reached after
   * 50 calls.
   */
  long progressElapsed = 0L;
  long progressTimeout = 10000L;
  cmApp app;
  /**
   * Raw list of DownloadListAdapter key strings, rebuilt in place by constructList;
   * handleItemClick uses a row position as an index into it.
   */
  ArrayList listItems = new ArrayList();
  private AdapterView.OnItemClickListener itemClickListener = new FragmentItemClickListener(3, this);

  private Runnable progressRunnable = new DownloadsRunnable(this, 7);

  /**
   * Dismisses any earlier dialog first, so only one stays on screen; the final true makes it
   * indeterminate.
   */
  final void showProgressDialog()
  {
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
    }
    this.progressDialog = ProgressDialog.show(getActivity(), DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_updating_canTakeFewMoments)), true);
  }

  /**
   * An area is listed only when its latest date is strictly later than its stored date; equal
   * times count as current. For resources the key pair is reversed: "currentResourcesLastUpdated"
   * is the stored value and "resourcesLastUpdated" the latest. Example: if only locations are
   * stale the list is [LOCATION, VIEW_PREVIOUS]; if none are stale it is [UP_TO_DATE,
   * VIEW_PREVIOUS].
   */
  public void constructList()
  {
    // Clearing first keeps repeated calls from adding duplicate rows.
    this.listItems.clear();
    int count = 0;
    Calendar currentCal;

    currentCal = DateHelper.getCalFromString((String)this.app.startupData.get("mapsLastUpdated"));
    if (DateHelper.getCalFromString((String)this.app.startupData.get("latestMapsLastUpdated")).getTimeInMillis() > currentCal.getTimeInMillis())
    {
      this.listItems.add(DownloadListAdapter.LASTDOWNLOAD_MAPS_KEY);
      count++;
    }

    currentCal = DateHelper.getCalFromString((String)this.app.startupData.get("locationsLastUpdated"));
    if (DateHelper.getCalFromString((String)this.app.startupData.get("latestLocationsLastUpdated")).getTimeInMillis() > currentCal.getTimeInMillis())
    {
      this.listItems.add(DownloadListAdapter.LASTDOWNLOAD_LOCATION_KEY);
      count++;
    }

    currentCal = DateHelper.getCalFromString((String)this.app.startupData.get("pocketGuideLastUpdated"));
    if (DateHelper.getCalFromString((String)this.app.startupData.get("latestPocketGuideLastUpdated")).getTimeInMillis() > currentCal.getTimeInMillis())
    {
      this.listItems.add(DownloadListAdapter.LASTDOWNLOAD_POCKETGUIDE_KEY);
      count++;
    }

    currentCal = DateHelper.getCalFromString((String)this.app.startupData.get("currentResourcesLastUpdated"));
    if (DateHelper.getCalFromString((String)this.app.startupData.get("resourcesLastUpdated")).getTimeInMillis() > currentCal.getTimeInMillis())
    {
      this.listItems.add(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY);
      count++;
    }

    // count only records whether any area was stale.
    if (count == 0)
    {
      this.listItems.add(DownloadListAdapter.UP_TO_DATE_KEY);
    }

    // Always appended last, so the list is never empty.
    this.listItems.add(DownloadListAdapter.VIEW_PREVIOUS_UPDATES);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    this.rootView = inflater.inflate(R.layout.fragment_downloads, null);
    // The handler binds to the thread running onCreateView, the main thread, so posted runnables
    // run there.
    this.handler = new Handler();

    this.app = ((cmApp)getActivity().getApplication());
    this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_updates)));

    // Must run before the adapter is created, because the adapter is given listItems.
    constructList();

    this.listAdapter = new DownloadListAdapter(getActivity(), R.layout.griditem_genericrow, getActivity(), this.listItems);

    ListView list = (ListView)this.rootView.findViewById(R.id.lvList);
    list.setAdapter(this.listAdapter);
    list.setOnItemClickListener(this.itemClickListener);

    if (savedInstanceState != null)
    {
      boolean showProgress = savedInstanceState.getBoolean("progressShowing", false);
      // The flag was saved by onSaveInstanceState; the dialog is shown again and runnable 1 is
      // posted after 200 ms.
      if (showProgress)
      {
        showProgressDialog();
        this.handler.postDelayed(new DownloadsRunnable(this, 1), 200L);
      }
    }

    // java.util.Observable skips an observer that is already registered, so a rebuilt view does
    // not add this fragment twice.
    cmApp.pgDownloading.addObserver(this);
    cmApp.locDownloading.addObserver(this);
    cmApp.resourceDownloading.addObserver(this);

    return this.rootView;
  }

  public void onDestroy()
  {
    super.onDestroy();

    // Removed here because the observables are static and would otherwise keep calling update on
    // this fragment.
    cmApp.pgDownloading.deleteObserver(this);
    cmApp.locDownloading.deleteObserver(this);
    cmApp.resourceDownloading.deleteObserver(this);
  }

  public void onResume()
  {
    super.onResume();
    ((FragmentHolder)getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_updates)));
  }

  public void onSaveInstanceState(Bundle outState)
  {
    // False when no dialog exists; read back in onCreateView under the same key.
    boolean isShowing = (this.progressDialog != null) && (this.progressDialog.isShowing());
    outState.putBoolean("progressShowing", isShowing);
    super.onSaveInstanceState(outState);
  }

  public void update(Observable obs, Object data)
  {
    // App state is saved before the UI work is queued on the handler and the UI thread.
    this.app.saveState();

    this.handler.post(this.progressRunnable);

    getActivity().runOnUiThread(new DownloadsRunnable(this, 0));
  }

  static void clearProgressDialog(Downloads instance)
  {
    // Only drops the reference; it does not dismiss the dialog.
    instance.progressDialog = null;
  }

  // Advances the elapsed progress time by one 200 ms polling step
  static void addProgressElapsed(Downloads instance)
  {
    instance.progressElapsed += 200L;
  }

  static void scheduleRefresh(Downloads instance)
  {
    instance.handler.post(new DownloadsRunnable(instance, 8));
    instance.updatePending = true;
  }

  static void handleItemClick(Downloads instance, int position)
  {
    // Nothing happens without a network connection. Each update branch also does nothing while its
    // observable reports a download in progress, so a second tap is ignored; the up-to-date row
    // matches no branch.
    if (NetworkHelper.isNetworkConnected(instance.getActivity()))
    {
      String clickString = (String)instance.listItems.get(position);
      if (clickString.equals(DownloadListAdapter.LASTDOWNLOAD_MAPS_KEY))
      {
        if (!cmApp.locDownloading.isDownloading())
        {
          instance.getActivity().runOnUiThread(new DownloadsRunnable(instance, 2));
          instance.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, mapHitDetail);
          instance.app.startLocationUpdateService();
        }
      }
      else if (clickString.equals(DownloadListAdapter.LASTDOWNLOAD_LOCATION_KEY))
      {
        if (!cmApp.locDownloading.isDownloading())
        {
          instance.getActivity().runOnUiThread(new DownloadsRunnable(instance, 3));
          instance.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, locationHitDetail);
          instance.app.startLocationUpdateService();
        }
      }
      else if (clickString.equals(DownloadListAdapter.LASTDOWNLOAD_POCKETGUIDE_KEY))
      {
        if (!cmApp.pgDownloading.isDownloading())
        {
          instance.getActivity().runOnUiThread(new DownloadsRunnable(instance, 4));
          instance.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, contentHitDetail);
          instance.app.startPocketGuideUpdateService();
        }
      }
      else if (clickString.equals(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY))
      {
        if (!cmApp.resourceDownloading.isDownloading())
        {
          instance.getActivity().runOnUiThread(new DownloadsRunnable(instance, 5));
          instance.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, resourceHitDetail);
          // Resources run on a new thread through runnable 6 instead of an app service.
          new Thread(new DownloadsRunnable(instance, 6)).start();
        }
      }
      else if (clickString.equals(DownloadListAdapter.VIEW_PREVIOUS_UPDATES)) {
        // This runs on a background thread; the screen is opened on the UI thread.
        instance.getActivity().runOnUiThread(new DownloadsRunnable(instance, 9));
      }
    }
  }
}
