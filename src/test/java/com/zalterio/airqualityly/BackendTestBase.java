package com.zalterio.airqualityly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.MapApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Starts the backend stand-in on a free loopback port and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 asks for a free port. It is static, so all tests in a class share one backend,
        // and data changed by one test stays changed for the next.
        backend = new Backend(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the settings exist before any activity reads them. Both
        // keys point at the same URL.
        context.getSharedPreferences(Constant.SYSTEM_SET, Context.MODE_PRIVATE).edit()
                .putString("http", backend.url()).putString("server", backend.url()).commit();
        // what MapApplication does with the setting when the app starts
        MapApplication.setServer(backend.url());
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s. Each round runs 20 ms of main-looper time and also sleeps 20 ms, so
        // worker threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Closes the screen once its fragment has asked, then lets the answer reach the closed fragment. */
    protected static void closeBeforeTheAnswer(ActivityController<?> screen, Object fragment, String parsedField)
            throws Exception {
        // Destroys first, then waits until the fragment's parsed field is set, which shows the
        // answer arrived. The short sleep and idle deliver anything posted to the main thread
        // afterwards.
        screen.pause().stop().destroy();
        waitFor(() -> ReflectionHelpers.getField(fragment, parsedField) != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
