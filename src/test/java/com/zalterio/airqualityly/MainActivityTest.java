/*
 * A Robolectric test that builds the home screen against the test backend. It checks that the grid
 * has six tiles with the expected labels in order, and that clicking each tile starts the matching
 * module activity. The main looper is advanced two seconds after each click, so a delayed start is
 * flushed before the started intent is read.
 */
package com.zalterio.airqualityly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.MainActivity;
import com.zalterio.airqualityly.activity.air.AirMianActivity;
import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.envds_jining_byly.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends BackendTestBase {

    @Test
    public void homeShowsSixTilesAndEachOpensItsModule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.miangridview);
        // names and screens are parallel arrays: tile i must show names[i] and open screens[i].
        String[] names = {"空气质量", "企业废气", "企业废水", "污水处理", "河流水质", "饮用水源"};
        Class<?>[] screens = {AirMianActivity.class, WasteAirMainActivity.class, WasteWaterMainActivity.class,
                SewagePlantMainActivity.class, SurfaceWaterMainActivity.class, DrinkMainActivity.class};
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.grid_item_text);
            assertEquals(names[i], name.getText().toString());
            // getNextStartedActivity consumes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            grid.performItemClick(grid.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
