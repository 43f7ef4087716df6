/*
 * Handles a tap on a pocket guide entry. It records the current search in history, then opens a
 * sub-menu list, the entry's stored HTML content, a downloadable file, or its URL, depending on
 * the entry's type and content.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.NetworkHelper;

import helpers.BundleHelper;

import java.util.HashMap;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    final GuideList guideList;

    ItemClickListener(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        GuideList guideList = this.guideList;
        // A non-iconified search view means a search is in progress, so the query is saved to
        // history for this menu and profile.
        if (guideList.searchView != null && !guideList.searchView.isIconified()) {
            guideList.app.dh.insertSearchHistory(guideList.searchView.getQuery().toString(), guideList.app.profileId, guideList.menuCode);
        }
        // When the search is closed, the old results and term are cleared, so returning to this
        // list doesn't restore a finished search.
        if (!(guideList.searchMenuItem == null || guideList.searchMenuItem.isActionViewExpanded())) {
            guideList.searchResults = null;
            guideList.searchTerm = null;
        }
        guideList.listPosition = position;
        HashMap menuItemHash = (HashMap) guideList.adapter.getItem(position);
        // Menu entries hand their children to the next GuideList through app.pgPass, which that
        // list's onCreateView consumes, along with the title and this list's menuCode.
        if (menuItemHash.get("type").equals("menu")) {
            guideList.app.pgPass = guideList.app.dh.getPGItemsFromParentItemNo((String) menuItemHash.get("itemNo"), guideList.app.profileId);
            Bundle d = new Bundle();
            d.putString("title", (String) menuItemHash.get("desc"));
            d.putString("menuCode", guideList.menuCode);
            ((FragmentHolder) guideList.getActivity()).navigate(6, d);
            return;
        }
        String contentForItemNo = guideList.app.dh.getContentForItemNo((String) menuItemHash.get("itemNo"), guideList.app.profileId);
        String str = (String) menuItemHash.get("url");
        // With no stored content, a URL that NetworkHelper flags as a file is downloaded and
        // opened; any other URL is navigated to with the wide viewport option set.
        if (contentForItemNo == null || contentForItemNo.equals("")) {
            if (NetworkHelper.isFileToDownload(str)) {
                NetworkHelper.downloadAndOpenFileWithURL(str, guideList.getActivity());
            } else {
                Bundle d2 = BundleHelper.withString("url", str);
                d2.putString(ActionBroker.SET_USE_WIDE_VIEW_PORT, "true");
                ((FragmentHolder) guideList.getActivity()).navigate(17, d2);
            }
        } else {
            Bundle d3 = new Bundle();
            d3.putString("title", (String) menuItemHash.get("desc"));
            d3.putString("itemHTML", contentForItemNo);
            d3.putString("itemCSS", (String) menuItemHash.get("stylesheet"));
            d3.putString("itemNo", (String) menuItemHash.get("itemNo"));
            ((FragmentHolder) guideList.getActivity()).navigate(7, d3);
        }
    }
}
