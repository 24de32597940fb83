/*
 * Exercises AirCityActivity's history and real-time tabs against the backend's replies, and calls
 * two chart views' date-label builder directly. start() opens the activity, waits for its site
 * list and rank tab, then clicks a tab. chart() reads the values drawn in the chart container and
 * aqi() builds the expected values from a reply, so most waits compare the two arrays with
 * Arrays.equals. backendObject reads a single JSON object the way the inherited fetchList reads
 * arrays.
 */
package com.zalterio.airqualityly.air.downtown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.downtown.RealTimeSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.downtown.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.RealTimePagerFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.airqualityly.view.MultiLineChartView;
import com.zalterio.airqualityly.view.PillarChartView;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The city host's history tab and real-time pager (downtown.fragment.HistoryFragment, RealTimePagerFragment). */
public class AirCityHostTest extends RegionsTestBase {
    /**
     * The tab is clicked only after category2 is loaded and the rank fragment fills the frame; the
     * tests read category2 for the site names and codes.
     */
    private AirCityActivity start(int tab) throws Exception {
        AirCityActivity activity = Robolectric.buildActivity(AirCityActivity.class).setup().get();
        waitFor(() -> activity.category2 != null && shown(activity) instanceof CityRankFragment);
        activity.findViewById(tab).performClick();
        return activity;
    }

    /**
     * Runs every task queued on the Robolectric main looper, so broadcasts and posted work take
     * effect before the next check.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while the container is empty, which keeps Arrays.equals false until a chart
     * exists. Otherwise it reflects the field "nums" of the first child, and ReflectionHelpers
     * throws if the chart class has no such field.
     */
    private static Double[] chart(ViewGroup chart) {
        return chart.getChildCount() == 0 ? null : ReflectionHelpers.getField(chart.getChildAt(0), "nums");
    }

    /**
     * Keeps the reply's order, so element i's "aqi" becomes expected value i; an element without
     * "aqi" throws a NullPointerException.
     */
    private static Double[] aqi(String pathAndQuery) throws Exception {
        JsonArray reply = fetchList(pathAndQuery);
        Double[] aqi = new Double[reply.size()];
        for (int i = 0; i < aqi.length; i++) aqi[i] = reply.get(i).getAsJsonObject().get("aqi").getAsDouble();
        return aqi;
    }

    @Test
    public void historySwitchesBetweenHoursAndDaysAndComparesWithLastYear() throws Exception {
        AirCityActivity activity = start(R.id.air_ls);
        waitFor(() -> shown(activity) instanceof HistoryFragment);
        View page = shown(activity).getView();
        ViewGroup chart = (ViewGroup) page.findViewById(R.id.air_chart);
        // The first chart is the place that the title names: the first entry of the site list.
        String[] first = activity.category2[0][0].split("@");
        assertEquals(first[0], ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        Double[] hours = aqi("AirService/GetAirAQIHistoryByHour?stcode=" + first[1] + "&itcode=air_aqi&type=1");
        // Requires exactly 24 hourly values, and the chart must hold the same values in the same
        // order.
        waitFor(() -> hours.length == 24 && java.util.Arrays.equals(hours, chart(chart)));

        // A pollutant's hours come in the unit of the real-time reading (µg/m3), which the label names.
        page.findViewById(R.id.air_pollutants).performClick();
        ((HistoryFragment) shown(activity)).onItemClick(null, null, 3, 3);
        // The current reading's SO2value is the reference for the last hourly point of the
        // pollutant chart.
        String so2 = backendObject("AirService/GetAirQuality?stcode=" + first[1]).get("SO2value").getAsString();
        // The last of the 24 values is rounded and turned into a string, so a chart value of 23.4
        // matches an SO2value of "23".
        waitFor(() -> chart(chart) != null && chart(chart).length == 24 && so2.equals(String.valueOf(Math.round(chart(chart)[23]))));
        // The pollutant name label and the unit label are joined with one space before comparing.
        assertEquals("SO2浓度 μg/m3(CO:mg/m3)", ((TextView) page.findViewById(R.id.air_pollutants_name)).getText() + " "
                + ((TextView) page.findViewById(R.id.mg_m3)).getText());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mg_m3).getVisibility());
        ((HistoryFragment) shown(activity)).onItemClick(null, null, 0, 0);
        waitFor(() -> java.util.Arrays.equals(hours, chart(chart)));

        // deep3 switches to the daily history, whose reply drops the itcode parameter; deep1 then
        // switches back, and the chart must return to the hourly values.
        page.findViewById(R.id.deep3).performClick();
        Double[] days = aqi("AirService/GetAirQualityHistoryByDay?stcode=" + first[1] + "&type=1");
        waitFor(() -> java.util.Arrays.equals(days, chart(chart)));
        page.findViewById(R.id.deep1).performClick();
        waitFor(() -> java.util.Arrays.equals(hours, chart(chart)));

        // Comparing replaces the single chart with one MultiLineChartView and shows the compare
        // layout.
        page.findViewById(R.id.btn_compare).performClick();
        waitFor(() -> chart.getChildCount() == 1 && chart.getChildAt(0) instanceof MultiLineChartView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_compare).getVisibility());
    }

    @Test
    public void aDayWithoutItsTimeLeavesNoChartLabelEmpty() {
        // as huizhi builds the day charts; selectDayItcode marks a day without a time "--"
        Context context = RuntimeEnvironment.getApplication();
        // The second day string is "--", the form a day without a time takes; the expected label
        // for it stays "--".
        String[] days = {"2026-12-01 00:00:00", "--"};
        Double[] aqi = {50.0, -1.0};
        String[] labels = {"12月01日", "--"};
        // Both chart views are built only to call creatDate with the same days and 30, and both
        // must return the same labels in order.
        assertArrayEquals(labels, new LineChartView(context, null, 30, aqi, 30, false, 0.0, days, "air_aqi", null, 1, 14, 12).creatDate(days, 30));
        assertArrayEquals(labels, new PillarChartView(context, null, 40, 30, aqi, 30, false, 0.0, days, "air_aqi", null, 1).creatDate(days, 30));
    }

    @Test
    public void historyFollowsTheChosenSiteAndDrawsNothingForAnEmptyReply() throws Exception {
        AirCityActivity activity = start(R.id.air_ls);
        waitFor(() -> shown(activity) instanceof HistoryFragment);
        View page = shown(activity).getView();
        ViewGroup chart = (ViewGroup) page.findViewById(R.id.air_chart);
        // Waits for the first chart so that the chart checked below comes from the new site.
        waitFor(() -> chart.getChildCount() == 1);
        // The host's title opens a city dialog, which the next lines read through
        // ShadowAlertDialog.
        activity.findViewById(R.id.top_title).performClick(); // the host's title, passed on by broadcast
        idle();
        // The position is the index of that name@code entry in category1; indexOf gives -1 if the
        // entry is absent.
        int city = java.util.Arrays.asList(AirCityActivity.category1).indexOf("兖州区@370812");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, city, city);
        // The second dialog lists sites; item 1 is expected to load the hourly history of stcode
        // 1201 with type=2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Double[] site = aqi("AirService/GetAirAQIHistoryByHour?stcode=1201&itcode=air_aqi&type=2");
        waitFor(() -> java.util.Arrays.equals(site, chart(chart)));
        assertEquals("兖州区监测站", ((TextView) page.findViewById(R.id.top_title)).getText().toString());

        // The site dialog's answer opens the history of a site the stand-in has no readings for.
        activity.findViewById(R.id.air_pm).performClick();
        activity.findViewById(R.id.top_title).performClick();
        Intent answer = new Intent().putExtra("subid", "9999").putExtra("pName", "旧站").putExtra("page", 1);
        // Delivers the answer to the activity with result code 0, as if the started dialog had
        // returned it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, answer);
        // Needs a new fragment view, not the old page, and the toast that reports no data, before
        // the empty page is inspected.
        waitFor(() -> shown(activity).getView() != null && shown(activity).getView() != page
                && "暂无数据无法生成图表".equals(ShadowToast.getTextOfLatestToast()));
        View empty = shown(activity).getView();
        assertEquals("旧站", ((TextView) empty.findViewById(R.id.top_title)).getText().toString());
        // No chart child is added when the reply has no readings.
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.air_chart)).getChildCount());
    }

    @Test
    public void realTimePagerShowsEachCityWithItsLevelColourAndRefreshesOnUpdate() throws Exception {
        // initNum is a static field, so it is set to 0 before the activity starts.
        RealTimeProvinceFragment.initNum = 0;
        AirCityActivity activity = start(R.id.air_ss);
        waitFor(() -> shown(activity) instanceof RealTimeProvinceFragment && shown(activity).getView() != null);
        ViewPager pager = (ViewPager) shown(activity).getView().findViewById(R.id.mViewPager);
        JsonArray cities = fetchList("AirService/GetCitysModel?stcode=370800");
        // One pager page per city in the GetCitysModel reply.
        assertEquals(cities.size(), pager.getAdapter().getCount());
        RealTimePagerFragment first = (RealTimePagerFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        JsonObject home = backendObject("AirService/GetAirQuality?stcode=" + cities.get(0).getAsJsonObject().get("Code").getAsString());
        int top = 0;
        // The expected AQI is the largest of the six IAQI fields; with PM2_5Iaqi 80, O3_1Iaqi 95
        // and the rest lower, it is 95.
        for (String field : new String[] {"PM2_5", "PM10", "NO2", "SO2", "CO", "O3_1"}) top = Math.max(top, home.get(field + "Iaqi").getAsInt());
        String aqi = String.valueOf(top);
        waitFor(() -> first.getView() != null && aqi.equals(((TextView) first.getView().findViewById(R.id.aqi_title)).getText().toString()));
        // The level text comes from UtilTool.JudgeAirQu applied to the same maximum.
        assertEquals(UtilTool.JudgeAirQu(top), ((TextView) first.getView().findViewById(R.id.jibie)).getText().toString());
        assertTrue(AirCityActivity.mainbackground.getBackground() instanceof LayerDrawable);

        View update = first.getView().findViewById(R.id.update);
        update.performClick();
        // The update button must send a broadcast with this action, and it has to be the first
        // broadcast recorded by the application shadow.
        assertEquals("com.lastTNT.realtime.action", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        // The check only passes once the update view is VISIBLE.
        waitFor(() -> update.getVisibility() == View.VISIBLE);
        // Tapping the city name must start the downtown site dialog with that city's Code as the
        // "code" extra.
        first.getView().findViewById(R.id.city_name).performClick();
        Intent sites = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealTimeSiteDialogActivity.class.getName(), sites.getComponent().getClassName());
        assertEquals(cities.get(0).getAsJsonObject().get("Code").getAsString(), sites.getStringExtra("code"));
    }

    /**
     * Parses the whole reply as one object; getAsJsonObject throws IllegalStateException when the
     * reply is an array or a primitive.
     */
    private static JsonObject backendObject(String pathAndQuery) throws Exception {
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(new java.net.URL(backend.url() + pathAndQuery).openStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
