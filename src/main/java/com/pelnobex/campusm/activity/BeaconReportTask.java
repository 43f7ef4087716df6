/*
 * Runnable that ends beacon scanning for a FragmentHolder and reports the beacons found to a web
 * page. It stops GPS, detaches the in-range listener and stops ranging, then turns each beacon in
 * foundBeacons into JSON with its three ids and RSSI. When withPositions is set, it adds every
 * stored location linked to that beacon for the current profile. The result is passed as the
 * argument of a JavaScript call named by callbackName, through the calling fragment's loadData.
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnobex.campusm.fragment.PostActionBrokerInterface;
import com.pelnobex.campusm.util.LocationHelper;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.HashMap;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;

final class BeaconReportTask implements Runnable {

    /**
     * A Boolean is auto-unboxed in run, so a null value throws NullPointerException there.
     */
    final Boolean withPositions;

    /**
     * Name of the page function that receives the result.
     */
    final String callbackName;

    final Fragment fragment;

    final FragmentHolder holder;

    BeaconReportTask(FragmentHolder parent, Boolean positions, String script, Fragment caller) {
        this.holder = parent;
        this.withPositions = positions;
        this.callbackName = script;
        this.fragment = caller;
    }

    @Override
    public final void run() {
        FragmentHolder frag = this.holder;
        // Scanning stops and the listener is removed before foundBeacons is read, so the report is
        // built from the beacons collected up to this point.
        LocationHelper.stopGPS(frag);
        frag.app.removeOnBeaconInRangeListener(frag.beaconListener);
        frag.app.stopRangingImmediately();
        JsonObject resume = new JsonObject();
        JsonArray beacons = new JsonArray();
        resume.add("beacons", beacons);
        // Output shape: {"beacons":[{"uuid","major","minor","rssi","positions":[...]}]}, with
        // positions present only when withPositions is true.
        Iterator iterator = frag.foundBeacons.iterator();
        while (iterator.hasNext()) {
            Beacon beac = (Beacon) iterator.next();
            JsonObject beacon = new JsonObject();
            beacon.addProperty("uuid", beac.getId1().toString());
            beacon.addProperty("major", beac.getId2().toString());
            beacon.addProperty("minor", beac.getId3().toString());
            beacon.addProperty("rssi", beac.getRssi());
            if (this.withPositions) {
                JsonArray positionsArray = new JsonArray();
                beacon.add("positions", positionsArray);
                // Stored beacon records are matched on profileId plus the uuid, major and minor
                // strings; a beacon with no match gets an empty positions array.
                Iterator iterator1 = frag.app.dh
                        .getBeacons(
                                frag.app.profileId,
                                beac.getId1().toString(),
                                beac.getId2().toString(),
                                beac.getId3().toString()).iterator();
                while (iterator1.hasNext()) {
                    LocationBeacon lb = (LocationBeacon) iterator1.next();
                    // Each record's posCode is resolved to a location map, and each listed key
                    // becomes a string property; Gson stores a missing key as JSON null.
                    HashMap<String, String> city = frag.app.dh.getLocFromPosCode(lb.getPosCode(), frag.app.profileId);
                    JsonObject position = new JsonObject();
                    position.addProperty("posCode", city.get("posCode"));
                    position.addProperty("locRef", city.get("locRef"));
                    position.addProperty("desc", city.get("desc"));
                    position.addProperty("note", city.get("note"));
                    position.addProperty("img", city.get("img"));
                    position.addProperty("mapCode", city.get("mapCode"));
                    position.addProperty("locCode", city.get("locCode"));
                    position.addProperty("locCatDesc", city.get("locCatDesc"));
                    position.addProperty("houseName", city.get("houseName"));
                    position.addProperty("flat", city.get("flat"));
                    position.addProperty("streetName", city.get("streetName"));
                    position.addProperty("district", city.get("district"));
                    position.addProperty("town", city.get("town"));
                    position.addProperty("county", city.get("county"));
                    position.addProperty("postCode", city.get("postCode"));
                    position.addProperty("longitude", city.get("longitude"));
                    position.addProperty("latitude", city.get("latitude"));
                    positionsArray.add(position);
                }
            }
            beacons.add(beacon);
        }
        // For callbackName onBeacons the script is javascript:onBeacons("data",{"beacons":[...]}).
        String jsScript = "javascript:" + this.callbackName + "(\"data\"," + resume.toString() + ")";
        Fragment caller = this.fragment;
        // With no caller the JSON is built but not delivered; a caller must implement
        // PostActionBrokerInterface or the cast fails.
        if (caller != null) {
            ((PostActionBrokerInterface) caller).loadData(jsScript);
        }
    }
}
