package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "default map" button of a map's categories: it ticks, and the choice is kept with the
 * profile's startup data, so it is still there when the data is read again; a second tap undoes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultMapTest {

    @Test
    public void defaultMapSavedAndCleared() throws Exception {
        cmApp app = MapsSession.signIn();
        FragmentHolder holder = MapsSession.holder();
        Bundle map = new Bundle();
        map.putString("code", "M1");
        holder.navigate(20, map);
        CatalogListFragment campus = screen(holder, 20);
        View button = campus.getView().findViewById(R.id.btnDefault);

        button.performClick();
        assertEquals("default_map_checked", button.getContentDescription());
        waitFor(() -> "M1".equals(app.dh.getStartupData(app.profileId).get("defaultMapCode")));

        button.performClick();
        assertEquals("default_map_unchecked", button.getContentDescription());
        waitFor(() -> app.dh.getStartupData(app.profileId).get("defaultMapCode") == null);
    }
}
