/*
 * Tests the heavy-pollution plan file screen and the upload screen under Robolectric, against the
 * backend that BulletinTestBase starts. The list waits until the activity has fetched both the
 * file list and the file password, because deleting and uploading both ask for that password. Rows
 * are found by file name rather than by a fixed index, so the tests hold whatever else the backend
 * lists. Uploads go through submit(), which picks a device file and presses submit, and then the
 * test answers the password prompt. Whatever an upload writes stays on the backend, and a later
 * list or download can read it back.
 */
package com.zalterio.airqualityly.air.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.air.AddPdfFileActivity;
import com.zalterio.airqualityly.activity.air.PollutionFileActivity;
import com.zalterio.airqualityly.model.PdfFileModel;
import com.zalterio.envds_jining_byly.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Heavy-pollution plan files: list, download and open, delete, upload with its name rule and overwrite question. */
public class PollutionFileTest extends BulletinTestBase {
    /**
     * A file the backend already serves; the ordering test expects it in the last row.
     */
    private static final String PLAN = "重污染天气应急预案.pdf";

    private static String password() {
        // Reads the expected password from the backend's own bulletin data rather than from a
        // constant, so changing the data does not break the tests.
        return backend.data.get("bulletin").get("filePassword").getAsString();
    }

    private static ListView list(PollutionFileActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.plan_list);
        // Reflection reads the activity's private password field. The wait ends only once the
        // adapter is set and that field matches the backend's value; before then a long click
        // would check against an unloaded password.
        waitFor(() -> list.getAdapter() != null && password().equals(ReflectionHelpers.getField(activity, "password")));
        return list;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((PdfFileModel) list.getItemAtPosition(i)).File_Name)) return i;
        }
        // Returns -1 when no row has the name; the delete test waits for this result to show that
        // the file is gone from the reloaded list.
        return -1;
    }

    @Test
    public void listsTheFilesNewestFirst() throws Exception {
        ListView list = list(Robolectric.buildActivity(PollutionFileActivity.class).setup().get());
        // With the newest file first, the plan file is expected in the final row rather than at
        // index 0.
        int last = list.getCount() - 1;
        assertEquals(last, position(list, PLAN));
        // Builds the row view straight from the adapter, without a layout pass, so its texts can
        // be read.
        android.view.View row = list.getAdapter().getView(last, null, list);
        assertEquals(PLAN, ((TextView) row.findViewById(R.id.pdf_item)).getText().toString());
        // Size and time texts are compared with fixed strings, so they must match the backend's
        // record for this file, shown in KB and as month, day, hour and minute.
        assertEquals("0.04KB", ((TextView) row.findViewById(R.id.file_lenth)).getText().toString());
        assertEquals("9月15日8时45分", ((TextView) row.findViewById(R.id.creat_time)).getText().toString());
    }

    @Test
    public void downloadsAndOpensAFile() throws Exception {
        PollutionFileActivity activity = Robolectric.buildActivity(PollutionFileActivity.class).setup().get();
        ListView list = list(activity);
        // A null view is enough here, because the click handler only needs the position.
        list.performItemClick(null, position(list, PLAN), 0);
        Intent view = opened(activity);
        assertEquals("application/pdf", view.getType());
        // The download is saved under a JNHJ folder with its name unchanged, and the viewer intent
        // points at that file.
        assertTrue(view.getData().getPath().endsWith("/JNHJ/" + PLAN));
        assertEquals("%PDF-1.4 重污染天气应急预案", text(view));
    }

    @Test
    public void deletesAFileOnlyWithThePassword() throws Exception {
        PollutionFileActivity activity = Robolectric.buildActivity(PollutionFileActivity.class).setup().get();
        ListView list = list(activity);
        String name = "20261102_103000000.pdf";
        // The listener is called directly with a null view; the long click opens the password
        // prompt for that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, name), 0);
        typePassword("wrong");
        // Idling the main looper lets the "password incorrect" toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());

        // The position is looked up again, since the first attempt must have left the file in
        // place.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, name), 0);
        typePassword(password());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The wait also needs a non-empty list, so it ends on the reloaded list rather than on a
        // moment when the adapter is unset or empty.
        waitFor(() -> list.getAdapter() != null && position(list, name) < 0 && list.getCount() > 0);
    }

    @Test
    public void downloadsAFileWhoseNameHasSeveralDots() throws Exception {
        // A name with more than one dot checks that download keeps the whole name rather than
        // cutting it at the first dot.
        AddPdfFileActivity add = submit("2026.11减排方案.pdf", "%PDF-1.4 2026.11减排方案");
        typePassword(password());
        // The upload screen finishes itself once the server accepts the file, so the list built
        // afterwards includes it.
        waitFor(add::isFinishing);
        PollutionFileActivity activity = Robolectric.buildActivity(PollutionFileActivity.class).setup().get();
        ListView list = list(activity);
        list.performItemClick(null, position(list, "2026.11减排方案.pdf"), 0);
        assertEquals("%PDF-1.4 2026.11减排方案", text(opened(activity)));
    }

    private AddPdfFileActivity submit(String name, String text) throws Exception {
        AddPdfFileActivity add = Robolectric.buildActivity(AddPdfFileActivity.class,
                new Intent().putExtra("password", password())).setup().get();
        pick(add, deviceFile(name, text));
        // The name label must show the picked file's own name, with any dots or signs unchanged.
        assertEquals(name, ((TextView) add.findViewById(R.id.submit_file_name)).getText().toString());
        add.findViewById(R.id.submit_button).performClick();
        return add;
    }

    @Test
    public void uploadsANewFile() throws Exception {
        AddPdfFileActivity add = submit("减排方案.pdf", "%PDF-1.4 减排方案");
        typePassword(password());
        waitFor(add::isFinishing);
        // "提交成功" is the submit-success toast; served() then reads back the bytes the backend
        // stored.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("%PDF-1.4 减排方案", served("减排方案.pdf"));
    }

    @Test
    public void refusesAFileNameThatStartsWithASign() throws Exception {
        submit("_草稿.pdf", "%PDF-1.4 草稿");
        // The name rule is checked before any password prompt: a leading underscore gives this
        // toast, and no alert dialog appears.
        assertEquals("文件名必须以字母、数字、汉字开头，请修改文件名。。。", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void asksBeforeOverwritingAnExistingFile() throws Exception {
        // The test expects this file name to exist on the server already, so the upload asks
        // before overwriting it.
        AddPdfFileActivity add = submit("应急减排清单.xls", "企业,措施\n电厂,限产\n");
        typePassword(password());
        // Waits for the dialog that has a positive button, which is the overwrite question that
        // follows the password prompt.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("友情提示：", ((TextView) question.findViewById(R.id.title)).getText().toString());
        // The screen stays open while the question is unanswered; only the positive answer
        // continues the upload.
        assertFalse(add.isFinishing());
        question.findViewById(R.id.positiveButton).performClick();
        waitFor(add::isFinishing);
        // The server now serves the new content under the existing name.
        assertEquals("企业,措施\n电厂,限产\n", served("应急减排清单.xls"));
    }
}
