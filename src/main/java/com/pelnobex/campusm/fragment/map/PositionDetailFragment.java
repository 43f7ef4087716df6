/*
 * Shows the details of one campus position: title, address, distance from the device, notes, a
 * photo, a map preview and a list of actions. onCreateView looks up the position record from the
 * argument codes and calls bindDetails, which fills the views and picks one of two map previews.
 * One is a campus map bitmap cropped around the pin, which needs storage permission; the other is
 * an embedded GoogleMap, used when showPlaceholder is set. onItemClick runs the tapped action and
 * updates the shared app.positionsFavourites list before a background thread starts. onResume
 * rebinds everything once a previously denied storage permission has been granted.
 */
package com.pelnobex.campusm.fragment.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles three callbacks. A click on the campus map image opens a fuller map, a tap on an action
 * row runs that action, and OnMapReadyCallback sets up the embedded map preview.
 */
public class PositionDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMapReadyCallback
{
    /**
     * mapImage shows the cropped campus map with its pin drawn in, and clicks on it are handled by
     * onClick.
     */
    private ImageView mapImage, positionImage;

    ListView actionList;
    /**
     * Raw record for the shown position, with string keys such as "posCode", "mapCode", "latitude"
     * and "desc". Coordinates are stored as strings and parsed with Float.parseFloat wherever they
     * are used.
     */
    HashMap position;
    cmApp app;
    ImageLoader imageLoader;

    private TextView titleView, addressView, distanceView, notesView, mapPlaceholderView, mapPlaceholderDetailView;
    private View rootView;

    /**
     * Taken from the serializable "listener" argument in onCreateView.
     */
    IDeleteFavListener deleteFavListener;
    /**
     * mapCode and locCode come from the fragment arguments; a non-empty locCode selects the
     * four-argument position lookup.
     */
    private String mapCode;
    private String locCode;
    /**
     * Rows of the action list. The first four are label strings; any rows after them come from
     * getPositionActionByPoscode and are read as maps holding a "url".
     */
    ArrayList actions = new ArrayList();

    /**
     * While true, tapping the favourite row only shows a warning dialog and changes nothing.
     */
    boolean pendingRequest = false;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    /**
     * Set when bindDetails shows the permission-denied dialog, so onResume knows to check the
     * permission again and rebind.
     */
    boolean permissionDenied = false;
    LinearLayout permissionDeniedLayout;
    /**
     * True when the embedded GoogleMap replaces the campus map image; onClick also uses it to pick
     * the navigation target.
     */
    Boolean showPlaceholder = false;
    /**
     * Once true, downloadMap returns without starting another download thread.
     */
    boolean downloadingMap = false;

    /**
     * Scans the shared favourites list for an entry with the same "posCode" as this position. It
     * returns false when the list is null or empty.
     */
    final boolean isFavourite()
    {
        if (app.positionsFavourites != null)
        {
            for (int i = 0; i < app.positionsFavourites.size(); i++)
            {
                HashMap pos = (HashMap) app.positionsFavourites.get(i);

                if (((String) pos.get("posCode")).equals(position.get("posCode")))
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks up every view, then chooses the map preview, loads the photo, and builds the address,
     * distance and notes text. It ends by rebuilding the action list and fixing its height. It
     * runs from onCreateView and again from onResume after a permission grant, so each step resets
     * its views rather than relying on earlier state.
     */
    private void bindDetails() {

        ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        addressView = (TextView) rootView.findViewById(R.id.address);

        distanceView = (TextView) rootView.findViewById(R.id.distance);
        distanceView.setVisibility(View.GONE);

        titleView = (TextView) rootView.findViewById(R.id.positionTitle);
        notesView = (TextView) rootView.findViewById(R.id.notes);
        actionList = (ListView) rootView.findViewById(R.id.positionAction);
        actionList.setFadingEdgeLength(0);

        positionImage = (ImageView) rootView.findViewById(R.id.positionImage);

        mapImage = (ImageView) rootView.findViewById(R.id.positionmap);
        mapImage.setContentDescription(DataHelper.getDatabaseString(getString(R.string.lp_open_map)));
        mapImage.setClickable(true);
        mapImage.setOnClickListener(this);

        mapPlaceholderView = (TextView) rootView.findViewById(R.id.tvmapplaceholder);
        mapPlaceholderDetailView = (TextView) rootView.findViewById(R.id.tvmapplaceholderdetail);

        permissionDeniedLayout = (LinearLayout) rootView.findViewById(R.id.llPermissionDenied);

        // Both placeholder texts always carry the storage-permission messages; only the visibility
        // of llPermissionDenied changes.
        mapPlaceholderView.setText(getActivity().getString(R.string.lp_storage_permission_denied));
        mapPlaceholderDetailView.setText(getActivity().getString(R.string.lp_storage_permission_denied_explanation));

        // Only the first map whose code matches the position's mapCode is used.
        ArrayList maps = app.dh.getMaps(app.profileId, (String) position.get("mapCode"));

        HashMap currentMap = null;
        String hideCampusMapFlag = "";
        if (maps.size() > 0) {

            currentMap = (HashMap) maps.get(0);

            if (currentMap.containsKey("hidecampusmap")) {
                hideCampusMapFlag = (String) currentMap.get("hidecampusmap");
            }
        }

        // A "hidecampusmap" value containing "1" forces the embedded map, so "1" gives true. A
        // missing key leaves the flag empty, which gives false.
        showPlaceholder = hideCampusMapFlag.contains("1");

        // It is possible to have no image returned for the campus map image
        if (currentMap == null || !currentMap.containsKey("img") || ((String) currentMap.get("img")).length() == 0) {
            showPlaceholder = true;
        }

        // Now make sure that pin is actually within the bounds of the campus map image
        if (currentMap != null && position != null && !showPlaceholder) {

            // The campus map's corners are top-left (tlLat, tlLong) and bottom-right (brLat,
            // brLong). The pin is inside when bottomLat ≤ lat ≤ topLat and leftLong ≤ long ≤
            // rightLong. For example, with corners (53.01, -2.28) and (52.99, -2.25), the point
            // (53.00, -2.26) is inside, but latitude 53.02 is not and falls back to the embedded
            // map.
            float topLatLimit = Float.parseFloat((String) currentMap.get("tlLat"));
            float leftLongLimit = Float.parseFloat((String) currentMap.get("tlLong"));
            float bottomLatLimit = Float.parseFloat((String) currentMap.get("brLat"));
            float rightLongLimit = Float.parseFloat((String) currentMap.get("brLong"));

            float latitude = Float.parseFloat((String) position.get("latitude"));
            float longitute = Float.parseFloat((String) position.get("longitude"));

            Boolean pinWithinLimit = (latitude <= topLatLimit &&
                   latitude >= bottomLatLimit &&
                        longitute >= leftLongLimit &&
                        longitute <= rightLongLimit) ? true : false;

            // Should just not show the campus map image
            if (!pinWithinLimit) {
                showPlaceholder = true;
            }

        }

        // The SupportMapFragment is added to R.id.fragmentlayout only while mapFragment is null,
        // so a later rebind reuses it instead of stacking another fragment.
        if (showPlaceholder) {

            FragmentManager fm = getChildFragmentManager();
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.fragmentlayout, mapFragment).commit();
            }

            // This runnable is used crudley to ensure execution after the map on screen
            // rather than specific actions
            Handler h = new Handler();
            PositionDetailLoader w = new PositionDetailLoader(this,0);
            // The loader runs on this thread's Handler 500 ms later.
            h.postDelayed(w, 500);
        }
        else {

            // Check if we have the storage permission
            MapPermissionResultListener resultListener = new MapPermissionResultListener(this, 3);

            if (PermissionsHelper.checkPermissions(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "_shouldCheckStorage",
                    getActivity().getString(R.string.file_default_permission_rationale),
                    resultListener)) {
                setupMapSection();
                permissionDenied = false;
                permissionDeniedLayout.setVisibility(View.GONE);
            } else if (!SharedPreferencesHelper.getBoolean(getActivity(), "_shouldCheckStorage")) {
                // The positive (settings) and negative (cancel) buttons share one listener class,
                // told apart by codes 1 and 0.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Set the dialog title
                builder.setTitle(getActivity().getString(R.string.permission_denied))
                        .setMessage(getActivity().getString(R.string.permissions_file_failure))
                        .setPositiveButton(getActivity().getString(R.string.permissions_settings), new PositionDetailDialogListener(this,1))
                        .setNegativeButton(getActivity().getString(R.string.generic_cancel), new PositionDetailDialogListener(this,0));

                builder.show();

                // Recording the denial lets onResume rebind once the permission has been granted
                // in settings.
                permissionDenied = true;
                permissionDeniedLayout.setVisibility(View.VISIBLE);

            }
        }

        // The photo is shown only for a non-empty "img" value; otherwise the view is removed from
        // layout.
        if (position.containsKey("img") && !((String) position.get("img")).equals(""))
        {
            positionImage.setTag((String) position.get("img"));
            positionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.DisplayImage((String)position.get("img"), getActivity(), positionImage);
        }
        else
        {
            positionImage.setVisibility(View.GONE);
        }

        titleView.setText((CharSequence) position.get("desc"));

        // Each part is added only when present and non-empty. For example, flat "2", houseName
        // "Lodge", empty houseNo, streetName "High St", town "Keele" and postCode "ST5" give "2,"
        // then "2, Lodge, " then "2, Lodge, High St", and the loop finishes with "2, Lodge, High
        // St, Keele, ST5".
        String address = "";

        if (position.containsKey("flat") && !((String) position.get("flat")).equals(""))
            address += (String) position.get("flat") + ",";

        if (position.containsKey("houseName") && !((String) position.get("houseName")).equals(""))
            if (address.equals(""))
                address += (String) position.get("houseName") + ", ";
            else
                address += " " + (String) position.get("houseName") + ", ";

        if (position.containsKey("houseNo") && !((String) position.get("houseNo")).equals(""))
            if(address.equals(""))
                address += (String) position.get("houseNo") + " ";
            else
                address += " " + (String) position.get("houseNo") + " ";

        // No separator is added before streetName because the earlier parts already end in ", " or
        // " ".
        if (position.containsKey("streetName") && !((String) position.get("streetName")).equals(""))
            if(address.equals(""))
                address += (String) position.get("streetName");
            else
                address += (String) position.get("streetName");

        // District, town, county and postCode are each appended after ", " in that order.
        String locDetails[] = { "district", "town", "county", "postCode" };

        for (int i = 0; i < locDetails.length; i++)
        {
            if (position.containsKey(locDetails[i]) && !((String) position.get(locDetails[i])).equals(""))
                address += ", " + (String) position.get(locDetails[i]);
        }

        // An empty address hides the view instead of showing a blank line.
        if (address.length() > 0)
            addressView.setText(address);
        else
            addressView.setVisibility(View.GONE);

        // The distance is computed only when a current location is known and the position has both
        // coordinate keys; otherwise the text is set to "?km".
        if (cmApp.currentLocation != null && position.containsKey("latitude") && position.containsKey("longitude"))
        {
            if (distanceView != null)
            {
                // Location.distanceBetween writes the distance in metres to results[0] and the
                // initial bearing to results[1].
                float[] results = new float[ 2 ];

                Location.distanceBetween(
                        cmApp.currentLocation.getLatitude(),
                        cmApp.currentLocation.getLongitude(),
                        Double.parseDouble((String) position.get("latitude")),
                        Double.parseDouble((String) position.get("longitude")),
                        results);

                String distText = "";

                // With the default "distanceUnit" setting, the unit comes from the "distanceUnit"
                // property, which defaults to "Miles". Any other setting is itself taken as the
                // unit. Every unit except "miles" (any case) is shown metric.
                String distSetting = app.defaults.getProperty("distanceSetting", "distanceUnit");

                String distUnit = distSetting.contains("distanceUnit") ? app.defaults.getProperty("distanceUnit", "Miles") : distSetting;

                // View Distance
                if (distUnit.equalsIgnoreCase("miles"))
                {
                    // Distances under 1609 m are shown in whole feet and longer ones in miles to
                    // one decimal. For example, 800 m × 3.28084 = 2624.7 gives "2625" plus the
                    // feet label. 3218 m gives 3.218 km × 0.6213712 = 1.9996, which formats as
                    // "2.0" miles.
                    if (results[0] < 1609)
                    {
                        DecimalFormat df = new DecimalFormat("0");
                        results[0] *= 3.28084f;
                        distText = df.format(results[0]);

                        distText = distText + DataHelper.getDatabaseString(getString(R.string.lp_feet));
                    }
                    else
                    {
                        results[0] /= 1000.0f;
                        DecimalFormat df = new DecimalFormat("0.0");
                        results[0] *= 0.6213712f;
                        distText = df.format(results[0]);

                        distText = distText + DataHelper.getDatabaseString(getString(R.string.lp_miles));
                    }
                }
                else
                {
                    // Metric distances under 1000 m are shown as whole metres, such as "850";
                    // longer ones as kilometres to one decimal, so 2460 m gives "2.5".
                    if (results[0] < 1000)
                    {
                        DecimalFormat df = new DecimalFormat("0");
                        distText = df.format(results[0]);

                        distText = distText + DataHelper.getDatabaseString(getString(R.string.lp_m));
                    }
                    else
                    {
                        results[0] /= 1000.0f;
                        DecimalFormat df = new DecimalFormat("0.0");
                        distText = df.format(results[0]);

                        distText = distText + DataHelper.getDatabaseString(getString(R.string.lp_km));
                    }
                }

                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(distText);
            }
        }
        else
        {
            distanceView.setText("?km");
        }

        notesView.setText((CharSequence) position.get("note"));

        // The notes view is hidden when the text is empty.
        if (notesView.getText().length() == 0)
            notesView.setVisibility(View.GONE);
        else
            notesView.setVisibility(View.VISIBLE);

        LinearLayout llNotes = (LinearLayout) rootView.findViewById(R.id.llpostion_notes);

        // The whole notes block is hidden only when there are no notes and no photo.
        if (notesView.getText().length() == 0 && (!position.containsKey("img") || ((String) position.get("img")).equals("")))
            llNotes.setVisibility(View.GONE);

        // The list is rebuilt on every bind, so the first label switches between add and remove as
        // favourite state changes. onItemClick matches rows by these exact label strings, so both
        // places must use the same getDatabaseString values.
        actions = new ArrayList();
        actions.add(DataHelper.getDatabaseString(getString(isFavourite() ? R.string.lp_removeFavorite : R.string.lp_addToFavourites)));
        actions.add(DataHelper.getDatabaseString(getString(R.string.lp_directions)));
        actions.add(DataHelper.getDatabaseString(getString(R.string.lp_open_in_maps)));
        actions.add(DataHelper.getDatabaseString(getString(R.string.lp_around_here)));

        // Position-specific actions are appended from index 4 onward; onItemClick's final branch
        // reads their "url".
        actions.addAll(app.dh.getPositionActionByPoscode(app.profileId, (String) position.get("posCode")));

        PositionDetailAdapter adapter = new PositionDetailAdapter(this, getActivity(), actions);

        actionList.setAdapter(adapter);
        actionList.setOnItemClickListener(this);

        ListView lv = actionList;

        Adapter la = lv.getAdapter();

        // The list height is set to fit every row at min_touch_area height, plus padding_medium
        // and one divider between each pair of rows. For example, 5 rows of 48 px with 16 px
        // padding and 1 px dividers give 240 + 16 + 4 = 260 px.
        if (la != null)
        {

            float padding = getResources().getDimension(R.dimen.padding_medium); //padding in pixels using dimens file
            float height = (la.getCount() * getResources().getDimension(R.dimen.min_touch_area));

            height += padding; //add padding

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            int dividerHeight = lv.getDividerHeight();

            params.height = (int)height + dividerHeight * (la.getCount() - 1);

            lv.setLayoutParams(params);
        }

    }

    @Override
    public void onClick(View view)
    {
        // Only mapImage is handled. With the embedded map active, the target gets the position's
        // posCode in "positionList"; otherwise it gets "hideGoogleMaps" set to true.
        if (view == mapImage)
        {
            Bundle b = new Bundle();
            b.putString("mapCode", (String) position.get("mapCode"));
            b.putString("posCode", (String) position.get("posCode"));
            b.putString("locCode", (String) position.get("locCode"));

            if (showPlaceholder) {
                ArrayList<String> poscodeList = new ArrayList<String>();
                // posCode is looked up again without map or category codes, and the list carries
                // the code from that record.
                HashMap pos = app.dh.getLocFromPosCode((String) position.get("posCode"), app.profileId);
                poscodeList.add((String) pos.get("posCode"));
                b.putStringArrayList("positionList",poscodeList);
                ((FragmentHolder)getActivity()).navigate(37, b);
            }
            else {
                b.putBoolean("hideGoogleMaps", true);
                ((FragmentHolder) getActivity()).navigate(23, b);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Handler h = new Handler();

        // The layout is inflated with no parent, so rootView is returned for the fragment to
        // attach.
        rootView = inflater.inflate(R.layout.fragment_position_detail, null);

        app = (cmApp) getActivity().getApplication();

        // getArguments() must be non-null here. posCode, mapCode and locCode pick the record, and
        // "listener" is read as a Serializable.
        String posCode = (String) getArguments().get("posCode");
        mapCode = getArguments().getString("mapCode");
        locCode = getArguments().getString("locCode");
        deleteFavListener = (IDeleteFavListener) getArguments().getSerializable("listener");

        // A non-empty locCode narrows the lookup by category as well as by map.
        if(locCode != null && locCode.length()>0){
            position = app.dh.getLocFromPosCode(posCode, app.profileId,mapCode,locCode);
        }else{
            position = app.dh.getLocFromPosCode(posCode, app.profileId,mapCode);
        }

        // The ImageLoader is created before bindDetails because bindDetails loads the photo
        // through it.
        imageLoader = new ImageLoader(getActivity(), 200, R.drawable.bg_imageplaceholder);

        bindDetails();

        // The insight hit uses the position's "desc", so it is recorded only after the position
        // has loaded.
        this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, (String)position.get("desc"));

        return rootView;
    }

    /**
     * The int parameter named position is the tapped row index; the record is always reached as
     * this.position. Rows are told apart by their displayed text first, then by index 0, and every
     * other row is a custom action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        TextView tv = (TextView) view.findViewById(R.id.detail);

        String action = tv.getText().toString();

        // The position's coordinates are parsed first so they can serve as the origin when no
        // current location exists.
        float latitude = Float.parseFloat((String) this.position.get("latitude"));
        float longitude = Float.parseFloat((String) this.position.get("longitude"));

        double currentLatitude = (double)latitude;
        double currentLongitude = (double)longitude;

        // When cmApp.currentLocation is null, the exception is caught and printed, and the origin
        // stays equal to the destination.
        try {
            currentLatitude = cmApp.currentLocation.getLatitude();
            currentLongitude = cmApp.currentLocation.getLongitude();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        if (action.equals(DataHelper.getDatabaseString(getString(R.string.lp_directions))))
        {
            // For example, origin 52.99, -2.27 and destination 53.0, -2.26 give
            // "…origin=52.99,-2.27&destination=53.0,-2.26". The intent is handled by whatever app
            // accepts that URL.
            String map = "https://www.google.com/maps/dir/?api=1&origin=" + currentLatitude + "," + currentLongitude + "&destination=" + latitude + "," + longitude;
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
            startActivity(i);
        }
        else if (action.equals(DataHelper.getDatabaseString(getString(R.string.lp_open_in_maps))))
        {
            Float lat = Float.parseFloat((String) this.position.get("latitude"));
            Float lon = Float.parseFloat((String) this.position.get("longitude"));

            Bundle b = new Bundle();
            b.putString("mapCode", (String) this.position.get("mapCode"));
            b.putString("posCode", (String) this.position.get("posCode"));

            // This builds the same "positionList" bundle as onClick's embedded-map branch.
            ArrayList<String> poscodeList = new ArrayList<String>();
            HashMap pos = app.dh.getLocFromPosCode((String) this.position.get("posCode"), app.profileId);
            poscodeList.add((String) pos.get("posCode"));
            b.putStringArrayList("positionList",poscodeList);

            ((FragmentHolder)getActivity()).navigate(37, b);
        }
        else if (action.equals(DataHelper.getDatabaseString(getString(R.string.lp_around_here))))
        {
            Float lat = Float.parseFloat((String) this.position.get("latitude"));
            Float lon = Float.parseFloat((String) this.position.get("longitude"));
            String desc = (String) this.position.get("desc");

            // The name and float coordinates of this position are passed, together with flags to
            // report insight and set the title.
            Bundle b = new Bundle();
            b.putString("locationName", desc);
            b.putFloat("latitude", lat);
            b.putFloat("longitude", lon);
            b.putBoolean("_reportinsight", true);
            b.putBoolean("_setTitle", true);
            ((FragmentHolder) getActivity()).navigate(24, b);
        }
        else if (position == 0)
        {
            if (pendingRequest)
            {
                new android.app.AlertDialog.Builder(getActivity()).setTitle(DataHelper.getDatabaseString(getString(R.string.lp_warning)))
                        .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_stillUpdatingPreviousReq_tryAgainLater)))
                        .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
                return;
            }

            // A network connection is required either way; without one, a "not connected" dialog
            // is shown and the list is left as it is.
            if (isFavourite())
            {
                if (NetworkHelper.isNetworkConnected(getActivity()))
                {
                    // isFavourite has just matched on posCode, so this same scan finds the entry's
                    // index.
                    int positionIndex = -1;

                    if (app.positionsFavourites != null)
                    {
                        for (int i = 0; i < app.positionsFavourites.size(); i++)
                        {
                            HashMap pos = (HashMap) app.positionsFavourites.get(i);

                            if (((String) pos.get("posCode")).equals(this.position.get("posCode")))
                            {
                                positionIndex = i;
                                break;
                            }
                        }
                    }

                    // The shared list is changed on the UI thread before the background update
                    // starts.
                    app.positionsFavourites.remove(positionIndex);

                    RemoveFavouriteRunnable w = new RemoveFavouriteRunnable(this);

                    // The thread is named "updateFavouritesBG" in both the remove and add
                    // branches.
                    new Thread(null, w, "updateFavouritesBG").start();

                    this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Remove Favourite");
                }
                else
                {
                    new android.app.AlertDialog.Builder(getActivity()).setTitle(DataHelper.getDatabaseString(getString(R.string.lp_not_connected)))
                            .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBe_connectedtoInternet_toUpdateFav)))
                            .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
                }
            }
            else
            {
                if (NetworkHelper.isNetworkConnected(getActivity()))
                {
                    // The current record itself is added to the shared favourites list.
                    app.positionsFavourites.add(this.position);

                    AddFavouriteRunnable w = new AddFavouriteRunnable(this);

                    new Thread(null, w, "updateFavouritesBG").start();

                    this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Add Favourite");
                }
                else
                {
                    new android.app.AlertDialog.Builder(getActivity()).setTitle(DataHelper.getDatabaseString(getString(R.string.lp_not_connected)))
                            .setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBe_connectedtoInternet_toUpdateFav)))
                            .setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
                }
            }
        }
        else
        {
            // Only rows from index 4 reach here, and they are cast to maps whose "url" is parsed
            // by ActionBroker and run by the holder activity.
            String customUrl = (String) ((HashMap<String, String>) actions.get(position)).get("url");
            ActionBroker actionBroker = new ActionBroker(getActivity());
            ActionBroker.ActionInstance map = actionBroker.parseUrlAction(customUrl);
            ((FragmentHolder)getActivity()).performAction(map);
        }
    }

    /**
     * The embedded map is used as a fixed preview. Gestures and zoom controls are off, and the
     * camera is placed at zoom 16 over the position with one marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (this.googleMap != null) {
            this.googleMap.getUiSettings().setAllGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            float latitude = Float.parseFloat((String)position.get("latitude"));
            float longitute = Float.parseFloat((String)position.get("longitude"));

            LatLng pointerDest = new LatLng(latitude, longitute);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(pointerDest, 16);
            this.googleMap.moveCamera(cu);
            MarkerOptions options = new MarkerOptions();

            options.position(pointerDest);
            // When accessibility is on, the map's own description is cleared and the marker gets a
            // title instead. The isAdded check keeps getActivity from being used after detach.
            if (isAdded() && ((AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
                this.googleMap.setContentDescription(null);
                options.title(DataHelper.getDatabaseString(getString(R.string.lp_map_pin)));
            }

            this.googleMap.addMarker(options);
        }
    }

    /**
     * The action bar title is set on every resume to the position's "desc", or to empty when none
     * is available.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Also refresh the action bar title each time
        if (position != null && position.containsKey("desc")) {
            ((FragmentHolder) getActivity()).getSupportActionBar().setTitle((CharSequence) position.get("desc"));
        }
        else {
            ((FragmentHolder) getActivity()).getSupportActionBar().setTitle("");
        }

        // Rebuild the details once a previously denied permission has been granted
        if (permissionDenied && PermissionsHelper.checkPermissionsNoPrompt(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The rebind runs only after a denial and only once checkPermissionsNoPrompt reports
            // the permission as granted.
            bindDetails();

        }
    }

    /** Sets up the image pertaining to the map section for this location */
    public boolean setupCampusMapImage(Bitmap result) {
        // Scans every map for one whose "code" equals the position's mapCode. map is reset to null
        // after each mismatch, so it stays null if none matches.
        HashMap map = null;
        for (Object m : app.dh.getMaps(app.profileId)) {
            map = (HashMap) m;
            if (map.get("code").equals(position.get("mapCode"))) {
                break;
            }
            map = null;
        }

        // w is the screen width and h is the detail image height, both in pixels; together they
        // set the size of the crop box.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = (int)getResources().getDimension(R.dimen.position_detail_image_height);

        // Returns true once mapImage has been given a bitmap. It returns false when there is no
        // map image, no bitmap, or the pin lies outside the map's bounds.
        if (map.get("img") != null && result != null) {
            int width = result.getWidth();
            int height = result.getHeight();

            float latitude = Float.parseFloat((String) position.get("latitude"));
            float longitute = Float.parseFloat((String) position.get("longitude"));

            float tlLat = Float.parseFloat((String) map.get("tlLat"));
            float tlLong = Float.parseFloat((String) map.get("tlLong"));
            float brLat = Float.parseFloat((String) map.get("brLat"));
            float brLong = Float.parseFloat((String) map.get("brLong"));


            // This uses the same corner test as bindDetails.
            boolean pinWithinLimit = (brLat <= latitude && latitude <= tlLat) &&
                    (tlLong <= longitute && longitute <= brLong);

            if (pinWithinLimit) {
                // deduce the indices of the pindrop in our map
                float height2Pix = (brLat - tlLat)/height;
                float width2Pix = (brLong - tlLong)/width;

                // x and y start at the image centre and are replaced by the pin's pixel
                // coordinates.
                int x = (int) width / 2;
                int y = (int) height / 2;

                if (latitude <= tlLat && latitude >= brLat) {
                    y = (int) ((latitude - tlLat) / height2Pix);
                }
                if (longitute >= tlLong && longitute <=brLong) {
                    x = (int) ((longitute - tlLong) / width2Pix);
                }

                int xOffset = 0;
                int yOffset = 0;

                // The crop is centred on the pin and clamped to the image, and the offset records
                // how far the pin sits from the crop centre. For example, with w = 600 and x = 950
                // on a 1000-wide image, tlx = 650 leaves only 350 px. So xOffset = 250 and tlx =
                // 400, which puts the pin at 300 + 250 = 550 = 950 − 400.
                int tlx = x - (w / 2);
                int tly = y - (h / 2);

                // A negative corner is clamped to 0, and the negative offset moves the pin left or
                // up from the crop centre.
                if (tlx <0) {
                    xOffset = tlx;
                    tlx = 0;
                }
                if (tly <0) {
                    yOffset = tly;
                    tly = 0;
                }
                // Too far right, adjust back in this one
                if ((result.getWidth() - tlx) < w) {
                    xOffset = w - (result.getWidth() - tlx);
                    tlx = Math.abs(result.getWidth() - w);
                }
                // Too low, adjust back in this one
                if ((result.getHeight() - tly) < h) {
                    yOffset = h - (result.getHeight() - tly);
                    tly = Math.abs(result.getHeight() - h);
                }

                // When the screen is wider or taller than the bitmap, the box shrinks to the
                // bitmap's size.
                int boxWidth = w > result.getWidth() ? result.getWidth() : w;
                int boxHeight = h > result.getHeight() ? result.getHeight() : h;


                // A corner that would push the box past the bitmap edge is reset to 0, so
                // createBitmap stays within the source.
                if ((tlx+boxWidth) > result.getWidth()) {
                    tlx = 0;
                }
                if ((tly+boxHeight) > result.getHeight()) {
                    tly = 0;
                }

                result = Bitmap.createBitmap(result, tlx, tly, boxWidth, boxHeight);

                // comboImage is the same size as the crop, and the crop and pin are drawn onto it.
                Bitmap comboImage = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);

                String mapCode = (String) map.get("code");

                // The pin image comes from the first category whose code equals the position's
                // locCode and has a non-null "img".
                String locPinFilename = "";
                for (Object m : app.dh.getCats(mapCode, app.profileId)) {
                    HashMap cat = (HashMap)m;

                    if (((String)cat.get("code")).equals(position.get("locCode"))) {
                        if (cat.get("img") != null) {
                            locPinFilename = (String) cat.get("img");
                            break;
                        }
                    }
                }
                // Get the dark mappin bitmap if there is no image associated
                Bitmap mappin  = BitmapFactory.decodeResource(getResources(), R.drawable.mappindark);

                // A pin image is provided: use it from the cache, or download it in the background
                if (locPinFilename != null && locPinFilename.length() > 0) {
                    // An uncached pin is fetched on a new thread, and the crop is shown without a
                    // pin for now, still returning true.
                    if (!imageLoader.isImageOnCache(locPinFilename)) {
                        Thread thread = new Thread(new MapUiTaskRunnable(6, this, locPinFilename));
                        thread.start();
                        mapImage.setImageBitmap(result);
                        return true;
                    } else {
                        mappin = imageLoader.getBitMapImage(locPinFilename);
                    }
                }

                int width_in_pixels = (int) getResources().getDimension(R.dimen.location_pin_size);
                int height_in_pixels = (int)getResources().getDimension(R.dimen.location_pin_size);

                // A pin larger than location_pin_size in either dimension is scaled to that
                // square; smaller pins are not enlarged.
                if (mappin.getWidth() > width_in_pixels || mappin.getHeight() > height_in_pixels) {
                    mappin = Bitmap.createScaledBitmap(mappin, width_in_pixels, height_in_pixels, false);
                }

                // Now the image needs to be marked up with the mappin
                Canvas comboCanvas = new Canvas(comboImage);
                int mappinX = 0;
                int mappinY = 0;
                int resultX = 0;
                int resultY = 0;
                try{
                    // Start with containing the mappin in the center of the visible image
                    int imageCenterX = (result.getWidth()/2) + xOffset;
                    int mappinXOffset = mappin.getWidth() / 2;
                    mappinX  = imageCenterX - mappinXOffset + 1;

                    int imageCenterY = (result.getHeight()/2) + yOffset;
                    int mappinYOffset = mappin.getHeight();
                    mappinY = imageCenterY-mappinYOffset;
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                try {
                    // When the crop was clamped to the image edge, place the pin by its map coordinates
                    // mappin cannot be moved out of bounds of the image
                    if (tlx == 0) {
                        resultX = 0;
                        mappinX = x - (mappin.getWidth() / 2) + 1;

                    }
                    // With the top clamped to 0, the pin's y is measured directly from the map
                    // coordinates.
                    if (tly == 0) {
                        mappinY = y - (mappin.getHeight());
                    }

                    // Now the position of the pin can vary depending on the scaling of the image
                    float targetAspectRation = (float)w*1.0f / (float)h*1.0f;
                    float imageAspectRatio = (float)boxWidth*1.0f/(float)boxHeight*1.0f;
                    float scaleWidth = 1.0f;
                    float scaleHeight = 1.0f;

                    // Determine if it is being scaled to width or height
                    if (targetAspectRation < imageAspectRatio) {
                        scaleHeight = (float)boxHeight;
                        scaleWidth = scaleHeight*targetAspectRation;
                    }
                    else {
                        scaleWidth = (float) boxWidth;
                        scaleHeight = scaleWidth/targetAspectRation;
                    }

                    // Calculate the padding based on the position in the scaled image
                    if (mappinY < 0) {
                        resultY = -1*mappinY;
                        mappinY = 0;
                    }
                    // The uncovered band is split equally top and bottom. For example, a 1000×300
                    // box with a target ratio of 3.6 gives a fitted height of about 277.8 and
                    // padding 22.2, so (int) 22.2 / 2 = 11. A pin above y = 11 is moved to 11, and
                    // the map is moved by the same amount.
                    if (scaleHeight < boxHeight) {
                        float scaledHeightPadding = ((float)boxHeight-scaleHeight);
                        if ((float)mappinY < (scaledHeightPadding/2.0f)) {
                            resultY += ((int) scaledHeightPadding/ 2) - mappinY;
                            mappinY += ((int) scaledHeightPadding/ 2) - mappinY;
                        }
                        else {
                            // its the bottom padding
                            if ((float)mappinY > (float)boxHeight-(scaledHeightPadding/2.0f)) {
                                // A pin inside the bottom band is placed so that its bottom edge
                                // sits on the band's edge, and the map is shifted by the same
                                // (negative) difference.
                                resultY += (boxHeight - (((int) scaledHeightPadding) / 2) - mappin.getHeight()) - mappinY;
                                mappinY = boxHeight - (((int) scaledHeightPadding) / 2) - mappin.getHeight();
                            }
                        }
                    }
                    else {
                        // Width padding is checked only when height padding was not, and it
                        // follows the same rule for the left and right bands.
                        if (scaleWidth < boxWidth) {
                            float scaledWidthPadding = ((float)boxWidth-scaleWidth);
                            if ((float)mappinX < (scaledWidthPadding/2.0f)) {
                                resultX += ((int) scaledWidthPadding/ 2) - mappinX;
                                mappinX += ((int) scaledWidthPadding/ 2) - mappinX;
                            }
                            else {
                                // its the right padding
                                if ((float)mappinX > (float)boxWidth-(scaledWidthPadding/2.0f)) {
                                    resultX += (boxWidth - (((int) scaledWidthPadding) / 2) - mappin.getWidth()) - mappinX;
                                    mappinX = boxWidth - (((int) scaledWidthPadding) / 2) - mappin.getWidth();
                                }
                            }
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // The map is drawn first and the pin over it; a failure drawing the pin is caught
                // and printed, leaving the map drawn.
                comboCanvas.drawBitmap(result, resultX, resultY, new Paint());

                try {
                    comboCanvas.drawBitmap(mappin, mappinX, mappinY, new Paint());
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                mapImage.setImageBitmap(comboImage);
                    return true;
            }
        }

        return false;
    }

    /**
     * Fetches the campus map image in the background when it could not be loaded from the cache,
     * then builds the map section again.
     */
    void downloadMap() {
        ArrayList maps = app.dh.getMaps(app.profileId, (String) position.get("mapCode"));
        // Returns at once when a download was already started, when no map matches, or when the
        // matching map has no "img".
        if (downloadingMap || maps.size() == 0 || ((HashMap) maps.get(0)).get("img") == null) {
            return;
        }
        downloadingMap = true;
        // The map's "img" value is handed to a worker thread together with this fragment.
        new Thread(new MapUiTaskRunnable(8, this, ((HashMap) maps.get(0)).get("img"))).start();
    }

    /**
     * Runs the loader with code 1 through runOnUiThread, so it is safe to call from a background
     * thread. When called on the UI thread, runOnUiThread runs the loader immediately.
     */
    public void setupMapSection() {
        getActivity().runOnUiThread(new PositionDetailLoader(this, 1));
    }
}
