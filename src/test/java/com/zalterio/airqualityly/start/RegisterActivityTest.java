/*
 * Opens RegisterActivity with the extras LoginActivity sends and presses its continue button. The
 * test then checks that the key is displayed, that the backend's reply appears as a toast and that
 * the backend recorded the key. Finally, the settings button must open SystemSetActivity and the
 * exit button must finish the activity.
 */
package com.zalterio.airqualityly.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.RegisterActivity;
import com.zalterio.airqualityly.activity.SystemSetActivity;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends BackendTestBase {

    /** Opens the registration screen as the launcher does and presses 继续. */
    static RegisterActivity pressContinue(String key) {
        // state 0 is the value LoginActivityTest expects after a successful request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("imei", key).putExtra("state", 0);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Clearing toasts before the click means the latest toast can only come from this click's
        // request.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_goon).performClick();
        return activity;
    }

    @Test
    public void continueSendsTheKeyAgainAndShowsTheReply() throws Exception {
        RegisterActivity activity = pressContinue("K-register");
        assertEquals("K-register", ((TextView) activity.findViewById(R.id.txt_imei)).getText().toString());
        // Waits for the exact reply text as a toast, not just any toast.
        waitFor(() -> "手机序列号已经注册，请联系管理员审核。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.data.get("start").getAsJsonObject("phones").has("K-register"));

        activity.findViewById(R.id.sys_set).performClick();
        assertEquals(SystemSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_exit).performClick();
        // The check runs right after the click, without idling, so the exit button must finish the
        // activity within its click handler.
        assertTrue(activity.isFinishing());
    }
}
