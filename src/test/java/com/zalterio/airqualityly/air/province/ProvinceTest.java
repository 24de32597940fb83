/*
 * Robolectric tests of the province air screen, reached from the main menu through start(). They
 * cover the real-time city pager and its site dialog, the ranking lists with their pollutant and
 * visibility switches, the map markers, the more page and two failure paths. Expected values are
 * fetched directly from the test backend with fetchList and fetchObject. They are compared with
 * the views once waitFor polling sees them filled. RealTimeProvinceFragment.initNum is static, so
 * the tests that depend on it set it to 0 before and after use.
 */
package com.zalterio.airqualityly.air.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalterio.airqualityly.activity.air.AirMianActivity;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.province.AirProvinceActivity;
import com.zalterio.airqualityly.activity.air.province.RealTimeSiteDialogProvinceActivity;
import com.zalterio.airqualityly.activity.air.province.fragment.AirProvinceMoreFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.ProvinceRankFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RankingProvinceFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimePagerProvinceFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.activity.common.fragment.province.MapFragment;
import com.zalterio.airqualityly.adapter.air.ItemRankingAdapter;
import com.zalterio.airqualityly.air.downtown.RegionsTestBase;
import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProvinceTest extends RegionsTestBase {
    /**
     * Clicks the menu's province button and starts AirProvinceActivity from the very Intent that
     * click fired, so the screen gets the menu's extras. It returns only after the rank fragment
     * shows.
     */
    private AirProvinceActivity start() throws Exception {
        AirMianActivity menu = Robolectric.buildActivity(AirMianActivity.class).setup().get();
        menu.findViewById(R.id.air_province).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        AirProvinceActivity activity = Robolectric.buildActivity(AirProvinceActivity.class, next).setup().get();
        waitFor(() -> shown(activity) instanceof ProvinceRankFragment);
        return activity;
    }

    /**
     * Gives the highest of the seven per-pollutant Iaqi fields as a string, which is what a pager
     * page shows as its AQI. With PM2_5Iaqi 80, O3_8Iaqi 95 and the rest lower, the result is
     * "95".
     */
    private static String topIndex(JsonObject place) {
        int top = 0;
        for (String f : new String[] {"PM2_5", "PM10", "NO2", "SO2", "CO", "O3_1", "O3_8"}) top = Math.max(top, place.get(f + "Iaqi").getAsInt());
        return String.valueOf(top);
    }

    /**
     * Gives "" while the page has no view yet, so waitFor can poll a page that has not been
     * created without failing.
     */
    private static String aqi(RealTimePagerProvinceFragment page) {
        return page.getView() == null ? "" : ((TextView) page.getView().findViewById(R.id.aqi_title)).getText().toString();
    }

    @Test
    public void realTimePagerShowsEachCityTurnsPagesAndOpensTheCitysSites() throws Exception {
        // The counter is cleared first so that the later check for 1 counts only what this test
        // triggers.
        RealTimeProvinceFragment.initNum = 0;
        AirProvinceActivity activity = start();
        activity.findViewById(R.id.air_ss).performClick();
        waitFor(() -> shown(activity) instanceof RealTimeProvinceFragment && shown(activity).getView() != null);
        View host = shown(activity).getView();
        ViewPager pager = (ViewPager) host.findViewById(R.id.mViewPager);
        JsonArray cities = fetchList("AirDeployService/GetCitysModel?stcode=0");
        assertEquals(cities.size(), pager.getAdapter().getCount());
        // The test takes the first two page fragments from the adapter through getItem and polls
        // their views as the pages load.
        RealTimePagerProvinceFragment[] pages = new RealTimePagerProvinceFragment[2];
        for (int i = 0; i < 2; i++) {
            pages[i] = (RealTimePagerProvinceFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        }
        // The expected AQI for city 0 is taken from the GetAirQuality reply for that city's Code,
        // reduced with topIndex.
        String first = topIndex(fetchObject("AirDeployService/GetAirQuality?stcode=" + code(cities, 0)));
        waitFor(() -> aqi(pages[0]).equals(first));

        // Turning to page 1 must make the second city load its own reading.
        pager.setCurrentItem(1);
        String second = topIndex(fetchObject("AirDeployService/GetAirQuality?stcode=" + code(cities, 1)));
        waitFor(() -> aqi(pages[1]).equals(second));
        // After both pages have shown their readings, initNum must equal 1.
        assertEquals(1, RealTimeProvinceFragment.initNum);
        LinearLayout dots = (LinearLayout) host.findViewById(R.id.markimg);
        // The dot strip marks the current page. Child 1 must be built from ico_bigball, and child
        // 0 must have gone back to ico_smallball.
        assertEquals(R.drawable.ico_bigball, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_smallball, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Tapping page 1's title starts the site dialog for that city. The dialog is then built
        // from the same Intent, whose "code" extra is checked first.
        pages[1].getView().findViewById(R.id.top_title).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(code(cities, 1), dialog.getStringExtra("code"));
        RealTimeSiteDialogProvinceActivity sites = Robolectric.buildActivity(RealTimeSiteDialogProvinceActivity.class, dialog).setup().get();
        ListView list = (ListView) sites.findViewById(R.id.realtimesitelist);
        JsonArray reply = fetchList("AirDeployService/GetAirQualityByArea?stcode=" + code(cities, 1));
        // The test waits until the dialog's list holds one row per site in the GetAirQualityByArea
        // reply, then compares the site names in order.
        waitFor(() -> rows(list) == reply.size());
        assertEquals(column(reply, "pName"), column(list, R.id.sitename));
        // The dialog shows the reply's values (mg/m3) under labels of that unit.
        TextView so2 = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.showcon3);
        // The expected text runs the raw SO2value through getFormatValue itself, so the test
        // follows the app's formatting instead of a fixed number.
        assertEquals(UtilTool.getFormatValue(reply.get(0).getAsJsonObject().get("SO2value").getAsString()), so2.getText().toString());
        assertEquals("SO2(mg/m3)", ((TextView) ((ViewGroup) so2.getParent()).getChildAt(0)).getText().toString());
        // Cleared again so later tests start from 0.
        RealTimeProvinceFragment.initNum = 0;
    }

    @Test
    public void aSiteReadingRoundedUpToThreeDecimalsCarriesIntoItsWholeNumber() {
        // Values are rounded to three decimals and the carry reaches the whole number: 1.9996
        // becomes 2.000. The halfway case 0.9995 also rounds up, to 1.000.
        assertEquals("2.000", UtilTool.getFormatValue("1.9996"));
        assertEquals("1.000", UtilTool.getFormatValue("0.9995"));
    }

    @Test
    public void aPollutantRankingRowWithoutItsAqiShowsTheDashes() {
        // A model whose strAQI is "--" stands for a row without a reading. ItemRankingAdapter,
        // built with third argument 1, must show the dashes unchanged.
        AirRankingModel missing = new AirRankingModel();
        missing.strAQI = "--";
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = new ItemRankingAdapter(LayoutInflater.from(list.getContext()), Arrays.asList(missing), 1).getView(0, null, list);
        assertEquals("--", ((TextView) row.findViewById(R.id.txt_iaqi)).getText().toString());
    }

    @Test
    public void realTimePagerStartsOnTheFirstCityWhenTheCityScreenWasLeftOnALaterPage() throws Exception {
        // The city screen's real-time pager is left on its last page first. The province pager
        // must still open on item 0, so the page position must not carry over between the two
        // screens.
        AirCityActivity city = Robolectric.buildActivity(AirCityActivity.class).setup().get();
        waitFor(() -> city.category2 != null && shown(city) instanceof CityRankFragment);
        city.findViewById(R.id.air_ss).performClick();
        waitFor(() -> shown(city) instanceof RealTimeProvinceFragment && shown(city).getView() != null);
        ViewPager districts = (ViewPager) shown(city).getView().findViewById(R.id.mViewPager);
        districts.setCurrentItem(districts.getAdapter().getCount() - 1);
        AirProvinceActivity activity = start();
        activity.findViewById(R.id.air_ss).performClick();
        waitFor(() -> shown(activity) instanceof RealTimeProvinceFragment && shown(activity).getView() != null);
        assertEquals(0, ((ViewPager) shown(activity).getView().findViewById(R.id.mViewPager)).getCurrentItem());
        // Resets the counter that the real-time fragment changes.
        RealTimeProvinceFragment.initNum = 0;
    }

    @Test
    public void ranksTheCitiesByAqiPollutantAndVisibilityAndTheCityPage() throws Exception {
        AirProvinceActivity activity = start();
        ListView rank = (ListView) shown(activity).getView().findViewById(R.id.list_city_ranking);
        JsonArray hour = fetchList("AirService/GetCityAQIRankOfHourLY");
        // The hourly city ranking must list the STNAME values in reply order.
        waitFor(() -> rows(rank) == hour.size());
        assertEquals(column(hour, "STNAME"), column(rank, R.id.txt_substation));
        // 24小时 with a pollutant is shown as given, in whole µg/m3 like 实时 and 当月.
        shown(activity).getView().findViewById(R.id.rank_btn_last1hour).performClick();
        ((ViewGroup) shown(activity).getView().findViewById(R.id.ray_menu).findViewById(R.id.item_layout)).getChildAt(1).performClick();
        // The expected values are the VAL column of the daily IAQI rank for itcode 132. The wait
        // also requires the adapter to have switched to IAQIRankAdapter, so rows left from the
        // hourly list cannot pass.
        String day = column(fetchList("WECREST/AirService/GetCityIAQIRankOfDay?itcode=132"), "VAL");
        waitFor(() -> rank.getAdapter().getClass().getSimpleName().equals("IAQIRankAdapter") && column(rank, R.id.txt_value).equals(day));
        // Each value must be a whole number followed by the joining comma, as in "35,41,".
        assertTrue(day, day.matches("([0-9]+,)+"));

        activity.findViewById(R.id.air_yb).performClick();
        waitFor(() -> shown(activity) instanceof RankingProvinceFragment && shown(activity).getView() != null);
        View page = shown(activity).getView();
        ListView list = (ListView) page.findViewById(R.id.list_province_ranking);
        JsonArray today = fetchList("AirDeployService/GetAirDeployAQIQuality?strCity=0&strType=-1");
        waitFor(() -> rows(list) == today.size());
        // The province ranking shows the GetAirDeployAQIQuality names in reverse reply order.
        assertEquals(reverse(column(today, "strStName")), column(list, R.id.txt_substation));
        // The switches are looked up by the literal ids 1111 and 1114. Each wait checks the
        // adapter class as well as the column, so the rows of the previous list cannot match.
        page.findViewById(1111).performClick();
        String clear = column(fetchList("AirDeployService/GetAirVisiblyDay"), "strStName");
        waitFor(() -> list.getAdapter().getClass().getSimpleName().equals("ProvinceVisibilityAdapter") && column(list, R.id.txt_city).equals(clear));
        page.findViewById(1114).performClick();
        String pm25 = column(fetchList("AirDeployService/GetAirCityByItemCode?strCityCode=0&strItemCode=132&strType=-1"), "strValueAvg");
        waitFor(() -> list.getAdapter().getClass().getSimpleName().equals("ItemRankingAdapter") && column(list, R.id.txt_value).equals(pm25));

        ((ViewPager) page.findViewById(R.id.vPager)).setCurrentItem(1);
        // The pager's second page has its own list_city_ranking. It shows the strPName values of
        // the same reply, also reversed.
        ListView city = (ListView) page.findViewById(R.id.list_city_ranking);
        String points = reverse(column(fetchList("AirDeployService/GetAirDeployAQIQuality?strCity=0&strType=-1"), "strPName"));
        waitFor(() -> column(city, R.id.txt_substation).equals(points));
    }

    @Test
    public void mapShowsTheCitiesAndMoreShowsTheAboutPage() throws Exception {
        AirProvinceActivity activity = start();
        activity.findViewById(R.id.air_dt).performClick();
        waitFor(() -> shown(activity) instanceof MapFragment);
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        JsonArray cities = fetchList("AirDeployService/GetAirDeployCityAQIReal?strStCode=0");
        // The map must place one marker per city in the real-time reply.
        waitFor(() -> map.getMarkers().size() == cities.size());
        JsonObject first = cities.get(0).getAsJsonObject();
        // Only the start of the title is fixed: place name, a two-space gap, the AQI labels and
        // the strAQI value. Any further text is allowed.
        assertTrue(map.getMarkers().get(0).getTitle().startsWith(first.get("strPName").getAsString() + "  最近１小时AQI|空气质量指数AQI：" + first.get("strAQI").getAsString()));

        // The more tab must load the bundled more.html asset into its WebView.
        activity.findViewById(R.id.air_gd).performClick();
        waitFor(() -> shown(activity) instanceof AirProvinceMoreFragment && shown(activity).getView() != null);
        assertEquals("file:///android_asset/html/more.html",
                shadowOf((WebView) shown(activity).getView().findViewById(R.id.more_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void aMapThatAnswersAfterTheScreenIsClosedIsDropped() throws Exception {
        // The screen is built directly, without the menu's Intent. The test waits for the rank
        // fragment so the map click happens on a started screen.
        ActivityController<AirProvinceActivity> screen = Robolectric.buildActivity(AirProvinceActivity.class).setup();
        waitFor(() -> shown(screen.get()) instanceof ProvinceRankFragment);
        screen.get().findViewById(R.id.air_dt).performClick();
        // Running the pending transaction makes the map fragment current, so closeBeforeTheAnswer
        // can close the screen while its AirSubStationList request is outstanding.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        Fragment map = shown(screen.get());
        closeBeforeTheAnswer(screen, map, "AirSubStationList");
    }

    @Test
    public void aFailedCityRequestLeavesTheRankingShownAndSaysSo() throws Exception {
        // The province service URL is pointed at port 1 on the local host, where connecting fails.
        // The preference is removed at the end so later tests use the normal address.
        MapApplication.systemSet.edit().putString("url_province_airdeploy", "http://127.0.0.1:1").commit();
        AirProvinceActivity activity = start();
        activity.findViewById(R.id.air_ss).performClick();
        // The test waits for the error toast and for a fragment in cen_frame, which means the
        // failed request has been handled.
        waitFor(() -> "访问出现错误，请检查网络连接或联系管理员!".equals(ShadowToast.getTextOfLatestToast())
                && activity.getSupportFragmentManager().findFragmentById(R.id.cen_frame) != null);
        // Idling the main looper runs any queued fragment transaction, so the check below sees the
        // final state: the ranking is still shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ProvinceRankFragment);
        MapApplication.systemSet.edit().remove("url_province_airdeploy").commit();
    }

    /**
     * Gives the Code of city i in a GetCitysModel reply.
     */
    private static String code(JsonArray cities, int i) {
        return cities.get(i).getAsJsonObject().get("Code").getAsString();
    }

    /**
     * Reverses a comma-joined column and keeps the trailing comma: "a,b," gives "b,a,". An empty
     * column splits to one empty name and gives ",".
     */
    private static String reverse(String column) {
        String[] names = column.split(",");
        StringBuilder out = new StringBuilder();
        for (int i = names.length - 1; i >= 0; i--) out.append(names[i]).append(',');
        return out.toString();
    }

    /**
     * Fetches backend.url() plus the path and parses the UTF-8 body as one JSON object. The stream
     * is closed by try-with-resources.
     */
    private static JsonObject fetchObject(String pathAndQuery) throws Exception {
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(new java.net.URL(backend.url() + pathAndQuery).openStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
