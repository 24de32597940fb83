/*
 * Checks three site pickers against the backend's replies to the same requests. For each picker,
 * the row names must match the reply's pName column in order. For the home and state-controlled
 * pickers, tapping the second row must set a result Intent with that row's SubID and the page
 * number the picker reports. The real-time picker gets its area code as the "code" extra, and only
 * its listing is checked.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zalterio.airqualityly.activity.air.city.HomePageSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.city.RealTimeSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.city.StateControlledDialogActivity;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SiteDialogTest extends AirCityTestBase {
    /**
     * Fetches the same path the dialog requests, so the expected rows are whatever the backend
     * serves at that moment.
     */
    private static void picksASite(Class<? extends Activity> dialog, String path, int page) throws Exception {
        Activity activity = Robolectric.buildActivity(dialog).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_sub_home_page);
        JsonArray reply = fetchList(path);
        // rows gives -1 while the list has no adapter, so the wait cannot pass before an adapter
        // is set.
        waitFor(() -> rows(list) == reply.size());
        assertEquals(column(reply, "pName"), column(list, R.id.air_home_page_site_name));
        // Clicks position 1 with id 1, the second row, so the reply needs at least two elements or
        // reply.get(1) throws.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(reply.get(1).getAsJsonObject().get("SubID").getAsString(), result.getStringExtra("subid"));
        // getIntExtra falls back to 0 when "page" is missing, which fails against both expected
        // values, 1 and 2.
        assertEquals(page, result.getIntExtra("page", 0));
    }

    @Test
    public void homeSitesAnswerTheChosenSite() throws Exception {
        picksASite(HomePageSiteDialogActivity.class, "AirService/GetAirQualityByArea?stcode=0", 1);
    }

    @Test
    public void stateControlledSitesAnswerTheChosenSite() throws Exception {
        picksASite(StateControlledDialogActivity.class, "AirService/GetAirQualityByAreaForPRC?stcode=0", 2);
    }

    @Test
    public void areaSitesAreListedOnePerPage() throws Exception {
        Intent intent = new Intent().putExtra("code", "370800");
        Activity activity = Robolectric.buildActivity(RealTimeSiteDialogActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.realtimesitelist);
        JsonArray reply = fetchList("AirService/GetAirQualityByArea?stcode=370800");
        waitFor(() -> rows(list) == reply.size());
        assertEquals(column(reply, "pName"), column(list, R.id.sitename));
    }
}
