/*
 * Tests MainActivity's version check against the backend's "version" data. With the default
 * settings, an offer dialog appears at startup, and its confirm button downloads the package and
 * starts an ACTION_VIEW install intent that points at the file. With "update" set to "false" and
 * "1" served as StrVersionCode, pressing the update button only shows a toast. The second test
 * edits shared backend data and puts "2" back in finally, so later tests see the same version.
 */
package com.zalterio.airqualityly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.MainActivity;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends BackendTestBase {

    @Test
    public void startCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The first child of dialogcon carries the version text of the offer.
        assertTrue(((TextView) ((android.view.ViewGroup) offer.findViewById(R.id.dialogcon)).getChildAt(0))
                .getText().toString().contains("版本名称：1.1"));

        // Only the parent of APK_DOWNLOAD_PATH is created here; the apk itself is expected inside
        // APK_DOWNLOAD_PATH.
        new File(UtilTool.APK_DOWNLOAD_PATH).getParentFile().mkdirs();
        offer.findViewById(R.id.positiveButton).performClick();
        // After confirming, the latest dialog is the one holding numberbar1, not the offer.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.numberbar1));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(UtilTool.APK_DOWNLOAD_PATH, "G3EnvironmentalQualityAndroid1.1.apk");
        assertEquals("file://" + apk, install.getData().toString());
        // The file must be exactly 204800 bytes, so a partly written download fails the test.
        assertEquals(204800, apk.length());
    }

    @Test
    public void updateButtonSaysLatestWhenNothingNewIsServed() throws Exception {
        // With "update" at "false", MainActivity must open no dialog at all, so only the button's
        // check is exercised.
        MapApplication.systemSet.edit().putString("update", "false").commit();
        JsonObject version = backend.data.get("start").getAsJsonObject("version");
        version.addProperty("StrVersionCode", "1");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.update).performClick();
            waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
            // Neither an offer nor a download dialog may appear when nothing newer is served.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            version.addProperty("StrVersionCode", "2");
        }
    }
}
