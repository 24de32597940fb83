/*
 * Tests the pure rules behind the city screens without a backend. These are the AQI band to level,
 * name and colour mapping, how a real-time row picks its largest index and primary pollutant, and
 * how the update label is formatted from the server's date string.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.adapter.air.city.CityRealTimeAdapter;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the city screens rest on: AQI level, its name and colour, a row's top index, the update label. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityRulesTest {
    @Test
    public void levelNameAndColourFollowTheAqiBands() {
        // Both ends of each band are tested (0–50, 51–100, 101–150, 151–200, 201–300, 301–500), so
        // a boundary moved by one fails.
        int[] bounds = {0, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301, 500};
        int[] levels = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        String[] names = {"优", "优", "良", "良", "轻度污染", "轻度污染", "中度污染", "中度污染", "重度污染", "重度污染", "严重污染", "严重污染"};
        // Colours are indexed by level minus one, so level 1 is green and level 6 is red-brown.
        int[] colours = {UtilTool.Green, UtilTool.Yellow, UtilTool.Orange, UtilTool.Red, UtilTool.Purple, UtilTool.RedBrown};
        for (int i = 0; i < bounds.length; i++) {
            assertEquals(levels[i], UtilTool.JudgeAir(bounds[i]));
            assertEquals(names[i], UtilTool.JudgeAirLevel(String.valueOf(bounds[i])));
            assertEquals(colours[levels[i] - 1], UtilTool.JudgeAirColor(bounds[i]));
        }
        // Null, empty, "--" and non-numeric input all give "--" rather than a level name.
        for (String none : Arrays.asList(null, "", "--", "abc")) assertEquals("--", UtilTool.JudgeAirLevel(none));
    }

    private static View row(AirRealTimeModel model) {
        CityRealTimeAdapter adapter = new CityRealTimeAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(model));
        // A one-row adapter with a null parent is enough for getView to inflate and fill the row.
        return adapter.getView(0, null, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowShowsItsLargestIndexAndNamesThePollutantAboveFifty() {
        AirRealTimeModel model = new AirRealTimeModel();
        model.pName = "济宁";
        model.PM10Iaqi = "80";
        model.PM2_5Iaqi = "80";
        model.AirPM2_5Name = "PM2.5";
        model.O3_8Iaqi = "120";
        model.AirO3_8Name = "O3_8";
        View row = row(model);
        // The row shows "市城区" for a pName of "济宁", so the adapter renames the city.
        assertEquals("市城区", text(row, R.id.city_name));
        // The AQI shown is the largest index: max(80, 80, 120) gives 120 from O3_8.
        assertEquals("120", text(row, R.id.city_aqi));
        // 120 falls in the 101–150 band, which gives level 3, "轻度污染".
        assertEquals("轻度污染", text(row, R.id.city_wrdj));
        assertEquals("首要污染物:O3_8", text(row, R.id.city_sywrw));

        model.O3_8Iaqi = null;
        // With O3_8 cleared, PM10 and PM2.5 tie at 80, and the tie is resolved in favour of PM10.
        assertEquals("首要污染物:PM10", text(row(model), R.id.city_sywrw));
        model.PM10Iaqi = "40";
        model.PM2_5Iaqi = "45";
        // The top index is now 45, which is not above 50, so no primary pollutant is named.
        assertEquals("首要污染物:--", text(row(model), R.id.city_sywrw));
        model.PM10Iaqi = model.PM2_5Iaqi = null;
        // With every index null, no AQI can be formed, and the row shows "--".
        assertEquals("--", text(row(model), R.id.city_aqi));
    }

    @Test
    public void updateLabelComesFromTheServersDate() {
        long ms = 1700000000000L;
        assertEquals(new SimpleDateFormat("（更新于MM月dd日HH时）").format(new Date(ms)),
                new CityRealTimeFragment().getDate("/Date(" + ms + "+0800)/"));
        // A string that does not have that form yields an empty label rather than an error.
        assertEquals("", new CityRealTimeFragment().getDate("yesterday"));
    }
}
