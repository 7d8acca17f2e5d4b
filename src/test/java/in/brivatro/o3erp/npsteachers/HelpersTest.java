/*
 * Exercises four helpers directly rather than through a screen: the local student table in
 * DatabaseOperations, the first-launch flag in PrefManager, and the two ShowMessage outputs, a
 * dialog and a custom toast. Each test builds its own helper on the application context from
 * AppTestCase, acts on it, and reads the result back through what the app itself would see: a
 * Cursor, a second PrefManager, or Robolectric's record of the latest dialog or toast.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3erp.npsteachers.Database.DatabaseOperations;
import in.brivatro.o3erp.npsteachers.Database.TableData.TableInfo;
import in.brivatro.o3erp.npsteachers.ShowMessage.ShowMessage;

/** The caller-level helpers no screen calls yet. */
public class HelpersTest extends AppTestCase {

    @Test
    public void localStudentTableKeepsWhatIsPutAndTruncates() {
        // The helper takes itself as the first argument on every call below; the same instance
        // both writes and reads, and it is closed at the end of the test.
        DatabaseOperations dop = new DatabaseOperations(app);
        // The two rows differ in every field, including the boolean, so a column written into the
        // wrong place would show up in the joined string.
        dop.putStudentData(dop, "Aarav Gupta", "VII - A", "~/AdmImg/1001.jpg", 1001, 21, 7, "2026-27", true);
        dop.putStudentData(dop, "Rohan Das", "VII - B", "~/AdmImg/1005.jpg", 1005, 22, 7, "2026-27", false);
        // Try-with-resources closes this cursor before the truncation; the later check opens a new
        // one.
        try (Cursor c = dop.getStudentData(dop)) {
            assertEquals(2, c.getCount());
            // Rows are matched by name, not by position, because the query's order is not
            // asserted; with a count of two, both flags ending true proves each row was seen once.
            boolean aarav = false, rohan = false;
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndexOrThrow(TableInfo.Student_Name));
                // Columns are looked up by name through getColumnIndexOrThrow, so a missing column
                // fails here; the field order in the string follows this expression, not the
                // table, which is why the session comes before the section and class ids.
                String row = name + "|" + c.getString(c.getColumnIndexOrThrow(TableInfo.Student_Class))
                        + "|" + c.getString(c.getColumnIndexOrThrow(TableInfo.Student_Image))
                        + "|" + c.getInt(c.getColumnIndexOrThrow(TableInfo.Student_ADMID))
                        + "|" + c.getString(c.getColumnIndexOrThrow(TableInfo.SessionId))
                        + "|" + c.getInt(c.getColumnIndexOrThrow(TableInfo.Student_SectionID))
                        + "|" + c.getInt(c.getColumnIndexOrThrow(TableInfo.Student_ClassID))
                        + "|" + c.getInt(c.getColumnIndexOrThrow(TableInfo.IsTransport));
                if (name.equals("Aarav Gupta")) {
                    // The boolean true comes back as the integer 1, and false as 0 in the other
                    // row.
                    assertEquals("Aarav Gupta|VII - A|~/AdmImg/1001.jpg|1001|2026-27|21|7|1", row);
                    aarav = true;
                } else {
                    assertEquals("Rohan Das|VII - B|~/AdmImg/1005.jpg|1005|2026-27|22|7|0", row);
                    rohan = true;
                }
            }
            assertTrue(aarav && rohan);
        }
        // After TruncateTable, a fresh query must count zero rows.
        dop.TruncateTable(dop);
        try (Cursor c = dop.getStudentData(dop)) {
            assertEquals(0, c.getCount());
        }
        dop.close();
    }

    @Test
    public void firstLaunchFlagHoldsUntilClearedAndPersists() {
        PrefManager prefs = new PrefManager(app);
        // A fresh install starts with the flag true; once it is set to false, a second PrefManager
        // on the same context also reads false, so the value lives in shared storage, not in the
        // instance.
        assertTrue(prefs.isFirstTimeLaunch());
        prefs.setFirstTimeLaunch(false);
        assertFalse(prefs.isFirstTimeLaunch());
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
    }

    @Test
    public void messageDialogShowsTitleAndDescriptionAndOkDismisses() {
        // A plain AppCompatActivity hosts the dialog, so no app screen's own behaviour runs
        // alongside it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ShowMessage().show_Dialog_Message(host, "No data", "No homework found for today");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No data", ((TextView) dialog.findViewById(R.id.title_data)).getText().toString());
        assertEquals("No homework found for today", ((TextView) dialog.findViewById(R.id.description_data)).getText().toString());
        // The OK button only dismisses: after idling, the dialog is closed and no activity has
        // been started.
        dialog.findViewById(R.id.cancel_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void customToastShowsTheText() {
        // The text is read from the inflated custom view (text_data), not from a plain toast
        // message; the long duration and the vertical-centre gravity are checked as well.
        new ShowMessage().showToat(app, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.text_data)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER_VERTICAL, toast.getGravity());
    }
}
