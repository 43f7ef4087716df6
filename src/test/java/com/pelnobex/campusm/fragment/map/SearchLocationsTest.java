/*
 * Robolectric tests of location search on the map screens. Each test signs in through MapsSession
 * and opens the "Main campus" tab before searching. The search helper types a query into the
 * options-menu search box, and results reads back each row's visible text through the list's
 * adapter. One test waits for the campus list to switch to its search adapter, compares the
 * grouped matches, then taps one and checks the position screen it opens. The other opens a
 * category first and checks that its own list narrows.
 */
package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.idle;
import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the locations: a map's search lists the matching positions under their categories
 * and opens the one tapped; a category's search narrows its list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationsTest {

    /** Types the query into the screen's search box, as the user does. */
    static void search(FragmentHolder holder, String query) {
        // The menu is rebuilt and the looper run first, so action_search is looked up in the menu
        // of the screen now shown.
        holder.invalidateOptionsMenu();
        idle();
        MenuItem item = shadowOf(holder).getOptionsMenu().findItem(R.id.action_search);
        // The item is expanded first, as tapping the icon does, and setQuery with false delivers
        // the text as typing would, without a submit.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
    }

    /** The rows' texts: a header's title or an item's description. */
    static ArrayList<String> results(android.widget.ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is inflated fresh, with no recycled view. View type 1 is read as a header
            // from tvTitle and any other type from detail, so one header and two items give three
            // strings in adapter order.
            TextView text = row.findViewById(list.getAdapter().getItemViewType(i) == 1 ? R.id.tvTitle : R.id.detail);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void mapSearchOpensTheFoundPosition() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        CatalogListFragment campus = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");

        search(holder, "library");
        // Both conditions are polled because the search may finish later. The adapter swap alone
        // could still show fewer than the five rows compared next.
        waitFor(() -> campus.listView.getAdapter() == campus.searchAdapter && campus.searchAdapter.getCount() == 5);
        assertEquals(Arrays.asList("Computer rooms", "Library PC room", "Libraries", "Main Library", "Science Library"), results(campus.listView));

        // Position 4 is the fifth row, the last string in the list above. The screen it opens is
        // found by its fragment tag and checked by its posCode argument.
        campus.listView.performItemClick(null, 4, 4);
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("22") != null);
        assertEquals("102", holder.getSupportFragmentManager().findFragmentByTag("22").getArguments().getString("posCode"));
    }

    @Test
    public void categorySearchNarrowsTheList() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        CatalogListFragment campus = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");
        // Tapping the category row opens its position list, which is fetched as screen 21 before
        // searching within it.
        MapsSession.tap(campus.listView, R.id.detail, "Libraries");
        PositionListFragment libraries = screen(holder, 21);

        search(holder, "science");
        waitFor(() -> libraries.listView.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Science Library"), rows(libraries.listView, R.id.detail));
    }
}
