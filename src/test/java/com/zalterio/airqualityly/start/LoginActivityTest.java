/*
 * Launches LoginActivity with a fixed device id and checks that it starts GetLimitConService,
 * finishes, and opens RegisterActivity. The id must be passed on as the "imei" extra, and the
 * registration state as the "state" extra. With the backend reachable, the state is 0 and the
 * backend lists the id among its phones. With the server address pointed at an unusable port, the
 * state is -1.
 */
package com.zalterio.airqualityly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.GetLimitConService;
import com.zalterio.airqualityly.activity.LoginActivity;
import com.zalterio.airqualityly.activity.RegisterActivity;
import com.zalterio.airqualityly.util.MapApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends BackendTestBase {

    private Intent launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Makes the TelephonyManager shadow report this id as the device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The service must be the next started service at the moment setup returns.
        assertEquals(GetLimitConService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The started activity is read only once the login activity is finishing.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("861234567890123", next.getStringExtra("imei"));
        return next;
    }

    @Test
    public void launcherRegistersTheDeviceAndWaitsForApproval() throws Exception {
        // A default of 9 makes a missing "state" extra fail the check instead of passing as 0.
        assertEquals(0, launch().getIntExtra("state", 9));
        assertTrue(backend.data.get("start").getAsJsonObject("phones").has("861234567890123"));
    }

    @Test
    public void failedRequestOpensRegistrationAsFailed() throws Exception {
        // The "http" preference holds the base address of requests; port 1 on the loopback address
        // makes the request fail.
        MapApplication.systemSet.edit().putString("http", "http://127.0.0.1:1/").commit();
        assertEquals(-1, launch().getIntExtra("state", 9));
    }
}
