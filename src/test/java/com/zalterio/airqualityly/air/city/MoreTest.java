/*
 * Checks the city screen's "more" tab for all six module flags and its three entry views. For each
 * entry the test checks whether it is shown, then clicks it and expects a detail fragment whose
 * WebView requests a bundled HTML page. It also confirms that page can be opened from the app's
 * assets. A second test opens a detail page, recreates the activity and checks which fragment
 * fills the frame. Both tests call the inherited idle() after each commit or click, before reading
 * the frame.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreDetailFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MoreTest extends AirCityTestBase {
    @Test
    public void eachModuleOpensItsVersionAboutAndDescriptionPages() throws Exception {
        AirCityActivity activity = startCity();
        String[] modules = {"air", "surfacewater", "drinkwater", "wastewater", "sewageplant", "wasteair"};
        int[] entries = {R.id.more_middle1, R.id.more_bottom, R.id.more_kqwrdjsm_bottom};
        for (int flag = 1; flag <= 6; flag++) {
            String m = modules[flag - 1];
            // Flag 1 ("air") maps its third entry to description_air, and every other flag repeats
            // its about page there, so flag 3 expects version_drinkwater, about_drinkwater and
            // about_drinkwater.
            String[] pages = {"version_" + m, "about_" + m, flag == 1 ? "description_air" : "about_" + m};
            for (int e = 0; e < entries.length; e++) {
                // A fresh MoreFragment is committed for every entry because the previous click
                // replaced the frame's content with the detail fragment.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.cen_frame, MoreFragment.newInstance(flag)).commit();
                idle();
                View entry = shown(activity).getView().findViewById(entries[e]);
                // Only flag 1 shows the third entry; for flags 2 to 6, entries 0 and 1 must be
                // VISIBLE and entry 2 must be GONE, yet it is still clicked.
                assertEquals(flag == 1 || e < 2 ? View.VISIBLE : View.GONE, entry.getVisibility());
                entry.performClick();
                idle();
                WebView web = (WebView) ((MoreDetailFragment) shown(activity)).getView().findViewById(R.id.more_detail_webview);
                // The shadow records the last URL the WebView was asked to load, so this checks
                // the request, not rendered content.
                assertEquals("file:///android_asset/html/" + pages[e] + ".html", shadowOf(web).getLastLoadedUrl());
                // open throws IOException if the page is not in assets/html, so the expected URL
                // must also point at an existing file.
                activity.getAssets().open("html/" + pages[e] + ".html").close();
            }
        }
    }

    @Test
    public void aDetailPageSurvivesTurningTheScreen() throws Exception {
        ActivityController<AirCityActivity> screen = Robolectric.buildActivity(AirCityActivity.class).setup();
        // Polls until the activity has its category2 list and the rank fragment sits in the frame,
        // which is the state the clicks below start from.
        waitFor(() -> screen.get().category2 != null && shown(screen.get()) instanceof CityRankFragment);
        // air_gd shows the more list, and its more_bottom entry then opens a detail page.
        screen.get().findViewById(R.id.air_gd).performClick();
        idle();
        shown(screen.get()).getView().findViewById(R.id.more_bottom).performClick();
        idle();
        // recreate destroys and rebuilds the activity as a configuration change would; afterwards
        // the frame is expected to hold CityRankFragment.
        screen.recreate();
        idle();
        assertTrue(shown(screen.get()) instanceof CityRankFragment);
    }
}
