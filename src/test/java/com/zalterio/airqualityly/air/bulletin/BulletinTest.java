/*
 * Robolectric tests of the air bulletin screens against the test backend. They check both what the
 * screens show and what the backend's JSON data holds afterwards. Helpers read the admin password
 * and single bulletins straight from backend.data. One helper opens the list screen for a pageflag
 * and waits until both its adapter and the password fetched from the server are in place; another
 * opens the detail screen for one GUID and waits for its upload time. File picking, password
 * typing and download checks come from BulletinTestBase.
 */
package com.zalterio.airqualityly.air.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalterio.airqualityly.activity.air.AirAddNotificationActivity;
import com.zalterio.airqualityly.activity.air.AirNotificationActivity;
import com.zalterio.airqualityly.activity.air.AirNotificationPdfActivity;
import com.zalterio.airqualityly.model.NotificationModel;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** City and province air-quality bulletins: list, add with its file, view and open, delete. */
public class BulletinTest extends BulletinTestBase {
    /**
     * The password as the backend holds it, so the tests never hard-code it.
     */
    private static String password() {
        return backend.data.get("start").get("AirNotificationPassword").getAsString();
    }

    /**
     * Searches the backend's notifications by C4531_GUID. A null result means the bulletin is
     * gone, which the delete test relies on.
     */
    private static JsonObject bulletin(String guid) {
        for (JsonElement item : backend.data.get("bulletin").getAsJsonArray("notifications")) {
            if (item.getAsJsonObject().get("C4531_GUID").getAsString().equals(guid)) return item.getAsJsonObject();
        }
        return null;
    }

    private static ListView list(String pageflag) throws Exception {
        AirNotificationActivity activity = Robolectric.buildActivity(AirNotificationActivity.class,
                new Intent().putExtra("pageflag", pageflag)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.notification_list);
        // The password field is filled by a request answered on a worker thread, so a non-null
        // adapter alone does not mean the screen is ready.
        waitFor(() -> list.getAdapter() != null && password().equals(ReflectionHelpers.getField(activity, "password")));
        return list;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a visible child, so the row's
     * text is read whatever the list has laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCityOrProvinceBulletinsAndOpensOne() throws Exception {
        ListView city = list("city");
        assertEquals(2, city.getCount());
        assertEquals("2026年11月", row(city, 0, R.id.air_time));
        assertEquals("全市空气质量通报", row(city, 0, R.id.air_notice));
        assertEquals("2026年10月", row(city, 1, R.id.air_time));
        ListView province = list("province");
        // Every province row must have C4531_TYPE "0", so no bulletin of another type may appear
        // in that list.
        for (int i = 0; i < province.getCount(); i++) {
            assertEquals("0", ((NotificationModel) province.getItemAtPosition(i)).C4531_TYPE);
        }
        // Clicking the first city row must pass that row's GUID, and the password the list
        // fetched, on to the detail screen.
        city.performItemClick(null, 0, 0);
        Intent detail = shadowOf((android.app.Activity) city.getContext()).getNextStartedActivity();
        assertEquals("b1c0a002", detail.getStringExtra("GUID"));
        assertEquals(password(), detail.getStringExtra("password"));
    }

    @Test
    public void addsABulletinWithItsUploadedFile() throws Exception {
        AirAddNotificationActivity add = Robolectric.buildActivity(AirAddNotificationActivity.class,
                new Intent().putExtra("pageflag", "province").putExtra("password", password())).setup().get();
        // The file is chosen through the real chooser flow. The bulletin name checked later is the
        // file name without its extension.
        pick(add, deviceFile("省月报.pdf", "%PDF-1.4 省月报"));
        add.findViewById(R.id.submit_button).performClick();
        // Submitting asks for the password in a dialog. The upload answers on a worker thread, so
        // the test waits for the screen to finish.
        typePassword(password());
        waitFor(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Finds the new entry by name in the backend's data. The province page flag must be stored
        // as type "0", and the month must be stored as the current month.
        JsonObject added = null;
        for (JsonElement item : backend.data.get("bulletin").getAsJsonArray("notifications")) {
            if ("省月报".equals(item.getAsJsonObject().get("C4531_NAME").getAsString())) added = item.getAsJsonObject();
        }
        assertNotNull(added);
        assertEquals("0", added.get("C4531_TYPE").getAsString());
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date()), added.get("C4531_MONTH").getAsString());
        // The uploaded bytes are fetched back from the backend and must equal the content written
        // to the device file.
        assertEquals("%PDF-1.4 省月报", served(added.get("C4531_PATH").getAsString()));
    }

    /**
     * Opens the detail screen with the extras the list passes to it, then waits until the upload
     * time, which is filled from the server's answer, is shown.
     */
    private static AirNotificationPdfActivity detail(String guid) throws Exception {
        AirNotificationPdfActivity activity = Robolectric.buildActivity(AirNotificationPdfActivity.class, new Intent()
                .putExtra("GUID", guid).putExtra("fileName_true", bulletin(guid).get("C4531_NAME").getAsString())
                .putExtra("pageflag", "city").putExtra("password", password())).setup().get();
        TextView time = (TextView) activity.findViewById(R.id.upload_time_pdf);
        waitFor(() -> time.length() > 0);
        return activity;
    }

    @Test
    public void showsDownloadsAndOpensABulletin() throws Exception {
        // The server setting ends in "/", so the download asks for "//upload/<file>".
        assertTrue(MapApplication.systemSet.getString("server", "").endsWith("/"));
        AirNotificationPdfActivity activity = detail("b1c0a002");
        assertEquals("2026年11月全市空气质量通报", ((TextView) activity.findViewById(R.id.notice_time_pdf)).getText().toString());
        // The size and upload time come from the bulletin's entry in the backend. The expected
        // time uses the same pattern and the default time zone.
        assertEquals("文件大小：0.01MB", ((TextView) activity.findViewById(R.id.size_pdf)).getText().toString());
        assertEquals(new SimpleDateFormat("上传时间：yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(1796086800000L)),
                ((TextView) activity.findViewById(R.id.upload_time_pdf)).getText().toString());
        // Reading downloads the file and opens it with a viewer intent. The saved file must keep
        // the bulletin's name under the LYHJ folder and hold the bytes the backend served.
        activity.findViewById(R.id.read_button).performClick();
        Intent view = opened(activity);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().getPath().endsWith("/LYHJ/2026年11月全市空气质量通报.pdf"));
        assertEquals("%PDF-1.4 11月全市空气质量通报", text(view));
    }

    @Test
    public void deletesABulletinOnlyWithThePassword() throws Exception {
        AirNotificationPdfActivity activity = detail("b1c0a003");
        // Idling the main looper alone is enough to see the rejection toast, and the bulletin must
        // still be in the backend afterwards.
        activity.findViewById(R.id.delete_button).performClick();
        typePassword("wrong");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertNotNull(bulletin("b1c0a003"));

        // With the right password, the bulletin is removed from the backend. The screen finishes
        // with RESULT_CODE and isDelete set to true.
        activity.findViewById(R.id.delete_button).performClick();
        typePassword(password());
        waitFor(activity::isFinishing);
        assertNull(bulletin("b1c0a003"));
        assertEquals(AirNotificationPdfActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDelete", false));
    }
}
