/*
 * Robolectric tests of the city screen's forecast tab. One test opens the tab, waits until the
 * list holds as many rows as the GetPrediction reply, and checks the row dates, the level text and
 * the publish stamp. The other test closes the screen while the prediction request is still
 * pending. Both tests find the current fragment with shown and poll with waitFor from the base
 * class.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.ForecastFragment;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ForecastTest extends AirCityTestBase {
    @Test
    public void listsTheForecastDaysUnderTheirPublishTime() throws Exception {
        AirCityActivity activity = startCity();
        activity.findViewById(R.id.air_yb).performClick();
        // The click only requests the fragment swap, so the test polls until the forecast fragment
        // is the one shown.
        waitFor(() -> shown(activity) instanceof ForecastFragment);
        View page = shown(activity).getView();
        ListView list = (ListView) page.findViewById(R.id.yubaolist);
        JsonArray reply = fetchList("AirService/GetPrediction");
        // Rows are read only once the adapter holds one row per reply entry, so the checks below
        // never see a partly filled list.
        waitFor(() -> rows(list) == reply.size());
        // Row 0 carries today's date, zero-padded: day 5 of month 3 gives 03月05日.
        assertEquals(new SimpleDateFormat("MM月dd日").format(Calendar.getInstance().getTime()), text(list, 0, R.id.txt_time1));
        assertEquals("指数级别：" + reply.get(0).getAsJsonObject().get("level").getAsString(), text(list, 0, R.id.txt_zsjb));
        // Row 0's view is passed back as the convertView for position 1, so the check covers a
        // recycled row being rewritten with row 1's date instead of keeping row 0's.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("MM月dd日").format(tomorrow.getTime()),
                ((TextView) recycled.findViewById(R.id.txt_time1)).getText().toString());
        Calendar published = Calendar.getInstance();
        // Before 16:00 the stamp names the previous day's 16时 release, and from 16:00 on it names
        // today's. At 09:00 on the 5th it reads ...月4日16时发布. The month and day here are not
        // zero-padded, unlike the row dates.
        if (published.get(Calendar.HOUR_OF_DAY) < 16) published.add(Calendar.DATE, -1);
        assertEquals((published.get(Calendar.MONTH) + 1) + "月" + published.get(Calendar.DATE) + "日16时发布",
                ((TextView) page.findViewById(R.id.txt_publishtime)).getText().toString());
    }

    @Test
    public void leavingBeforeTheForecastArrivesKeepsTheAppRunning() throws Exception {
        ActivityController<AirCityActivity> controller = Robolectric.buildActivity(AirCityActivity.class).setup();
        AirCityActivity activity = controller.get();
        // The test waits for category2 and the rank fragment, so the forecast click lands on a
        // fully started screen.
        waitFor(() -> activity.category2 != null && shown(activity) instanceof CityRankFragment);
        activity.findViewById(R.id.air_yb).performClick();
        // Running the pending transaction makes the forecast fragment current at once, so the
        // screen can be closed before its predictionList answer arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        ForecastFragment forecast = (ForecastFragment) shown(activity);
        closeBeforeTheAnswer(controller, forecast, "predictionList");
    }
}
