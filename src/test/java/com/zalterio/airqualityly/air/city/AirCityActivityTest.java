/*
 * Tests the city host activity, which loads the city list into the static category1 array and each
 * city's site list into category2, then shows the ranking tab in cen_frame. The tab buttons swap
 * the fragment in that frame, and the home button returns to the province real-time view. Tapping
 * the title opens a site dialog, and the result's page extra picks the tab. The update button
 * refetches the server addresses into the shared preferences, and share sends a screenshot.
 * Because category1 is static, it lasts across activities in one test, and a test that clears it
 * acts as a fresh start.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.HomePageSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.ForecastFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.activity.common.fragment.city.MapFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AirCityActivityTest extends AirCityTestBase {
    @Test
    public void loadsTheCitiesAndTheirSitesThenEachTabShowsItsScreen() throws Exception {
        AirCityActivity activity = startCity();
        // Entries have the form "name@code"; the row for a city in category2 starts with the city
        // itself, followed by its sites as "name@id".
        int city = Arrays.asList(AirCityActivity.category1).indexOf("任城区@370811");
        assertEquals(Arrays.asList("任城区@370811", "任城区政府@1101"), Arrays.asList(activity.category2[city]));
        // Built after the first activity has loaded, this one finds category1 already filled, so
        // idling alone is enough to reach the ranking.
        AirCityActivity cached = Robolectric.buildActivity(AirCityActivity.class).setup().get();
        idle();
        assertTrue(shown(cached) instanceof CityRankFragment);
        // The two arrays run in parallel: tab i must show screens[i], and the last tab shows the
        // ranking again.
        int[] tabs = {R.id.air_ss, R.id.air_ls, R.id.air_yb, R.id.air_dt, R.id.air_gd, R.id.air_pm};
        Class<?>[] screens = {RealTimeProvinceFragment.class, HistoryFragment.class, ForecastFragment.class,
                MapFragment.class, MoreFragment.class, CityRankFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(screens[i], shown(activity).getClass());
        }
        activity.findViewById(R.id.home).performClick();
        // Going home happens after a posted step, so the test waits rather than idling once.
        waitFor(() -> shown(activity) instanceof RealTimeProvinceFragment);
    }

    @Test
    public void startsWithCachedSitesWhileTheCityListIsNotCached() throws Exception {
        AirCityActivity.category1 = null; // a new process
        // Stores the backend's site list reply in the cache under the key "subsitechche". Starting
        // then rests on cached sites while the city list has to be fetched again.
        new DataCacheUtil().create(DataCacheUtil.getCacheDir(RuntimeEnvironment.getApplication()), "subsitechche",
                fetchList("AirService/GetCitySubList?stcode=").toString());
        AirCityActivity activity = startCity();
        int city = Arrays.asList(AirCityActivity.category1).indexOf("任城区@370811");
        assertEquals(Arrays.asList("任城区@370811", "任城区政府@1101"), Arrays.asList(activity.category2[city]));
    }

    @Test
    public void titleOpensTheSiteDialogWhoseAnswerPicksTheTab() throws Exception {
        AirCityActivity activity = startCity();
        activity.findViewById(R.id.top_title).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomePageSiteDialogActivity.class.getName(), request.intent.getComponent().getClassName());
        // Page 1 chooses the history tab, and its citysite argument is built as "subid@pName",
        // giving "1101@任城区政府".
        shadowOf(activity).receiveResult(request.intent, 0,
                new Intent().putExtra("subid", "1101").putExtra("pName", "任城区政府").putExtra("page", 1));
        waitFor(() -> shown(activity) instanceof HistoryFragment);
        assertEquals("1101@任城区政府", shown(activity).getArguments().getString("citysite"));
        assertTrue(((RadioButton) activity.findViewById(R.id.air_ls)).isChecked());
        // An empty site with page 3, which is the dialog's cancel, switches to the city real-time
        // station list.
        shadowOf(activity).receiveResult(request.intent, 0,
                new Intent().putExtra("subid", "").putExtra("pName", "").putExtra("page", 3));
        waitFor(() -> shown(activity) instanceof CityRealTimeFragment);
    }

    @Test
    public void updateFetchesTheServerAddressesAndShareSendsAScreenshot() throws Exception {
        AirCityActivity activity = startCity();
        // Removing the saved address first means the wait below can only pass once the update has
        // written it again.
        MapApplication.systemSet.edit().remove("url_province_airdeploy").commit();
        activity.findViewById(R.id.update).performClick();
        waitFor(() -> backend.url().equals(MapApplication.systemSet.getString("url_province_airdeploy", null)));
        activity.findViewById(R.id.fenxiang).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a file with content, which shows the screenshot was written
        // before sending.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
