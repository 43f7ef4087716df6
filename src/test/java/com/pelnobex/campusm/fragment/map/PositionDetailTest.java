/*
 * Goes from the Libraries list into Main Library's detail and checks its title, address and map
 * image, then its six actions, of which the last two are "Book a study room" and "Nearest cafe".
 * The second action must start an ACTION_VIEW intent whose data ends with the library's
 * destination. "Nearest cafe" must then put Union Cafe's detail, posCode 104, under the same tag.
 */
package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A position's detail screen, opened from its category's list: its title and address, the campus map image
 * cropped around it (downloaded when not cached), its actions with those the server defines, and
 * one of those performed.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionDetailTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void detailWithMapAndServerActions() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        // The permission is granted through Robolectric's application shadow before any screen is
        // opened.
        shadowOf(holder.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CatalogListFragment campus = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");
        tap(campus.listView, R.id.detail, "Libraries");
        tap(((PositionListFragment) screen(holder, 21)).listView, R.id.detail, "Main Library");

        PositionDetailFragment detail = screen(holder, 22);
        assertEquals("Main Library", ((TextView) detail.getView().findViewById(R.id.positionTitle)).getText().toString());
        assertEquals("Library Building, University Road, Eastford, EF5 5BG", ((TextView) detail.getView().findViewById(R.id.address)).getText().toString());
        ImageView map = detail.getView().findViewById(R.id.positionmap);
        // The map image arrives asynchronously, so the test polls until the ImageView holds a
        // BitmapDrawable.
        waitFor(() -> map.getDrawable() instanceof BitmapDrawable);

        assertEquals(6, detail.actionList.getAdapter().getCount());
        // subList(4, 6) takes rows 4 and 5 (the end is exclusive), the two actions that follow the
        // first four rows.
        assertEquals(Arrays.asList("Book a study room", "Nearest cafe"), rows(detail.actionList, R.id.detail).subList(4, 6));

        // The directions row is chosen by index 1 and then tapped by its text, so its label does
        // not have to be known.
        tap(detail.actionList, R.id.detail, rows(detail.actionList, R.id.detail).get(1));
        Intent directions = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Only the end of the URL is compared, so the rest of the directions link can change
        // without failing the test.
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("&destination=52.006,-2.272"));

        tap(detail.actionList, R.id.detail, "Nearest cafe");
        // The cafe's detail reuses the tag "22", so the wait is for that fragment's posCode to
        // become 104 rather than for a new tag.
        waitFor(() -> "104".equals(holder.getSupportFragmentManager().findFragmentByTag("22").getArguments().getString("posCode")));
        PositionDetailFragment cafe = screen(holder, 22);
        assertEquals("Union Cafe", ((TextView) cafe.getView().findViewById(R.id.positionTitle)).getText().toString());
    }
}
