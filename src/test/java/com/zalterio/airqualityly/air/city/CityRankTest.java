/*
 * Tests the city ranking tab and the district host against the backend's own replies. Each check
 * fetches the same path the screen uses and compares joined columns, so the expected values come
 * from the live reply rather than constants. The period buttons and the pollutant menu together
 * choose which ranking path loads, and the title and adapter follow that choice. A separate test
 * builds two HTTP requests and runs only the first, to check that each request keeps its own path.
 * The district host reuses the ranking and real-time fragments, limited to four districts.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.SzsbActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.envds_jining_byly.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class CityRankTest extends AirCityTestBase {
    @Test
    public void ranksByAqiAndByEachPollutantForEachPeriod() throws Exception {
        AirCityActivity activity = startCity();
        View page = shown(activity).getView();
        ListView list = (ListView) page.findViewById(R.id.list_city_ranking);
        JsonArray hour = fetchList("AirService/GetCityAQIALLRankOfHour");
        // The wait ends when the row count matches the reply, so the column comparisons run only
        // after the whole list is bound.
        waitFor(() -> rows(list) == hour.size());
        assertEquals(column(hour, "STNAME"), column(list, R.id.txt_substation));
        assertEquals(column(hour, "AQI"), column(list, R.id.txt_aqi));
        String dt = hour.get(0).getAsJsonObject().get("DT").getAsString();
        // DT arrives as "yyyy/MM/dd HH:mm:ss" and is shown reformatted down to the hour.
        assertEquals("更新于" + new SimpleDateFormat("yyyy年MM月dd日HH时").format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dt)),
                ((TextView) page.findViewById(R.id.update_time)).getText().toString());

        // This button switches the AQI ranking to the day ranking, so the list must end up with
        // that reply's AQI column.
        page.findViewById(R.id.rank_btn_last1hour).performClick();
        String yesterday = column(fetchList("AirService/GetCityAQIRankOfDay"), "AQI");
        waitFor(() -> column(list, R.id.txt_aqi).equals(yesterday));
        ViewGroup menu = (ViewGroup) page.findViewById(R.id.ray_menu).findViewById(R.id.item_layout);
        // Menu child 1 picks PM2.5 (item code 132), and the list switches to the per-pollutant
        // adapter.
        menu.getChildAt(1).performClick();
        JsonArray day = fetchList("AirService/GetCityIAQIRankOfDayForJiNing?itcode=132");
        waitFor(() -> rows(list) == day.size() && list.getAdapter().getClass().getSimpleName().equals("IAQIRankAdapter"));
        float val = Float.valueOf(day.get(0).getAsJsonObject().get("VAL").getAsString());
        // Day values are multiplied by 1000 and shown with one decimal; for example, a VAL of
        // 0.035 shows "35.0".
        assertEquals(new DecimalFormat("0.0").format(val * 1000), text(list, 0, R.id.txt_value));
        assertEquals("全市24小时PM2.5排名", ((TextView) page.findViewById(R.id.rank_city_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_title).getVisibility());

        page.findViewById(R.id.rank_btn_last24hour).performClick();
        // For the month period, the values are compared unscaled with the reply's VAL column.
        String monthPm25 = column(fetchList("AirService/GetCityIAQIRankOfMonthForJN?itcode=132"), "VAL");
        waitFor(() -> column(list, R.id.txt_value).equals(monthPm25));
        // Menu child 6 picks O3_8 (item code 108), which the title then names.
        menu.getChildAt(6).performClick();
        JsonArray month = fetchList("AirService/GetCityIAQIRankOfMonthForJN?itcode=108");
        waitFor(() -> column(list, R.id.txt_value).equals(column(month, "VAL")));
        assertEquals("全市当月O3_8排名", ((TextView) page.findViewById(R.id.rank_city_title)).getText().toString());

        page.findViewById(R.id.btn_rank_more).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The popup is taken as the most recently added window view.
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("file:///android_asset/html/version_air_new.html",
                Shadows.shadowOf((WebView) popup.findViewById(R.id.rank_more_webview)).getLastLoadedUrl());
    }

    @Test
    public void aRankRequestFetchesItsOwnPathThoughAnotherIsMadeBeforeItRuns() throws Exception {
        // A one-element array lets the callback store the reply from inside the anonymous class.
        String[] reply = new String[1];
        TNTHttpRequest hour = new TNTHttpRequest("/AirService/GetCityAQIALLRankOfHour", null, new TNTHttpRequestCallBackListener() {
            public void OperatingData(String str) {}
            public void ErrorData(String str) {}
            public void Back(String str) { reply[0] = str; }
            public void CacheBack(String str) {}
        }, RuntimeEnvironment.getApplication(), 0);
        // This second request is only constructed, never run; the first must still fetch its own
        // path rather than this one.
        new TNTHttpRequest("/AirService/GetCityAQIRankOfDay", null, null, RuntimeEnvironment.getApplication(), 0);
        hour.run();
        waitFor(() -> reply[0] != null);
        // Comparing parsed JSON ignores differences in whitespace or formatting between the two
        // replies.
        assertEquals(fetchList("AirService/GetCityAQIALLRankOfHour"), JsonParser.parseString(reply[0]));
    }

    @Test
    public void districtHostKeepsTheFourDistricts() throws Exception {
        SzsbActivity activity = Robolectric.buildActivity(SzsbActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof CityRankFragment);
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list_city_ranking);
        waitFor(() -> rows(list) > 0);
        List<String> districts = Arrays.asList("高新区", "任城区", "太白湖新区", "兖州区");
        // The district host shows exactly four rows, each one of the listed districts.
        assertEquals(4, rows(list));
        for (int i = 0; i < 4; i++) assertTrue(districts.contains(text(list, i, R.id.txt_substation)));

        activity.findViewById(R.id.air_ss).performClick();
        waitFor(() -> shown(activity) instanceof CityRealTimeFragment);
        ListView stations = (ListView) shown(activity).getView().findViewById(R.id.city_air_list);
        waitFor(() -> rows(stations) > 0);
        assertEquals(4, rows(stations));
        for (int i = 0; i < 4; i++) assertTrue(districts.contains(text(stations, i, R.id.city_name)));
        stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
        // Opening a station from the district host passes flage 1, whereas the city host passes 0.
        assertEquals(1, Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("flage", -1));
    }
}
