package com.pelnobex.campusm.fragment;

/**
 * A screen with a web page that takes the javascript results of the page's requests (address,
 * location, beacons) run by FragmentHolder.
 */
public interface PostActionBrokerInterface {
    /**
     * js is javascript for the screen's web page to run.
     */
    void loadData(String js);
}
