package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.startup.SignInTestSupport;

import androidx.appcompat.widget.SearchView;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * After a sign-in, the home page's search link opens Search; a term typed there finds the
 * menu item; choosing it keeps the term in the history and opens the item.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void searchFindsAndOpensAMenuItem() throws Exception {
        NewsFixture f = new NewsFixture();
        f.signIn("hal", "hal-uni-1");
        SignInTestSupport.pageLink(f.holder, "campusm://search");
        Search search = (Search) f.top();

        ((SearchView) NewsFixture.optionsMenu(f.holder).findItem(com.pelnobex.campusm.keele.R.id.action_search).getActionView()).setQuery("Alerts", false);
        NewsFixture.waitFor(() -> {
            for (Object row : search.results) {
                if (row instanceof SearchResultRowFactory) {
                    return true;
                }
            }
            return false;
        });
        int position = 0;
        // The scan always stops, because waitFor has already seen such a row.
        while (!(search.results.get(position) instanceof SearchResultRowFactory)) {
            position++;
        }
        search.grid.performItemClick(null, position, position);
        assertTrue(f.top() instanceof Alerts);
        // Reads up to 25 history entries for the profile.
        assertTrue(cmSearchManager.getSearchHistory(f.holder, f.app.profileId, null, 25).contains("Alerts"));
    }
}
