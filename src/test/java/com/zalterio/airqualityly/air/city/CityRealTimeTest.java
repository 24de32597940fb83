/*
 * Tests the city real-time station list and the station detail screen against the backend's
 * replies. The list is reached through the site dialog's cancel result, page 3. Its rows, update
 * label, detail intent and share are checked against the same reply the screen fetched. The detail
 * screen is started directly with a subid. The test waits for its sites, chart and AQI together,
 * then recomputes the top index from the quality reply, so the shown AQI and level name must come
 * from the same largest sub-index.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.AirCityRealTimeActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.MultiLineChartView;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CityRealTimeTest extends AirCityTestBase {
    @Test
    public void listsEveryAreaWithItsUpdateTimeAndOpensOne() throws Exception {
        AirCityActivity activity = startCity();
        // The station list answers the site dialog's cancel (page 3); the 实时 tab is the city pager.
        activity.findViewById(R.id.top_title).performClick();
        // Answers the pending site dialog request with an empty site and page 3, which switches
        // the frame to the station list.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0,
                new Intent().putExtra("subid", "").putExtra("pName", "").putExtra("page", 3));
        waitFor(() -> shown(activity) instanceof CityRealTimeFragment);
        View page = shown(activity).getView();
        ListView list = (ListView) page.findViewById(R.id.city_air_list);
        JsonArray reply = fetchList("AirService/GetAirRealList?stcode=0");
        waitFor(() -> rows(list) == reply.size());
        assertEquals(column(reply, "SubID"), column(list, R.id.city_stcode));
        // The first row is named "市城区" whatever pName the reply carries.
        assertEquals("市城区", text(list, 0, R.id.city_name));
        assertEquals(reply.get(0).getAsJsonObject().get("COvalue").getAsString() + " mg/m3", text(list, 0, R.id.city_co));
        String time = reply.get(0).getAsJsonObject().get("time").getAsString();
        // Takes the digits between '(' and '+': "/Date(1700000000000+0800)/" gives 1700000000000.
        long ms = Long.parseLong(time.substring(time.indexOf('(') + 1, time.indexOf('+')));
        assertEquals(new SimpleDateFormat("（更新于MM月dd日HH时）").format(new Date(ms)),
                ((TextView) page.findViewById(R.id.updatetime)).getText().toString());

        // Row 1 is clicked, so the extras must match the reply's second element; flage 0 marks the
        // city host.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AirCityRealTimeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(reply.get(1).getAsJsonObject().get("SubID").getAsString(), detail.getStringExtra("subid"));
        assertEquals(reply.get(1).getAsJsonObject().get("pName").getAsString(), detail.getStringExtra("strCityName"));
        assertEquals(0, detail.getIntExtra("flage", -1));

        page.findViewById(R.id.btn_fenxiang).performClick();
        // The share starts a chooser whose wrapped intent is the actual send.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void stationDetailShowsTheTopIndexItsSitesAndTheYearOnYearChart() throws Exception {
        Intent intent = new Intent().putExtra("subid", "370800").putExtra("strCityName", "济宁").putExtra("flage", 0);
        AirCityRealTimeActivity activity = Robolectric.buildActivity(AirCityRealTimeActivity.class, intent).setup().get();
        ListView sites = (ListView) activity.findViewById(R.id.city_listview);
        ViewGroup chart = (ViewGroup) activity.findViewById(R.id.air_chart);
        TextView aqi = (TextView) activity.findViewById(R.id.city_aqi);
        // All three conditions must hold, because the sites, chart and AQI may arrive from
        // separate requests in any order.
        waitFor(() -> rows(sites) == 2 && chart.getChildCount() == 1 && !aqi.getText().toString().equals("--"));
        assertTrue(chart.getChildAt(0) instanceof MultiLineChartView);
        JsonObject place = fetch("AirService/GetAirQuality?stcode=370800").getAsJsonObject();
        // The expected AQI is the largest of the seven sub-indexes in the quality reply.
        int top = 0;
        for (String field : new String[] {"PM2_5", "PM10", "NO2", "SO2", "CO", "O3_1", "O3_8"}) {
            top = Math.max(top, place.get(field + "Iaqi").getAsInt());
        }
        assertEquals(String.valueOf(top), aqi.getText().toString());
        assertEquals(UtilTool.JudgeAirLevel(String.valueOf(top)), ((TextView) activity.findViewById(R.id.city_wrdj)).getText().toString());
        // The detail screen also renames "济宁" to "市城区".
        assertEquals("市城区", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

        ((ViewGroup) activity.findViewById(R.id.top_title)).getChildAt(1).performClick();
        JsonArray stations = fetchList("AirService/GetAirQualityByArea?stcode=370800");
        // After the second title child is tapped, the sites list shows each station's PM2.5 value,
        // in reply order.
        assertEquals(column(stations, "PM2_5value"), column(sites, R.id.city_site_value));
    }
}
