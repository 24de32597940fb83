/*
 * A Robolectric test of the file chooser. It opens at the external storage root, enters a folder,
 * goes back up, enters again and picks a file, then checks the returned path and size. A second
 * chooser opened at the root is closed by the back-folder button.
 */
package com.zalterio.airqualityly.air.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.air.FileChooserActivity;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The file chooser: into a folder, back up, pick a file; back at the top closes it. */
public class FileChooserActivityTest extends BulletinTestBase {
    @Test
    public void browsesFoldersAndReturnsThePickedFileWithItsSize() throws Exception {
        File file = deviceFile("docs/plan.pdf", "");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 262144 bytes is 0.25 of 1048576, so the size extra is expected in megabytes.
            raf.setLength(262144);
        }
        File root = Environment.getExternalStorageDirectory();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        TextView path = (TextView) chooser.findViewById(R.id.tvPath);
        choose(chooser, file.getParentFile());
        // tvPath shows the absolute path of the folder currently being browsed.
        assertEquals(file.getParent(), path.getText().toString());
        chooser.findViewById(R.id.imgBackFolder).performClick();
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        choose(chooser, file.getParentFile());
        choose(chooser, file);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("file_chooser"));
        assertEquals(0.25, shadowOf(chooser).getResultIntent().getDoubleExtra("size", 0), 0);

        FileChooserActivity top = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        top.findViewById(R.id.imgBackFolder).performClick();
        // At the root, the back-folder button has no parent folder to go to, so it finishes the
        // chooser.
        assertTrue(top.isFinishing());
    }
}
