package com.zalterio.airqualityly.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.LoginActivity;
import com.zalterio.airqualityly.util.GetLoactionService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): not a test, run alone with `mvn test -Dtest=StartRun`. It starts the backend
 * stand-in and points the app's settings at it (BackendTestBase), opens the launcher (or the
 * activity that -Dstart.activity names), lets its requests answer, follows the screen it opens,
 * and for each screen prints the texts it shows and saves target/start-&lt;Activity&gt;.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends BackendTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device: its id, and the location service bound as the system would bind it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(System.getProperty("start.imei", "861234567890123"));
        // Robolectric binds no service by itself, so without this the app's bindService for the
        // location service gets no binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GetLoactionService.class),
                Robolectric.buildService(GetLoactionService.class).create().get().onBind(null));
        // The property must name an Activity class on the test classpath, or the cast and lookup
        // fail before anything is shown.
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(
                System.getProperty("start.activity", LoginActivity.class.getName()));
        Activity activity = show(Robolectric.buildActivity(first).setup().get());
        // Only one step is followed: the screen the first one opens, not any screen that one opens
        // in turn.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the first screen opened nothing; an implicit intent has no component and is
        // not followed.
        if (next != null && next.getComponent() != null) {
            show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    next.getComponent().getClassName()), next).setup().get());
        }
    }

    /** Lets the screen's requests answer (3 s at most), then prints and saves what it shows. */
    private static Activity show(Activity activity) throws Exception {
        // At most 3000 ms; the loop ends early once the activity finishes.
        long end = System.currentTimeMillis() + 3000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // idle runs the work posted to the main looper, and the sleep gives background request
            // threads time to reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The shown list keeps dialogs that have since been dismissed, so only those still showing
        // are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        // Toasts are not reset between screens, so this may repeat a toast from the first screen.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-" + name + ".png");
        return activity;
    }

    private static void print(View view) {
        // isShown is false when the view or any parent is hidden, so a hidden group's texts are
        // skipped too.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so a leaf view runs no iteration.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
