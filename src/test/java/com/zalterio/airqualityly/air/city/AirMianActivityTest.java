/*
 * Tests the air menu activity: each of its seven buttons starts its own screen. The intents are
 * taken in click order. Both bulletin buttons open the same notification screen and differ only by
 * the pageflag extra, "city" or "province". The other buttons send no pageflag, so the expected
 * value for them is null.
 */
package com.zalterio.airqualityly.air.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.air.AirMianActivity;
import com.zalterio.airqualityly.activity.air.AirNotificationActivity;
import com.zalterio.airqualityly.activity.air.PollutionFileActivity;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.SzsbActivity;
import com.zalterio.airqualityly.activity.air.downtown.NewAirDowntownActivity;
import com.zalterio.airqualityly.activity.air.province.AirProvinceActivity;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AirMianActivityTest extends BackendTestBase {
    @Test
    public void eachButtonOpensItsScreen() {
        AirMianActivity activity = Robolectric.buildActivity(AirMianActivity.class).setup().get();
        int[] buttons = {R.id.air_city, R.id.air_province, R.id.air_downtown, R.id.pollution_city_file,
                R.id.bulletin_city, R.id.bulletin_province, R.id.air_szsb};
        Class<?>[] screens = {AirCityActivity.class, AirProvinceActivity.class, NewAirDowntownActivity.class,
                PollutionFileActivity.class, AirNotificationActivity.class, AirNotificationActivity.class, SzsbActivity.class};
        // getStringExtra returns null when the extra is absent, which is what null in this array
        // expects.
        String[] pageflags = {null, null, null, null, "city", "province", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each call takes the next queued intent, so exactly one intent must be started per
            // click for the indexes to line up.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(pageflags[i], started.getStringExtra("pageflag"));
        }
    }
}
