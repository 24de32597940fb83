/*
 * Checks that GetLimitConService writes the backend's version reply into the accesswrw cache file,
 * ending with "@" and today's date in a year/month/day pattern. It also checks that the service
 * fetches again only when the stored date is not today. The test changes the backend's version
 * name to 1.2 and restores 1.1 in a finally block, so later tests see the first value.
 */
package com.zalterio.airqualityly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.GetLimitConService;
import com.zalterio.airqualityly.util.DataCacheUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GetLimitConServiceTest extends BackendTestBase {
    private final DataCacheUtil cache = new DataCacheUtil();
    /**
     * Cache directory that the service's accesswrw file lives in, read and written through the
     * helper above.
     */
    private final String dir = DataCacheUtil.getCacheDir(RuntimeEnvironment.getApplication());

    private void startService() {
        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // path as a normal start would.
        Robolectric.buildService(GetLimitConService.class).create().startCommand(0, 1);
    }

    @Test
    public void cachesTheVersionReplyOncePerDay() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        startService();
        waitFor(() -> cache.readFileByChars(dir, "accesswrw").contains("\"StrVersionName\":\"1.1\""));
        assertTrue(cache.readFileByChars(dir, "accesswrw").endsWith("@" + day.format(new Date())));

        JsonObject version = backend.data.get("start").getAsJsonObject("version");
        version.addProperty("StrVersionName", "1.2");
        try {
            // Seeds the file with today's date; if the service fetched anyway, the content would
            // change to the 1.2 reply.
            cache.create(dir, "accesswrw", "today@" + day.format(new Date()));
            startService();
            // Nothing can be polled for when no write happens, so the test sleeps one second and
            // idles the looper before checking the content is unchanged.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("today@" + day.format(new Date()), cache.readFileByChars(dir, "accesswrw"));

            // Seeds the date 86,400,000 ms (24 hours) back, which is not today, so the service
            // must fetch and store the 1.2 reply.
            cache.create(dir, "accesswrw", "old@" + day.format(new Date(System.currentTimeMillis() - 86400000L)));
            startService();
            waitFor(() -> cache.readFileByChars(dir, "accesswrw").contains("\"StrVersionName\":\"1.2\""));
        } finally {
            version.addProperty("StrVersionName", "1.1");
        }
    }
}
