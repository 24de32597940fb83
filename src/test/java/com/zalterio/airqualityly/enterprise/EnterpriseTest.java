/*
 * Robolectric tests of each enterprise module's real-time, followed-list, search, history,
 * over-limit, map and more screens. Followed sites are written straight into the module's SQLite
 * table through DBHelper by follow and followMadeUpSites, and read back with followed. Each test
 * therefore sets the app's stored state before building an activity and checks that state
 * afterwards. Expected lists come from the module's entry in backend.data or from requests made
 * with get. Views are checked once waitFor-based helpers such as waitForList and waitForGrid see
 * them filled. xh reproduces the sort class the app keeps per followed row, so expected orders and
 * stored rows can be compared.
 */
package com.zalterio.airqualityly.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.common.fragment.MoreDetailFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantListActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantSearchActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantSearchDialogActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirListActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirSearchActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirSearchDialogActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterListActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterSearchActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterSearchDialogActivity;
import com.zalterio.airqualityly.sqlite.dbhelper.DBHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.airqualityly.view.PillarChartView;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The enterprise waste water, waste gas and sewage plant modules share one structure, so each
 * job runs once per module against the stand-in's enterprise data.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EnterpriseTest extends BackendTestBase {
    /**
     * Each row gives, in constructor order, the table name, the module's data key and request
     * path, and the main, list, search and dialog activity classes. The "{0}" name labels each run
     * with its table.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> modules() {
        return Arrays.asList(new Object[][] {
                {"wastewater", "WPSubInfo", WasteWaterMainActivity.class, WasteWaterListActivity.class,
                        WasteWaterSearchActivity.class, WasteWaterSearchDialogActivity.class},
                {"wasteair", "WASubInfo", WasteAirMainActivity.class, WasteAirListActivity.class,
                        WasteAirSearchActivity.class, WasteAirSearchDialogActivity.class},
                {"sewageplant", "SewagePlant", SewagePlantMainActivity.class, SewagePlantListActivity.class,
                        SewagePlantSearchActivity.class, SewagePlantSearchDialogActivity.class}});
    }

    /**
     * The SQLite table of the module's followed sites. It also prefixes the filter preference keys
     * and names the module's version page.
     */
    private final String table;
    /**
     * The module's key under enterprise.modules and the first path segment of its over-limit
     * request.
     */
    private final String path;
    private final Class<? extends Activity> main, list, search, dialog;
    /**
     * The application context used for preferences, the cache directory and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    public EnterpriseTest(String table, String path, Class<? extends Activity> main, Class<? extends Activity> list,
            Class<? extends Activity> search, Class<? extends Activity> dialog) {
        this.table = table;
        this.path = path;
        this.main = main;
        this.list = list;
        this.search = search;
        this.dialog = dialog;
    }

    /**
     * The real-time tab asks for its district list while its refresh already runs; an earlier
     * start has cached that list, as the app does after its first answer.
     */
    @Before
    public void districtsCachedByAnEarlierStart() throws Exception {
        // The GetCitysModel reply for subids 370800 is written into the aircitiescache directory,
        // where the real-time tab reads its districts.
        new DataCache().create(DataCache.getCacheDir(app, "aircitiescache"), get("/AirService/GetCitysModel?subids=370800").toString());
        // isdeleteshow is a static boolean on the list activity, reached by reflection with a null
        // receiver. It is cleared before each test so a delete mode left on by one test does not
        // carry into the next.
        list.getField("isdeleteshow").setBoolean(null, false);
    }

    @Test
    public void realTimeListsFollowedSitesByLevelThenNameSearchesByNameAndOpensHistory() throws Exception {
        List<JsonObject> sites = sites();
        sites.forEach(this::follow);
        Activity activity = Robolectric.buildActivity(main).setup().get();
        ListView rows = waitForList(activity, R.id.realtimelist, sites.size());
        // This is the order the real-time tab must show: sort class xh first, then name.
        sites.sort(Comparator.comparing((JsonObject s) -> xh(text(s, "level"))).thenComparing(s -> text(s, "name")));
        for (int i = 0; i < sites.size(); i++) {
            assertEquals(text(sites.get(i), "name"), text(rows.getAdapter().getView(i, null, rows), R.id.name));
        }
        // sites() builds a fresh list in data order, so this takes the second site from the data,
        // not from the sorted list above.
        JsonObject second = sites().get(1);
        ((EditText) activity.findViewById(R.id.water_search_name)).setText(text(second, "name").substring(0, 2));
        // The search uses the first two characters of the name, and exactly one row is expected
        // for that prefix among the followed sites.
        activity.findViewById(R.id.search_substation).performClick();
        rows = waitForList(activity, R.id.realtimelist, 1);
        // The tapped row is the one laid out on screen, which opens the site's history chart.
        rows.performItemClick(row(rows, 0), 0, 0);
        waitFor(() -> chart(activity) instanceof LineChartView);
        assertEquals(text(second, "name"), text(activity, R.id.top_title));
    }

    @Test
    public void realTimeLoadsFollowedSitesFiftyAtATimeAndRefreshesFromTheFirstPage() throws Exception {
        // Fifty made-up ids with xh "0" fill the first page of fifty. The server knows none of
        // them, so that page shows no rows. The real site gets xh "7" so it sorts after them and
        // falls on the second page.
        followMadeUpSites(50, "0");
        JsonObject site = sites().get(0);
        follow(site);
        db().execSQL("update " + table + " set xh = '7' where siteid = ?", new Object[] {text(site, "id")});
        Activity activity = Robolectric.buildActivity(main).setup().get();
        waitForList(activity, R.id.realtimelist, 0);
        PullToRefreshLayout layout = activity.findViewById(R.id.refresh_view);
        PullToRefreshLayout.OnRefreshListener tab = (PullToRefreshLayout.OnRefreshListener)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.cen_frame);
        Thread.sleep(600); // gestures apart, as a user makes them (sewage plants ignore one within 500 ms)
        // The first load-more fetches the second page, which holds only the real site.
        tab.onLoadMore(layout);
        ListView rows = waitForList(activity, R.id.realtimelist, 1);
        assertEquals(text(site, "id"), text(rows.getAdapter().getView(0, null, rows), R.id.id));
        Thread.sleep(600);
        // Nothing follows the 51st site, so the second load-more only shows the toast saying all
        // followed sites are loaded.
        tab.onLoadMore(layout);
        assertEquals("已加载全部关注的企业", ShadowToast.getTextOfLatestToast());
        // A refresh starts again from the first page, whose fifty made-up sites give an empty
        // list.
        tab.onRefresh(layout);
        waitForList(activity, R.id.realtimelist, 0);
    }

    @Test
    public void realTimeListStaysInStepWithItsAdapterWhileMoreRowsLoadAndWhileItRefreshes() throws Exception {
        // 49 made-up sites plus site 0 with xh "1" make a first page of fifty with one known row.
        // Site 1 with xh "7" is the 51st and arrives with load-more, giving 2 rows. A refresh goes
        // back to 1 row.
        followMadeUpSites(49, "0");
        List<JsonObject> sites = sites();
        for (int i = 0; i < 2; i++) {
            follow(sites.get(i));
            db().execSQL("update " + table + " set xh = ? where siteid = ?", new Object[] {i == 0 ? "1" : "7", text(sites.get(i), "id")});
        }
        Activity activity = Robolectric.buildActivity(main).setup().get();
        ListView rows = waitForList(activity, R.id.realtimelist, 1);
        PullToRefreshLayout layout = activity.findViewById(R.id.refresh_view);
        PullToRefreshLayout.OnRefreshListener tab = (PullToRefreshLayout.OnRefreshListener)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.cen_frame);
        Thread.sleep(600); // gestures apart, as a user makes them
        tab.onLoadMore(layout);
        // The list is laid out again while the reply is being applied. A ListView whose adapter
        // data changes without a notification fails on its next layout, so these passes check that
        // list and adapter stay in step.
        pullWhileTheAnswerIsRead(rows);
        waitForList(activity, R.id.realtimelist, 2);
        tab.onRefresh(layout);
        pullWhileTheAnswerIsRead(rows);
        waitForList(activity, R.id.realtimelist, 1);
    }

    /** The pull gesture moves the list, and each move lays its rows out again. */
    private static void pullWhileTheAnswerIsRead(ListView rows) throws Exception {
        // Four moves, one pixel further each time and 200 ms apart, cover about 800 ms while the
        // reply arrives.
        for (int i = 1; i <= 4; i++) {
            rows.layout(rows.getLeft(), i, rows.getRight(), rows.getBottom() + i);
            Thread.sleep(200);
        }
    }

    @Test
    public void realTimeFiltersFollowedSitesByDistrictAndLevelsInSql() throws Exception {
        sites().forEach(this::follow);
        // The expected district is the Code of the first entry in the district reply.
        String district = get("/AirService/GetCitysModel?subids=370800").get(0).getAsJsonObject().get("Code").getAsString();
        // district 1 with 国控 (bit 1); then every district with 省控 and 市控 (bits 2 and 64)
        assertFiltered(",1,", "1", s -> text(s, "district").equals(district) && (level(s) & 1) != 0);
        assertFiltered("", "23", s -> (level(s) & 66) != 0);
    }

    @Test
    public void realTimeOfflineBeforeItsDistrictsAreKnownClosesItsLoadingDialogAndFiltersByLevel() throws Exception {
        // Removing the cached districts and pointing http at port 1 on the local host leaves the
        // tab with no district list and failing requests.
        new File(DataCache.getCacheDir(app, "aircitiescache")).delete();
        follow(sites().get(0));
        MapApplication.systemSet.edit().putString("http", "http://127.0.0.1:1/").commit();
        Activity activity = Robolectric.buildActivity(main).setup().get();
        waitFor(() -> "刷新失败".equals(text(activity, R.id.state_tv)));
        // Once the 刷新失败 state shows, no dialog with id 258 may remain open.
        assertNull(shadowOf(activity).getDialogById(258));
        activity.findViewById(R.id.levels_select).performClick();
        ListView levels = latestPopup().getContentView().findViewById(R.id.wrwlist_realtime);
        // The level popup sets the label from the chosen row: row 4 gives 其它, and row 0 gives back
        // 级别.
        levels.performItemClick(levels.getAdapter().getView(4, null, levels), 4, 4);
        assertEquals("其它", text(activity, R.id.levels_select));
        levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
        assertEquals("级别", text(activity, R.id.levels_select));
    }

    @Test
    public void followedListShowsEachSiteAndItsBadgeUnfollows() throws Exception {
        List<JsonObject> sites = sites();
        follow(sites.get(0));
        follow(sites.get(1));
        Activity activity = Robolectric.buildActivity(list).setup().get();
        // The grid holds the two followed sites plus one extra tile at position 0, which is why
        // site 0 sits at position 1. Tapping the extra tile opens the search screen.
        AbsListView grid = waitForGrid(activity, 3);
        assertEquals(text(sites.get(0), "name"), text(grid.getAdapter().getView(1, null, grid), R.id.site_name));
        activity.findViewById(R.id.edit).performClick();
        View tile = grid.getAdapter().getView(1, null, grid);
        // Each badge's view id is its site id parsed as an int, which is how the badge is found
        // inside the tile.
        View badge = tile.findViewById(Integer.parseInt(text(sites.get(0), "id")));
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        // The badge click unfollows site 0 at once, so only site 1 remains in the table.
        assertEquals(Arrays.asList(text(sites.get(1), "id")), followed());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(search.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedListLeftInDeleteModeTakesEditAndBackWhenReopenedWithNoServerAnswer() throws Exception {
        follow(sites().get(0));
        Activity first = Robolectric.buildActivity(list).setup().get();
        // 2 tiles: the one followed site and the add tile.
        waitForGrid(first, 2);
        // Edit and then home close the screen with delete mode still on.
        first.findViewById(R.id.edit).performClick();
        first.findViewById(R.id.home).performClick();
        // With http pointing at port 1, the reopened screen gets no server answer.
        MapApplication.systemSet.edit().putString("http", "http://127.0.0.1:1/").commit();
        Activity again = Robolectric.buildActivity(list).setup().get();
        again.findViewById(R.id.edit).performClick();
        // Back must finish the activity even though edit was pressed on a screen that was left in
        // delete mode.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void nothingFollowedGivesAnEmptyListAndAnOfferToAddSites() throws Exception {
        // With nothing followed, the grid holds only its add tile.
        AbsListView grid = waitForGrid(Robolectric.buildActivity(list).setup().get(), 1);
        assertEquals(1, grid.getAdapter().getCount());
        Activity activity = Robolectric.buildActivity(main).setup().get();
        // The main screen, having no followed sites, opens a dialog. The test waits until its
        // positiveButton exists before clicking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Idling runs what the click posted, so the list screen's start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFollowsOneSiteThenAddsAllWithTheirLevelClassAndCancelsAll() throws Exception {
        List<JsonObject> sites = sites();
        Activity activity = Robolectric.buildActivity(search).setup().get();
        ListView rows = waitForList(activity, R.id.water_resultlist, sites.size());
        View first = rows.getAdapter().getView(0, null, rows);
        // The first tap follows site 0 and the second tap on the same row unfollows it.
        rows.performItemClick(first, 0, 0);
        assertEquals(Arrays.asList(text(sites.get(0), "id")), followed());
        // The stored row must carry site 0's district and the sort class of its level.
        assertLevelClasses(1);
        assertEquals("关注1个", text(activity, R.id.water_search_result));
        rows.performItemClick(first, 0, 0);
        assertEquals(0, followed().size());
        // Add-all finishes asynchronously, so the test waits for the count label instead of
        // reading the table at once.
        activity.findViewById(R.id.btn_addall).performClick();
        waitFor(() -> ("关注" + sites.size() + "个").equals(text(activity, R.id.water_search_result)));
        assertLevelClasses(sites.size());
        activity.findViewById(R.id.btn_cancelall).performClick();
        waitFor(() -> "关注0个".equals(text(activity, R.id.water_search_result)));
        assertEquals(0, followed().size());
        ((EditText) activity.findViewById(R.id.water_search_name)).setText(text(sites.get(1), "enterprise"));
        // A search by site 1's enterprise name must leave exactly one row.
        activity.findViewById(R.id.water_search).performClick();
        waitForList(activity, R.id.water_resultlist, 1);
    }

    @Test
    public void searchAndPickerShowNoSitesForANameThatMatchesNone() throws Exception {
        // The search screen and the picker dialog share the result list and must both empty on a
        // name that matches nothing.
        for (Class<? extends Activity> screen : Arrays.asList(search, dialog)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            waitForList(activity, R.id.water_resultlist, sites().size());
            ((EditText) activity.findViewById(R.id.water_search_name)).setText("无此企业");
            // The name 无此企业 matches no site, so the list must drop to 0 rows.
            activity.findViewById(R.id.water_search).performClick();
            waitForList(activity, R.id.water_resultlist, 0);
        }
    }

    @Test
    public void searchSendsANameThatHoldsASpaceAndShowsItsAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(search).setup().get();
        waitForList(activity, R.id.water_resultlist, sites().size());
        ((EditText) activity.findViewById(R.id.water_search_name)).setText("有限 公司");
        activity.findViewById(R.id.water_search).performClick();
        waitForList(activity, R.id.water_resultlist, 0);
        // No toast may appear, so a space in the name must not make the request fail.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineAddAllKeepsTheFollowedSitesAndTheListClosesItsLoadingDialog() throws Exception {
        follow(sites().get(0));
        // Every request made through http now fails.
        MapApplication.systemSet.edit().putString("http", "http://127.0.0.1:1/").commit();
        Activity activity = Robolectric.buildActivity(search).setup().get();
        // The test waits until the loading dialog with id 258 is gone after the failed first load.
        waitFor(() -> shadowOf(activity).getDialogById(258) == null);
        activity.findViewById(R.id.btn_addall).performClick();
        Thread.sleep(300); // add-all runs on its own thread
        // Idling runs what the add-all thread posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed add-all must leave the one earlier follow in place.
        assertEquals(Arrays.asList(text(sites().get(0), "id")), followed());
        Activity grid = Robolectric.buildActivity(list).setup().get();
        // The offline list screen must reach 刷新失败 with no loading dialog left open.
        waitFor(() -> "刷新失败".equals(text(grid, R.id.state_tv)));
        assertNull(shadowOf(grid).getDialogById(258));
    }

    @Test
    public void addingAllFoundSitesKeepsTheSitesFollowedBefore() throws Exception {
        List<JsonObject> sites = sites();
        follow(sites.get(0));
        Activity activity = Robolectric.buildActivity(search).setup().get();
        waitForList(activity, R.id.water_resultlist, sites.size());
        ((EditText) activity.findViewById(R.id.water_search_name)).setText(text(sites.get(1), "enterprise"));
        activity.findViewById(R.id.water_search).performClick();
        waitForList(activity, R.id.water_resultlist, 1);
        // Add-all on a one-row result must keep site 0 and add site 1 after it, giving 关注2个.
        activity.findViewById(R.id.btn_addall).performClick();
        waitFor(() -> "全部添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(text(sites.get(0), "id"), text(sites.get(1), "id")), followed());
        assertEquals("关注2个", text(activity, R.id.water_search_result));
    }

    @Test
    public void searchMarksSitesFollowedByTheirWholeIdAfterEachSearch() throws Exception {
        // The stored id is "1" followed by site 0's id, which contains site 0's id. Row 0 must
        // still show btn_guanzhu2, so matching is on the whole id, not a substring.
        followIdHolding(sites().get(0));
        Activity activity = Robolectric.buildActivity(search).setup().get();
        ListView rows = waitForList(activity, R.id.water_resultlist, sites().size());
        assertEquals(R.drawable.btn_guanzhu2, followIcon(rows));
        // Tapping row 0 follows site 0 itself.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ListAdapter shown = rows.getAdapter();
        activity.findViewById(R.id.water_search).performClick();
        // The wait is for a new adapter object, so the icon below is read from the list rebuilt by
        // the search.
        waitFor(() -> rows.getAdapter() != shown);
        assertEquals(R.drawable.btn_guanzhu, followIcon(rows));
    }

    @Test
    public void historyChartsByPollutantPeriodAndKindAndForASearchedSite() throws Exception {
        List<JsonObject> sites = sites();
        // The history tab opens on the first followed site, site 0. Item 1 in the title's dialog
        // is the next followed site, site 2.
        follow(sites.get(0));
        follow(sites.get(2));
        Activity activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.air_ls).performClick();
        waitFor(() -> chart(activity) instanceof LineChartView);
        assertEquals(text(sites.get(0), "name"), text(activity, R.id.top_title));
        activity.findViewById(R.id.top_title).performClick();
        // Idling lets the title click show its alert dialog before an item is picked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> text(sites.get(2), "name").equals(text(activity, R.id.top_title)) && chart(activity) != null);
        activity.findViewById(R.id.air_pollutants).performClick();
        ListView items = latestPopup().getContentView().findViewById(R.id.wrwlist);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        // Popup row 1 matches the second key of the module's items, since Gson keeps key order.
        // The reference standard is element 1 of that key's array.
        String item = module().getAsJsonObject("items").keySet().toArray(new String[0])[1];
        double standard = module().getAsJsonObject("items").getAsJsonArray(item).get(1).getAsDouble();
        // The standard is appended as a double, so a value of 75 shows as 参考标准：75.0.
        assertEquals("参考标准：" + standard, text(activity, R.id.cankaozhi));
        // char_change_view switches to a PillarChartView, and deep3 must keep the pillar chart.
        activity.findViewById(R.id.char_change_view).performClick();
        waitFor(() -> chart(activity) instanceof PillarChartView);
        activity.findViewById(R.id.deep3).performClick();
        waitFor(() -> chart(activity) instanceof PillarChartView);
        // The search button starts the picker dialog. Picking row 1 there must move the history to
        // site 1 and finish the picker.
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(dialog, intent).setup().get();
        ListView found = waitForList(picker, R.id.water_resultlist, sites.size());
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        waitFor(() -> text(sites.get(1), "name").equals(text(activity, R.id.top_title)) && chart(activity) != null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void overLimitListFollowsASiteAndOpensItsHistory() throws Exception {
        // The over-limit list comes from the module's own path with strCity=0.
        JsonArray over = get("/" + path + "/GetOverproofStatisticsList?strCity=0");
        JsonObject first = over.get(0).getAsJsonObject();
        Activity activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.air_yb).performClick();
        ListView rows = waitForList(activity, R.id.list_waste, over.size());
        assertEquals(first.get("sSubName").getAsString(), text(rows.getAdapter().getView(0, null, rows), R.id.sSubName));
        // The popup is placed by the row on screen, so the laid-out row is tapped rather than a
        // detached view.
        rows.performItemClick(row(rows, 0), 0, 0);
        View pop = latestPopup().getContentView();
        assertEquals("添加关注", text(pop, R.id.addgz));
        pop.findViewById(R.id.addgz).performClick();
        assertEquals(Arrays.asList(first.get("sSubID").getAsString()), followed());
        // A second tap on the same row must now offer 取消关注.
        rows.performItemClick(row(rows, 0), 0, 0);
        assertEquals("取消关注", text(pop, R.id.addgz));
        pop.findViewById(R.id.lookls).performClick();
        waitFor(() -> chart(activity) instanceof LineChartView);
        assertEquals(first.get("sSubName").getAsString(), text(activity, R.id.top_title));
    }

    @Test
    public void overLimitOffersToFollowASiteWhoseIdIsPartOfAFollowedOne() throws Exception {
        String id = get("/" + path + "/GetOverproofStatisticsList?strCity=0").get(0).getAsJsonObject().get("sSubID").getAsString();
        // Only a longer id holding this one is followed, so the popup must still offer 添加关注.
        // Following then stores the plain id after the longer one.
        followIdHolding(site(id));
        Activity activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.air_yb).performClick();
        // -1 accepts any non-empty list.
        ListView rows = waitForList(activity, R.id.list_waste, -1);
        rows.performItemClick(row(rows, 0), 0, 0);
        View pop = latestPopup().getContentView();
        assertEquals("添加关注", text(pop, R.id.addgz));
        pop.findViewById(R.id.addgz).performClick();
        assertEquals(Arrays.asList(id, "1" + id), followed());
    }

    @Test
    public void overLimitRefusesATwentyFirstSiteAndOffersThisModulesList() throws Exception {
        // Twenty followed rows are the limit here: adding one more must be refused. Confirming the
        // dialog opens this module's list screen, and the table keeps 20 rows.
        followMadeUpSites(20, "7");
        Activity activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.air_yb).performClick();
        ListView rows = waitForList(activity, R.id.list_waste, -1);
        rows.performItemClick(row(rows, 0), 0, 0);
        latestPopup().getContentView().findViewById(R.id.addgz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(20, followed().size());
        assertEquals(list.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheScreenOnTheOverLimitTabReopensTheRealTimeTab() throws Exception {
        follow(sites().get(0));
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(main).setup();
        screen.get().findViewById(R.id.air_yb).performClick();
        waitForList(screen.get(), R.id.list_waste, -1);
        // recreate rebuilds the activity as a configuration change does. The new instance must
        // open on the real-time tab with the one followed row.
        screen.recreate();
        waitForList(screen.get(), R.id.realtimelist, 1);
    }

    @Test
    public void mapTabMarksTheModulesSitesAndMoreTabShowsTheModulesPages() throws Exception {
        // The expected markers come from the map reply for the module's first item.
        JsonArray reply = firstItemOnTheMap();
        Activity activity = openTheMapUntilItMarks(reply);
        String title = ((MapView) activity.findViewById(R.id.bmapView)).getMap().getMarkers().get(0).getTitle();
        // Each marker title starts with the pname and a "|" separator.
        assertTrue(title, title.startsWith(reply.get(0).getAsJsonObject().get("pname").getAsString() + "|"));
        activity.findViewById(R.id.air_gd).performClick();
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentById(R.id.cen_frame) instanceof MoreFragment);
        fragments.findFragmentById(R.id.cen_frame).getView().findViewById(R.id.more_middle1).performClick();
        waitFor(() -> fragments.findFragmentById(R.id.cen_frame) instanceof MoreDetailFragment
                && fragments.findFragmentById(R.id.cen_frame).getView() != null);
        WebView web = fragments.findFragmentById(R.id.cen_frame).getView().findViewById(R.id.more_detail_webview);
        // The detail page loads an asset named after the module's table, such as
        // version_wastewater.html.
        assertEquals("file:///android_asset/html/version_" + table + ".html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mapTabMarksTheSitesOnAPhoneThatWritesADecimalComma() throws Exception {
        JsonArray reply = firstItemOnTheMap();
        Locale before = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma. The map must still place one marker per
        // reply entry.
        Locale.setDefault(Locale.GERMANY);
        try {
            openTheMapUntilItMarks(reply);
        } finally {
            // The default locale is restored even on failure, so later tests format numbers as
            // before.
            Locale.setDefault(before);
        }
    }

    /** The stand-in's map answer for the module's first item, which the map tab opens on. */
    private JsonArray firstItemOnTheMap() throws Exception {
        JsonObject module = module();
        // The first key of the module's items is the item the map tab opens on.
        String item = module.getAsJsonObject("items").keySet().iterator().next();
        // The request always uses the WASubInfo path and differs between modules only by subtype
        // and item code.
        return get("/WASubInfo/GetWasteRealForMap?p_subtype=" + module.get("subtype").getAsString() + "&p_item_codes=" + item);
    }

    private Activity openTheMapUntilItMarks(JsonArray reply) throws Exception {
        Activity activity = Robolectric.buildActivity(main).setup().get();
        activity.findViewById(R.id.air_dt).performClick();
        // The test waits for the map view and for one marker per reply entry.
        waitFor(() -> activity.findViewById(R.id.bmapView) != null
                && ((MapView) activity.findViewById(R.id.bmapView)).getMap().getMarkers().size() == reply.size());
        return activity;
    }

    /** Relaunches the real-time tab with saved district and level choices; the list holds just the matching sites. */
    private void assertFiltered(String districts, String levels, java.util.function.Predicate<JsonObject> match) throws Exception {
        // The filters are saved under the "search" preferences with table-prefixed keys before the
        // activity is built, so the tab reads them on start.
        app.getSharedPreferences("search", 0).edit().putString(table + "_citys_selected", districts)
                .putString(table + "_levels_selected", levels).commit();
        List<String> expected = new ArrayList<>();
        // The expected ids are the matching sites in the tab's order, sort class and then name.
        sites().stream().filter(match).sorted(Comparator.comparing((JsonObject s) -> xh(text(s, "level"))).thenComparing(s -> text(s, "name")))
                .forEach(s -> expected.add(text(s, "id")));
        Activity activity = Robolectric.buildActivity(main).setup().get();
        ListView rows = waitForList(activity, R.id.realtimelist, expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), text(rows.getAdapter().getView(i, null, rows), R.id.id));
        }
    }

    /** Each followed row keeps its site's district and the sort class of its control level. */
    private void assertLevelClasses(int count) {
        // Checks the row count first, then each stored row's district and sort class against the
        // data for its siteid.
        try (Cursor c = db().rawQuery("select siteid, stcode, xh from " + table, null)) {
            assertEquals(count, c.getCount());
            while (c.moveToNext()) {
                JsonObject site = site(c.getString(0));
                assertEquals(text(site, "district"), c.getString(1));
                assertEquals(String.valueOf(xh(text(site, "level"))), c.getString(2));
            }
        }
    }

    /** The control level's bits 1, 2 and 64 give the sort class xh. */
    private static int xh(String level) {
        // Only bits 1, 2 and 64 (mask 67) count. The class is the mask's index in classes: level
        // "66" gives 4, level "5" keeps bit 1 and gives 3, and level "4" keeps nothing and gives
        // 7.
        int bits = Integer.parseInt(level) & 67;
        int[] classes = {67, 3, 65, 1, 66, 2, 64};
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == bits) return i;
        }
        return 7;
    }

    private static int level(JsonObject site) {
        return Integer.parseInt(text(site, "level"));
    }

    private JsonObject module() {
        // The module's entry in the enterprise data, picked by path.
        return backend.data.get("enterprise").getAsJsonObject("modules").getAsJsonObject(path);
    }

    /**
     * Builds a new list each call, so a caller that sorts it leaves data order intact for the next
     * call.
     */
    private List<JsonObject> sites() {
        List<JsonObject> sites = new ArrayList<>();
        for (JsonElement e : module().getAsJsonArray("sites")) sites.add(e.getAsJsonObject());
        return sites;
    }

    private JsonObject site(String id) {
        // The first site whose id equals the given string. With no match, Optional.get throws.
        return sites().stream().filter(s -> text(s, "id").equals(id)).findFirst().get();
    }

    private SQLiteDatabase db() {
        // A new helper each call; every caller reads and writes the same table.
        return new DBHelper(app).getWritableDatabase();
    }

    /** Follows count sites that the stand-in does not know, with ids from 9000. */
    private void followMadeUpSites(int count, String xh) {
        // The made-up rows use 9000+i as both the integer id and the siteid, carry the given xh,
        // and have no district or control level.
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("id", 9000 + i);
            row.put("siteid", String.valueOf(9000 + i));
            row.put("sitename", "站点" + i);
            row.put("xh", xh);
            db().insert(table, null, row);
        }
    }

    private void follow(JsonObject site) {
        ContentValues row = new ContentValues();
        // The integer id column holds the numeric site id, so followed() lists this row by that
        // value.
        row.put("id", Integer.parseInt(text(site, "id")));
        row.put("siteid", text(site, "id"));
        row.put("sitename", text(site, "name"));
        row.put("stcode", text(site, "district"));
        row.put("controlLevel", text(site, "level"));
        // The stored sort class is the one xh derives from the site's level, as the app stores it.
        row.put("xh", String.valueOf(xh(text(site, "level"))));
        db().insert(table, null, row);
    }

    /** Follows a site that the stand-in does not know, whose id holds the given site's id. */
    private void followIdHolding(JsonObject site) {
        JsonObject longer = site.deepCopy();
        // The id gets a leading "1": "25" becomes "125", which contains "25".
        longer.addProperty("id", "1" + text(site, "id"));
        follow(longer);
    }

    private List<String> followed() {
        List<String> ids = new ArrayList<>();
        // Ids are listed ordered by the integer id column.
        try (Cursor c = db().rawQuery("select siteid from " + table + " order by id", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    private static JsonArray get(String query) throws Exception {
        // The leading slash is dropped before the query is appended to backend.url(). The \A
        // delimiter reads the whole body as one token.
        try (InputStream in = new URL(backend.url() + query.substring(1)).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonArray();
        }
    }

    /** Waits for the list's adapter to hold count rows (any count for -1). */
    private static ListView waitForList(Activity activity, int id, int count) throws Exception {
        waitFor(() -> {
            ListView lv = activity.findViewById(id);
            // A count of -1 waits for any non-empty adapter, and any other count must match
            // exactly.
            return lv != null && lv.getAdapter() != null && (count < 0 ? lv.getAdapter().getCount() > 0 : lv.getAdapter().getCount() == count);
        });
        // The view is looked up again after the wait, since it may not have existed when the wait
        // began.
        return activity.findViewById(id);
    }

    private static AbsListView waitForGrid(Activity activity, int count) throws Exception {
        AbsListView grid = activity.findViewById(R.id.site_gridlist);
        // The grid is looked up once, so it must already exist when this is called.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /** A row as laid out on screen, for the screens that place a popup by it. */
    private static View row(ListView rows, int position) {
        // Idling for 100 ms lets layout run so the row has a child view. Child indexes start at
        // the first visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The follow icon that the first search row shows. */
    private static int followIcon(ListView rows) {
        // getView with no convertView builds a fresh row for position 0.
        ImageView icon = rows.getAdapter().getView(0, null, rows).findViewById(R.id.wasteguanzhu);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static View chart(Activity activity) {
        ViewGroup chart = activity.findViewById(R.id.air_chart);
        // Returns null while air_chart is absent or empty, so waits can test the chart's type
        // without a null check.
        return chart == null || chart.getChildCount() == 0 ? null : chart.getChildAt(0);
    }

    private PopupWindow latestPopup() {
        // Robolectric's application shadow records the most recently shown PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
