/*
 * Tests the downtown screens reached from the main menu. start() clicks the downtown entry on
 * AirMianActivity and builds NewAirDowntownActivity from the Intent that click started, so it
 * carries the menu's extras. The tests compare the rank list, the sub-site list, the map markers
 * and the forecast list with the backend's replies. They also follow a list tap into the station
 * detail screen. The last test opens the forecast tab and hands its fragment to the inherited
 * closeBeforeTheAnswer with the field name predictionList.
 */
package com.zalterio.airqualityly.air.downtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.zalterio.airqualityly.activity.air.AirMianActivity;
import com.zalterio.airqualityly.activity.air.city.AirCityRealTimeActivity;
import com.zalterio.airqualityly.activity.air.downtown.NewAirDowntownActivity;
import com.zalterio.airqualityly.activity.air.downtown.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.ForecastFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.common.fragment.downtown.MapFragment;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DowntownScreensTest extends RegionsTestBase {
    private NewAirDowntownActivity start() {
        AirMianActivity menu = Robolectric.buildActivity(AirMianActivity.class).setup().get();
        menu.findViewById(R.id.air_downtown).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(NewAirDowntownActivity.class, next).setup().get();
    }

    @Test
    public void ranksTheSubSitesByAqiAndByOnePollutantForEachPeriod() throws Exception {
        NewAirDowntownActivity activity = start();
        View page = shown(activity).getView();
        ListView list = (ListView) page.findViewById(R.id.list_city_ranking);
        // The initial ranking shows one row per element of the hourly sub-site reply, in the same
        // order.
        JsonArray hour = fetchList("AirService/Sub_RealtimeForJiNing");
        waitFor(() -> rows(list) == hour.size());
        assertEquals(column(hour, "STNAME"), column(list, R.id.txt_substation));
        String dt = hour.get(0).getAsJsonObject().get("DT").getAsString();
        // DT of the first element is parsed as "yyyy-MM-dd HH:mm:ss" and shown to the hour, so a
        // DT ending in 14:30:00 shows hour 14 and drops the minutes.
        assertEquals("更新于" + new SimpleDateFormat("yyyy年MM月dd日HH时").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt)),
                ((TextView) page.findViewById(R.id.update_time)).getText().toString());

        // After this button, the AQI column must match the Sub_RealtimeMonth reply.
        page.findViewById(R.id.rank_btn_last24hour).performClick();
        String month = column(fetchList("AirService/Sub_RealtimeMonth"), "AQI");
        waitFor(() -> column(list, R.id.txt_aqi).equals(month));
        ((ViewGroup) page.findViewById(R.id.ray_menu).findViewById(R.id.item_layout)).getChildAt(2).performClick();
        String pm10 = column(fetchList("AirService/Sub_RealtimeMonth_Items?p_Item_Code=107"), "VAL");
        // The wait also needs the adapter class named IAQIRankAdapter, because the values are read
        // from txt_value, not txt_aqi.
        waitFor(() -> list.getAdapter().getClass().getSimpleName().equals("IAQIRankAdapter") && column(list, R.id.txt_value).equals(pm10));
        assertEquals("全市当月PM10排名", ((TextView) page.findViewById(R.id.rank_city_title)).getText().toString());
    }

    @Test
    public void listsTheSubSitesAndOpensTheTappedStationsDetail() throws Exception {
        NewAirDowntownActivity activity = start();
        activity.findViewById(R.id.air_ss).performClick();
        waitFor(() -> shown(activity) instanceof CityRealTimeFragment);
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.city_air_list);
        JsonArray reply = fetchList("AirService/Sub_RealtimeVal_List?stcode=0");
        waitFor(() -> rows(list) == reply.size());
        // Rows are matched by SubID in the city_stcode view, one per reply element.
        assertEquals(column(reply, "SubID"), column(list, R.id.city_stcode));

        // Clicks position 2, so the reply needs at least three elements.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AirCityRealTimeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(reply.get(2).getAsJsonObject().get("SubID").getAsString(), detail.getStringExtra("subid"));
        assertEquals(reply.get(2).getAsJsonObject().get("pName").getAsString(), detail.getStringExtra("strCityName"));
        // Builds the detail screen from the Intent the click started, then waits for its AQI text
        // to be neither empty nor "--".
        AirCityRealTimeActivity station = Robolectric.buildActivity(AirCityRealTimeActivity.class, detail).setup().get();
        TextView aqi = (TextView) station.findViewById(R.id.city_aqi);
        waitFor(() -> !aqi.getText().toString().equals("--") && aqi.getText().length() > 0);
    }

    @Test
    public void mapShowsTheSubSitesForTheHourOrYesterdayAndTheOtherTabsShowTheirScreens() throws Exception {
        NewAirDowntownActivity activity = start();
        activity.findViewById(R.id.air_dt).performClick();
        waitFor(() -> shown(activity) instanceof MapFragment);
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        JsonArray hour = fetchList("AirService/Sub_MapTips?strStCode=0");
        // One marker is expected for each element of the hourly map reply.
        waitFor(() -> map.getMarkers().size() == hour.size());
        String aqi = hour.get(0).getAsJsonObject().get("strAQI").getAsString();
        // The trailing "|" ends the value, so an AQI of 5 does not match a title showing 50.
        assertTrue(map.getMarkers().get(0).getTitle().contains("AQI指数：" + aqi + "|"));
        // rt_ershisi switches to the Sub_MapHisTips reply, whose first marker title uses the
        // shorter AQI label.
        activity.findViewById(R.id.rt_ershisi).performClick();
        String yesterday = fetchList("AirService/Sub_MapHisTips?strStCode=0").get(0).getAsJsonObject().get("strAQI").getAsString();
        waitFor(() -> map.getMarkers().size() > 0 && map.getMarkers().get(0).getTitle().contains("AQI：" + yesterday));

        activity.findViewById(R.id.air_yb).performClick();
        waitFor(() -> shown(activity) instanceof ForecastFragment);
        ListView forecast = (ListView) shown(activity).getView().findViewById(R.id.yubaolist);
        // fetchList runs inside the lambda, so every poll requests the forecast again.
        waitFor(() -> rows(forecast) == fetchList("AirService/GetPrediction").size());
        activity.findViewById(R.id.air_gd).performClick();
        waitFor(() -> shown(activity) instanceof MoreFragment);
    }

    @Test
    public void aForecastThatAnswersAfterTheScreenIsClosedIsDropped() throws Exception {
        ActivityController<NewAirDowntownActivity> screen = Robolectric.buildActivity(NewAirDowntownActivity.class).setup();
        screen.get().findViewById(R.id.air_yb).performClick();
        // Runs the pending transaction at once, so shown() returns the forecast fragment without
        // idling the looper.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        Fragment forecast = shown(screen.get());
        closeBeforeTheAnswer(screen, forecast, "predictionList");
    }
}
