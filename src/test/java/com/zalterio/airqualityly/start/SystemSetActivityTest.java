/*
 * Tests the settings screen against the backend. Each test opens SystemSetActivity with the
 * location service binding in place, drives its views, and then checks one of several results:
 * what lands in MapApplication.systemSet, the city preferences, the cache file, dialogs, toasts,
 * or the data the backend records. The address tests save a URL under "http" and then run a
 * registration through RegisterActivityTest.pressContinue, so they show which server that later
 * request reaches. The password tests depend on the activity's private "password" field, which its
 * startup request fills, so typePassword is only called once that value has arrived or its request
 * has failed.
 */
package com.zalterio.airqualityly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.ReleaseKuaixunActivity;
import com.zalterio.airqualityly.activity.SystemSetActivity;
import com.zalterio.airqualityly.util.GetLoactionService;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

public class SystemSetActivityTest extends BackendTestBase {
    /**
     * Rebuilt by open before every test; withoutTheServedPasswordAnEmptyOneIsRefused replaces it
     * with a second instance.
     */
    private SystemSetActivity activity;

    /** Robolectric binds no service by itself: the settings screen binds the location service. */
    @Before
    public void open() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GetLoactionService.class),
                Robolectric.buildService(GetLoactionService.class).create().get().onBind(null));
        // setup() runs create, start and resume, so the service binding and the screen's startup
        // requests have already been issued when a test body begins.
        activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
    }

    /**
     * Types the address, presses set, and requires both that the screen finishes and that exactly
     * the typed text is stored under "http"; an empty string must be stored as empty, which
     * emptyAddressMakesTheNextRequestFail relies on.
     */
    private void leaveWithAddress(String address) {
        ((EditText) activity.findViewById(R.id.address)).setText(address);
        activity.findViewById(R.id.set).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(address, MapApplication.systemSet.getString("http", null));
    }

    @Test
    public void addressIsSavedAndUsedByTheNextRequest() throws Exception {
        // A second backend, stopped in finally so it is shut down even when an assertion fails.
        Backend other = new Backend(0);
        try {
            leaveWithAddress(other.url());
            RegisterActivityTest.pressContinue("K-other");
            // The phone id must reach the second backend and not the shared one, so the saved
            // address has to be read when the request is made, not fixed when the app starts.
            waitFor(() -> other.data.get("start").getAsJsonObject("phones").has("K-other"));
            assertFalse(backend.data.get("start").getAsJsonObject("phones").has("K-other"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void emptyAddressMakesTheNextRequestFail() throws Exception {
        // An empty address is still accepted and saved; only the registration that follows shows
        // the failure, as the toast text checked below.
        leaveWithAddress("");
        RegisterActivityTest.pressContinue("K-empty");
        waitFor(() -> "手机序列号注册失败，请重试。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchCityCacheAndLocateButtons() throws Exception {
        ((LinearLayout) activity.findViewById(R.id.anim_view)).getChildAt(0).performClick();
        // Clicking the first child of anim_view must leave the string "false" under "update".
        assertEquals("false", MapApplication.systemSet.getString("update", null));

        activity.findViewById(R.id.btn_change).performClick();
        // Item 1 of the city dialog; the stored name and code are compared with index 1 of
        // city_list and city_list_value, so those two arrays must stay in the same order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SharedPreferences city = activity.getSharedPreferences("SET_CITY", 0);
        assertEquals(activity.getResources().getStringArray(R.array.city_list)[1], city.getString("cityname", null));
        assertEquals(activity.getResources().getStringArray(R.array.city_list_value)[1], city.getString("citycode", null));
        assertEquals(city.getString("cityname", null), ((TextView) activity.findViewById(R.id.txt_city)).getText().toString());

        // The cache file is put in the external cache directory when there is one, otherwise in
        // the internal one, and clear must remove it from whichever was used.
        File cached = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "aircitiescache");
        new FileOutputStream(cached).close();
        activity.findViewById(R.id.clear).performClick();
        assertFalse(cached.exists());
        assertEquals("0.0KB", ((TextView) activity.findViewById(R.id.cachesize)).getText().toString());

        // Idling runs work posted to the main looper, so the locate button's visibility is checked
        // only after it has been applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_locate).getVisibility());
        activity.findViewById(R.id.btn_locate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the release dialog, enters the password and confirms it, then idles so that any posted
     * toast or activity start has happened before the caller checks.
     */
    private void typePassword(String password) {
        activity.findViewById(R.id.release).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheServedPasswordAnEmptyOneIsRefused() throws Exception {
        // The setting is written before a second activity is built, because the new screen makes
        // its password request at startup.
        MapApplication.systemSet.edit().putString("server", "http://127.0.0.1:1/").commit();
        activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        Thread.sleep(300); // the refused password request answers null
        shadowOf(Looper.getMainLooper()).idle();
        typePassword("");
        // With no password served, even an empty entry is rejected, and no activity may start.
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void newsNeedsTheServedPasswordAndIsStored() throws Exception {
        String password = backend.data.get("start").get("AirNotificationPassword").getAsString();
        // Typing before this field matches the backend's password would race the startup request.
        waitFor(() -> password.equals(ReflectionHelpers.getField(activity, "password")));
        typePassword("wrong");
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        typePassword(password);
        // The intent the settings screen started is reused to build ReleaseKuaixunActivity, so
        // whatever extras it carries reach the release screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ReleaseKuaixunActivity release = Robolectric.buildActivity(ReleaseKuaixunActivity.class, started).setup().get();
        ((EditText) release.findViewById(R.id.infor_release)).setText("今日空气质量良好");
        release.findViewById(R.id.btn_release).performClick();
        waitFor(release::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonArray news = backend.data.get("start").getAsJsonArray("news");
        // The backend appends each submitted item, so the last element of "news" is the one just
        // sent.
        assertEquals("今日空气质量良好", news.get(news.size() - 1).getAsJsonObject().get("text").getAsString());

        // The result is delivered with RESULT_CANCELED, yet the text from the release screen's
        // result intent must still appear in kuaixun.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(release).getResultIntent());
        assertEquals("今日空气质量良好", ((TextView) activity.findViewById(R.id.kuaixun)).getText().toString());
    }
}
