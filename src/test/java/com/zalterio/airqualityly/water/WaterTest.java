/*
 * Runs every test twice through ParameterizedRobolectricTestRunner, once for each row of
 * modules(). A row gives a module's web path, main activity, cache file prefix, map subtype flag,
 * the name of its "more" page, and the label and JSON field of the second pollutant. Expected
 * values come either from backend.data or from fetching the same path and query the app sends, and
 * they are compared with the screen once waitFor conditions hold. The helpers start and page wait
 * for the pager and for a page's view, stations filters the list the way the app does, and the
 * text overloads read JSON strings or TextView text. Tests that edit backend.data restore it in
 * finally, so later tests see the original data.
 */
package com.zalterio.airqualityly.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.common.fragment.MapFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreDetailFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.adapter.air.RealTimePagerAdapter;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Surface water and drinking-water sources share one structure on their own paths, so each job
 * runs once per module against the stand-in's water data.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WaterTest extends BackendTestBase {
    /**
     * The name "{0}" labels each run with the module; the values in each row must follow the
     * constructor's parameter order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> modules() {
        return Arrays.asList(new Object[][] {
                {"surface", "RiverSubInfo", SurfaceWaterMainActivity.class, "surfacequ", 2, "surfacewater", "COD浓度", "sCOD"},
                {"drink", "DrkWaterService", DrinkMainActivity.class, "drinkqu", 3, "drinkwater", "氨氮浓度", "sNH4"}});
    }

    /**
     * One set per module: path prefixes every fetched query, cachePrefix plus a station's SID
     * names its cache file, more names the html page, and secondItem and secondField are the
     * second pollutant's label and JSON field.
     */
    private final String module, path, cachePrefix, more, secondItem, secondField;
    private final Class<? extends FragmentActivity> main;
    /**
     * Passed as p_subtype in the map query.
     */
    private final int flag;
    /**
     * Used only to locate DataCacheUtil's cache directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    public WaterTest(String module, String path, Class<? extends FragmentActivity> main, String cachePrefix, int flag,
            String more, String secondItem, String secondField) {
        this.module = module;
        this.path = path;
        this.main = main;
        this.cachePrefix = cachePrefix;
        this.flag = flag;
        this.more = more;
        this.secondItem = secondItem;
        this.secondField = secondField;
    }

    @Test
    public void realTimePagesEachStationsReadingInTheColourOfItsClass() throws Exception {
        FragmentActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        List<JsonObject> stations = stations();
        assertEquals(stations.size(), pager.getAdapter().getCount());
        for (int i = 0; i < stations.size(); i++) {
            JsonObject station = stations.get(i);
            // Stations whose "base" is JSON null have no reading to compare;
            // aStationWithNoReadingsShowsItsNameAndStatusWithoutValues covers them.
            if (station.get("base").isJsonNull()) continue;
            pager.setCurrentItem(i);
            // Fetches the same reading the page requests, so the expected values are whatever the
            // backend serves right now.
            JsonObject reading = fetch(path + "/GetRiverRealTime?StCode=0&SubId=" + text(station, "SID")).getAsJsonObject();
            View page = page(pager, i);
            waitFor(() -> text(page, R.id.updatetime).equals("监测时间：" + text(reading, "ValueTime")));
            assertEquals(text(station, "SName"), text(activity, R.id.top_title));
            assertEquals(View.GONE, page.findViewById(R.id.update_tip).getVisibility());
            assertEquals("NH3-N：" + text(reading, "NH4") + "mg/l", text(page, R.id.surface_nc));
            assertEquals(text(reading, "PH"), text(page, R.id.showph));
            String level = text(reading, "r_level");
            assertEquals(level, text(page, R.id.surface_jibie));
            int[] colours = {UtilTool.Green, UtilTool.Green, UtilTool.Green, UtilTool.Yellow, UtilTool.Orange, UtilTool.Red};
            int cls = Arrays.asList("I", "II", "III", "IV", "V", "劣V").indexOf(level);
            assertEquals(colours[cls], ((TextView) page.findViewById(R.id.surface_jibie)).getCurrentTextColor());
            ImageView icon = page.findViewById(R.id.ion);
            // The fish2 icon must appear only for index 5.
            assertEquals(cls == 5, shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.fish2);
        }
    }

    @Test
    public void shareSendsAScreenshotOfTheTab() throws Exception {
        FragmentActivity activity = start();
        activity.findViewById(R.id.fenxiang).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and its EXTRA_STREAM
        // must point at a file that is not empty.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aPageCachedWithinTheHourIsShownWithoutAskingAndAnOlderOneIsFetchedAgain() throws Exception {
        String sid = text(stations().get(0), "SID");
        SimpleDateFormat hour = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA);
        // A cache entry is the JSON, then "--", then an hour stamp in the pattern above; its
        // values differ from the backend's so the test can tell which source the page used.
        String cached = "{\"r_level\":\"V\",\"ValueTime\":\"cached\",\"CODMn\":\"9.9\",\"NH4\":\"9.99\",\"PH\":\"7.0\","
                + "\"DO\":\"\",\"TDS\":\"\",\"HZD\":\"\",\"Wtemp\":\"\",\"StationName\":\"\",\"RiverName\":\"\",\"Status\":\"\"}";
        DataCacheUtil cache = new DataCacheUtil();
        // Stamped with the current hour, so the entry counts as fresh.
        cache.create(DataCacheUtil.getCacheDir(app), cachePrefix + sid, cached + "--" + hour.format(new Date()));
        View page = page(start().findViewById(R.id.mViewPager), 0);
        waitFor(() -> text(page, R.id.updatetime).equals("监测时间：cached"));
        // Time is advanced and the looper run again to give the page a chance to refetch; the
        // values must still be the cached 9.99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NH3-N：9.99mg/l", text(page, R.id.surface_nc));

        // Stamped 7200000 ms, two hours, earlier, so the entry is stale; the page must fetch again
        // and then rewrite the file with the current hour's stamp.
        cache.create(DataCacheUtil.getCacheDir(app), cachePrefix + sid, cached + "--" + hour.format(new Date(System.currentTimeMillis() - 7200000)));
        JsonObject reading = fetch(path + "/GetRiverRealTime?StCode=0&SubId=" + sid).getAsJsonObject();
        View fresh = page(start().findViewById(R.id.mViewPager), 0);
        waitFor(() -> text(fresh, R.id.updatetime).equals("监测时间：" + text(reading, "ValueTime")));
        assertTrue(cache.readFileByChars(DataCacheUtil.getCacheDir(app), cachePrefix + sid).endsWith("--" + hour.format(new Date())));
    }

    @Test
    public void aCachedPageWhoseValuesHoldTheSeparatorIsStillShown() throws Exception {
        String sid = text(stations().get(0), "SID");
        String cached = "{\"r_level\":\"V\",\"ValueTime\":\"cached\",\"CODMn\":\"9.9\",\"NH4\":\"9.99\",\"PH\":\"7.0\","
                + "\"DO\":\"\",\"TDS\":\"\",\"HZD\":\"\",\"Wtemp\":\"\",\"StationName\":\"\",\"RiverName\":\"\",\"Status\":\"--\"}";
        String hour = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA).format(new Date());
        new DataCacheUtil().create(DataCacheUtil.getCacheDir(app), cachePrefix + sid, cached + "--" + hour);
        View page = page(start().findViewById(R.id.mViewPager), 0);
        waitFor(() -> text(page, R.id.updatetime).equals("监测时间：cached"));
        assertEquals("NH3-N：9.99mg/l", text(page, R.id.surface_nc));
    }

    @Test
    public void aStationWithNoReadingsShowsItsNameAndStatusWithoutValues() throws Exception {
        List<JsonObject> stations = stations();
        int last = stations.size() - 1;
        JsonObject station = stations.get(last);
        // The backend's data must end with a station whose "base" is null.
        assertTrue(station.get("base").isJsonNull());
        ViewPager pager = start().findViewById(R.id.mViewPager);
        pager.setCurrentItem(last);
        View page = page(pager, last);
        waitFor(() -> text(page, R.id.updatetime).equals("暂无时间记录"));
        // The two modules place the name and the status in different views, so the expected view
        // ids depend on the module.
        boolean surface = module.equals("surface");
        assertEquals("控制区域：" + text(station, "SName"), text(page, surface ? R.id.surface_quyu : R.id.surface_rivername));
        assertEquals("运行状态：" + text(station, "Status"), text(page, surface ? R.id.surface_status : R.id.surface_quyu));
        assertEquals("--", text(page, R.id.showph));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyChartsTheStationsSeriesByPollutantAndPeriodAndTheTitlePicksAnother() throws Exception {
        FragmentActivity activity = start();
        List<JsonObject> stations = stations();
        activity.findViewById(R.id.air_ls).performClick();
        waitFor(() -> chart(activity) instanceof LineChartView);
        Fragment history = shown(activity);
        // The history fragment's private nums must equal the type "1" series of sIMN for the first
        // station.
        assertEquals(series(stations.get(0), "1", "sIMN"), Arrays.asList((Double[]) ReflectionHelpers.getField(history, "nums")));

        // Tapping the title opens a station list, and item 1 selects the second station; the nums
        // and the title must then follow that choice.
        activity.findViewById(R.id.top_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<Double> second = series(stations.get(1), "1", "sIMN");
        waitFor(() -> second.equals(Arrays.asList((Double[]) ReflectionHelpers.getField(history, "nums"))) && chart(activity) != null);
        assertEquals(text(stations.get(1), "SName"), text(activity, R.id.top_title));

        activity.findViewById(R.id.air_pollutants).performClick();
        // The pollutant list is in the latest popup window; item 1 must switch both the label and
        // the series to the module's second field.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wrwlist);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals(secondItem, text(activity, R.id.air_pollutants_name));
        waitFor(() -> chart(activity) != null);
        assertEquals(series(stations.get(1), "1", secondField), Arrays.asList((Double[]) ReflectionHelpers.getField(history, "nums")));

        // deep3 switches the series to type "2", which must hold 30 values.
        activity.findViewById(R.id.deep3).performClick();
        List<Double> days = series(stations.get(1), "2", secondField);
        waitFor(() -> days.equals(Arrays.asList((Double[]) ReflectionHelpers.getField(history, "nums"))) && chart(activity) != null);
        assertEquals(30, days.size());
    }

    @Test
    public void overLimitListShowsTheMonthAndATapOpensThatRowsHistory() throws Exception {
        FragmentActivity activity = start();
        activity.findViewById(R.id.air_yb).performClick();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The same range the app queries, from the first of the current month to today.
        JsonArray over = fetch(path + "/GetOverData?bTime=" + new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date())
                + "-01&eTime=" + day.format(new Date())).getAsJsonArray();
        waitFor(() -> list(activity, R.id.list_waste) != null && list(activity, R.id.list_waste).getCount() == over.size());
        ListView list = activity.findViewById(R.id.list_waste);
        int last = over.size() - 1;
        while (text(over.get(last).getAsJsonObject(), "SubID").equals(text(over.get(0).getAsJsonObject(), "SubID"))) last--;
        JsonObject row = over.get(last).getAsJsonObject();
        View view = list.getAdapter().getView(last, null, list);
        assertEquals(text(row, "Val"), text(view, R.id.over_data_jcz));
        // substring(8) keeps the day digits after "yyyy-MM-" and adds 日.
        assertEquals(text(row, "Date").substring(8) + "日", text(view, R.id.over_data_rq));
        list.performItemClick(view, last, last);
        waitFor(() -> chart(activity) != null);
        // The tap must open the history tab for that row's station, with subid as the fragment
        // argument and PName as the title.
        assertEquals(text(row, "SubID"), shown(activity).getArguments().getString("subid"));
        assertEquals(text(row, "PName"), text(activity, R.id.top_title));
        assertTrue(((RadioButton) activity.findViewById(R.id.air_ls)).isChecked());
    }

    @Test
    public void turningTheScreenOnTheRealTimeOrOverLimitTabReopensTheRealTimeTab() throws Exception {
        // The screen is recreated twice, once on the real-time tab and once on the over-limit tab;
        // after both, the pager must be back with every listed station.
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(main).setup();
        waitFor(() -> screen.get().findViewById(R.id.mViewPager) != null);
        page(screen.get().findViewById(R.id.mViewPager), 0);
        screen.recreate();
        screen.get().findViewById(R.id.air_yb).performClick();
        waitFor(() -> list(screen.get(), R.id.list_waste) != null);
        screen.recreate();
        assertEquals(stations().size(), ((ViewPager) screen.get().findViewById(R.id.mViewPager)).getAdapter().getCount());
    }

    @Test
    public void withNoStationsTheRealTimeTabOpensEmpty() throws Exception {
        // Empties the module's array in place and keeps a deep copy, which finally adds back.
        JsonArray stations = backend.data.get("water").getAsJsonArray(module);
        JsonArray all = stations.deepCopy();
        while (stations.size() > 0) stations.remove(0);
        try {
            FragmentActivity activity = Robolectric.buildActivity(main).setup().get();
            // Tabs are tapped only once the dialog with id 257 is no longer found.
            waitFor(() -> shadowOf(activity).getDialogById(257) == null);
            activity.findViewById(R.id.air_yb).performClick();
            waitFor(() -> list(activity, R.id.list_waste) != null);
            // Coming back to the real-time tab with no stations must give a pager with zero pages.
            activity.findViewById(R.id.air_ss).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ViewPager) activity.findViewById(R.id.mViewPager)).getAdapter().getCount());
        } finally {
            stations.addAll(all);
        }
    }

    @Test
    public void updateOnTheOverLimitTabShowsTheMonthsPoolByStationAndReloadsIt() throws Exception {
        FragmentActivity activity = start();
        activity.findViewById(R.id.air_yb).performClick();
        waitFor(() -> list(activity, R.id.list_waste) != null);
        activity.findViewById(R.id.update).performClick();
        // Update on the over-limit tab replaces the list with one whose id is android.R.id.list.
        waitFor(() -> list(activity, android.R.id.list) != null);
        ListView list = activity.findViewById(android.R.id.list);
        List<String> sections = sections(list);
        List<JsonObject> stations = stations();
        // The last station has a null "base", so it has no section until it is given a reading.
        JsonObject quiet = stations.get(stations.size() - 1);
        assertFalse(sections.contains(text(quiet, "SName")));

        // A base with CODMn 30 is attached to the shared data, and the reload must then show
        // exactly one section more, naming that station; finally resets "base" to JSON null.
        JsonObject base = new JsonObject();
        base.addProperty("CODMn", 30);
        quiet.add("base", base);
        try {
            activity.findViewById(R.id.update).performClick();
            waitFor(() -> list.getAdapter() != null && sections(list).size() == sections.size() + 1);
            assertTrue(sections(list).contains(text(quiet, "SName")));
        } finally {
            quiet.add("base", JsonNull.INSTANCE);
        }
    }

    @Test
    public void mapShowsTheModulesStationsAndMoreOpensItsPages() throws Exception {
        FragmentActivity activity = start();
        activity.findViewById(R.id.air_dt).performClick();
        waitFor(() -> shown(activity) instanceof MapFragment);
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The same marker query the map sends, with the module's flag; each row must become one
        // marker whose title starts with its pname and "|CODMn|".
        JsonArray marks = fetch("WASubInfo/GetWasteRealForMap?p_subtype=" + flag + "&p_item_codes=314").getAsJsonArray();
        assertTrue(marks.size() > 0);
        waitFor(() -> map.getMarkers().size() == marks.size());
        assertTrue(map.getMarkers().get(0).getTitle().startsWith(text(marks.get(0).getAsJsonObject(), "pname") + "|CODMn|"));

        activity.findViewById(R.id.air_gd).performClick();
        waitFor(() -> shown(activity) instanceof MoreFragment && shown(activity).getView() != null);
        // more_middle1 opens the detail fragment, whose web view must load the module's version
        // html asset.
        shown(activity).getView().findViewById(R.id.more_middle1).performClick();
        waitFor(() -> shown(activity) instanceof MoreDetailFragment && shown(activity).getView() != null);
        WebView web = shown(activity).getView().findViewById(R.id.more_detail_webview);
        assertEquals("file:///android_asset/html/version_" + more + ".html", shadowOf(web).getLastLoadedUrl());
    }

    /** The module's main screen once its first station's page is up. */
    private FragmentActivity start() throws Exception {
        // Waits only until the pager exists and has an adapter; the pages themselves may not be
        // laid out yet.
        FragmentActivity activity = Robolectric.buildActivity(main).setup().get();
        waitFor(() -> {
            ViewPager pager = activity.findViewById(R.id.mViewPager);
            return pager != null && pager.getAdapter() != null;
        });
        return activity;
    }

    /** The page's view once the pager has laid it out. */
    private static View page(ViewPager pager, int position) throws Exception {
        // getItem gives the fragment at that position; each poll advances the main looper by 50 ms
        // so the pager can create its view.
        Fragment page = ((RealTimePagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return page.getView() != null;
        });
        return page.getView();
    }

    /** The stations the app lists: special-purpose (SPECCODE) ones are left out. */
    private List<JsonObject> stations() {
        List<JsonObject> stations = new ArrayList<>();
        for (JsonElement e : backend.data.get("water").getAsJsonArray(module)) {
            JsonObject station = e.getAsJsonObject();
            // A station is kept when SPECCODE is missing or empty.
            if (!station.has("SPECCODE") || text(station, "SPECCODE").isEmpty()) stations.add(station);
        }
        return stations;
    }

    /**
     * Fetches the history of one type for the station's SID and parses each element's field as a
     * Double; a value that is not a number throws NumberFormatException.
     */
    private List<Double> series(JsonObject station, String type, String field) throws Exception {
        List<Double> values = new ArrayList<>();
        for (JsonElement e : fetch(path + "/GetHisInfo?type=" + type + "&strSubID=" + text(station, "SID")).getAsJsonArray()) {
            values.add(Double.valueOf(text(e.getAsJsonObject(), field)));
        }
        return values;
    }

    /** The stations named by the section rows (surface: river, station, days; drink: station, days by item). */
    private List<String> sections(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows of view type 1 are taken as section headers; every other row is skipped.
            if (list.getAdapter().getItemViewType(i) == 1) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(text(row, module.equals("surface") ? R.id.surface_alarm_list_text_con : R.id.surface_alarm_list_text_left));
            }
        }
        return names;
    }

    /**
     * Returns null while the list view is absent, so waitFor conditions can run before the tab
     * exists.
     */
    private static android.widget.ListAdapter list(FragmentActivity activity, int id) {
        ListView list = activity.findViewById(id);
        return list == null ? null : list.getAdapter();
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.cen_frame);
    }

    /**
     * The chart is the first child of air_chart, or null while the container is missing or empty.
     */
    private static View chart(FragmentActivity activity) {
        ViewGroup chart = activity.findViewById(R.id.air_chart);
        return chart == null || chart.getChildCount() == 0 ? null : chart.getChildAt(0);
    }

    private static JsonElement fetch(String pathAndQuery) throws Exception {
        return JsonParser.parseString(fetchText(pathAndQuery));
    }

    private static String fetchText(String pathAndQuery) throws Exception {
        // Reads the whole body as UTF-8, one char at a time; an HTTP error status makes openStream
        // throw an IOException.
        try (InputStreamReader in = new InputStreamReader(new URL(backend.url() + pathAndQuery).openStream(), "UTF-8")) {
            StringBuilder text = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) text.append((char) c);
            return text.toString();
        }
    }

    private static String text(JsonObject o, String name) {
        // A missing name gives a NullPointerException, and a JSON null makes getAsString throw.
        return o.get(name).getAsString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
