/*
 * Tests the city map tab: marker titles are built from the map replies for the last hour, for
 * yesterday and for one chosen pollutant. Each switch is awaited by looking for the expected title
 * text among all markers, because markers are replaced asynchronously. Clicking a marker shows the
 * part of its title before the pipe, and share sends a screenshot file.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.common.fragment.city.MapFragment;
import com.zalterio.envds_jining_byly.R;

import java.io.File;

import org.junit.Test;

public class MapTest extends AirCityTestBase {
    private static String titles(BaiduMap map) {
        StringBuilder all = new StringBuilder();
        // Joins every marker title with newlines, so a whole title can be searched for as a
        // substring.
        for (Marker marker : map.getMarkers()) all.append(marker.getTitle()).append('\n');
        return all.toString();
    }

    @Test
    public void cityMapShowsTheHourOrYesterdayAndEachPollutantAndSharesItself() throws Exception {
        AirCityActivity activity = startCity();
        activity.findViewById(R.id.air_dt).performClick();
        waitFor(() -> shown(activity) instanceof MapFragment);
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        JsonArray hour = fetchList("AirService/GetAirDeployAQIReal?strStCode=0");
        // One marker per reply element marks the end of the first load.
        waitFor(() -> map.getMarkers().size() == hour.size());
        String first = hour.get(0).getAsJsonObject().get("strPName").getAsString();
        // Titles have the form name, two spaces, a label, '|' and then the detail; the value comes
        // from strAQI.
        assertTrue(titles(map).contains(first + "  点位|最近１小时AQI指数：" + hour.get(0).getAsJsonObject().get("strAQI").getAsString()));

        activity.findViewById(R.id.rt_ershisi).performClick();
        JsonArray yesterday = fetchList("AirService/Sub_MapHisALLTips?strStCode=0");
        // The yesterday view uses the historical tips reply and a different label and detail for
        // the same station.
        String expected = first + "  AQI指数|空气质量指数AQI：" + yesterday.get(0).getAsJsonObject().get("strAQI").getAsString();
        waitFor(() -> titles(map).contains(expected));

        activity.findViewById(R.id.rt_yi).performClick();
        // Returning to the hour view restores the hour detail before a pollutant is picked.
        waitFor(() -> titles(map).contains("最近１小时AQI指数"));
        ListView items = (ListView) activity.findViewById(R.id.dtcx_listview_chaxun);
        // The first entry of the item list picks PM2.5, matching the query with strItem=132.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        JsonArray pm25 = fetchList("AirService/GetAirDeployHours?strStCode=0&strItem=132");
        // The four spaces after the colon are part of the expected title.
        String pm25Title = first + "  PM2.5|最近１小时平均值：    " + pm25.get(0).getAsJsonObject().get("strHourAvg").getAsString();
        waitFor(() -> titles(map).contains(pm25Title));

        map.clickMarker(map.getMarkers().get(0));
        // Only the text before '|' becomes the point title; this assumes the first marker belongs
        // to the reply's first station.
        assertEquals(first + "  PM2.5", ((TextView) activity.findViewById(R.id.point_title)).getText().toString());

        shown(activity).getView().findViewById(R.id.fenxiang).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a non-empty file, which shows the map screenshot was written.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
