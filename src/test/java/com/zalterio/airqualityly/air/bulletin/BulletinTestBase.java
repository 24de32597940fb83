/*
 * Shared helpers for tests that move files between emulated device storage and the test backend.
 * Before each test, external storage is marked as mounted. deviceFile writes UTF-8 text under the
 * storage root. pick presses the owning screen's add_button, picks in the resulting file chooser
 * with choose, and feeds the chooser's result back. typePassword answers the latest password
 * dialog. served fetches an uploaded file over HTTP, and opened and text read back what a viewer
 * was asked to open.
 */
package com.zalterio.airqualityly.air.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.air.FileChooserActivity;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers of the bulletin and file tests: files on the device, the chooser, the password prompt, served and opened files. */
public abstract class BulletinTestBase extends BackendTestBase {
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static File deviceFile(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing parent folders, so paths such as docs/plan.pdf work. An existing
        // file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Clicks the grid cell that shows the file. */
    static void choose(FileChooserActivity chooser, File file) {
        GridView grid = (GridView) chooser.findViewById(R.id.gvFileChooser);
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are compared with File.equals, so the file passed in must have the same
            // path as the one the chooser lists.
            if (file.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test instead of silently doing nothing when the file is not listed.
        fail("not shown: " + file);
    }

    /** Presses add_button, picks the file in the chooser it starts and hands the choice back. */
    static void pick(Activity activity, File file) {
        activity.findViewById(R.id.add_button).performClick();
        // Asserts that the click started the chooser, then runs that same intent in a real chooser
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), started.getComponent().getClassName());
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started).setup().get();
        choose(chooser, file);
        // Hands the chooser's result code and data back to the waiting screen, as the system would
        // deliver them.
        shadowOf(activity).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    static void typePassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text the stand-in serves for an uploaded file. */
    static String served(String name) throws Exception {
        // URLEncoder turns spaces into "+", but a path needs "%20", hence the replace. The encoded
        // name is appended after backend.url() and "upload/".
        try (InputStream in = new URL(backend.url() + "upload/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")).openStream()) {
            // The \\A delimiter makes next() return the whole stream at once. An empty body makes
            // next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Waits for the downloaded file to be opened; returns the viewer intent. */
    static Intent opened(Activity activity) throws Exception {
        // Peeking does not consume the intent, so it is still there for getNextStartedActivity
        // below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    static String text(Intent view) throws Exception {
        return new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
    }
}
