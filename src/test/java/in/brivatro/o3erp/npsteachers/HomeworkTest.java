/*
 * Drives homework assignment end to end against the database reached through rows and execute. The
 * AssignHomework fragment lists today's periods in a grid. Tapping a period opens either the entry
 * dialog or, when that class, section and subject already have homework today, an alert. The entry
 * dialog's button stores class, section and subject ids in the TodayHomeworkDetails1 preferences
 * and starts UploadActivity. The gallery and camera activities read the same preferences, so each
 * upload test first writes them with homeworkFor. Saved rows are checked through the TODAYS query
 * and uploaded files through the web root of SchoolWebStandIn; on a Sunday there are no periods,
 * and the tests take separate branches.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import in.brivatro.o3erp.npsteachers.Activity.CameraImageUploadActivity;
import in.brivatro.o3erp.npsteachers.Activity.GalleryImageUploadActivity;
import in.brivatro.o3erp.npsteachers.Activity.Homework_List_Activity;
import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.UploadActivity;
import in.brivatro.o3erp.npsteachers.Fragments.AssignHomework;
import in.brivatro.o3erp.npsteachers.config.Config;
import stubs.SchoolWebStandIn;

/** Assign homework (text, gallery, camera), the already-assigned check, list and delete. */
public class HomeworkTest extends AppTestCase {

    /**
     * The column order fixes the indexes the tests read: 0 ClassID, 1 SectionID, 2 SubMapID, 3
     * EmpID, 4 Description, 5 HWImage, 6 SesID, 7 OrgID.
     */
    private static final String TODAYS = "SELECT ClassID, SectionID, SubMapID, EmpID, Description, HWImage, SesID, OrgID "
            + "FROM HomeWorks WHERE HWDate = CURRENT_DATE";

    @Test
    public void assignTextHomeworkForATodaysPeriodThenListAndDeleteIt() throws Exception {
        MainActivity main = signedInMain();
        AssignHomework screen = openAssignHomework(main);
        GridView grid = (GridView) main.findViewById(R.id.list_select_class);
        String text = "Exercise 2.1, all questions";
        Intent upload;
        // On Sunday the grid stays empty and the screen shows the day name, so the preferences the
        // dialog would have written are set directly and UploadActivity is started by hand with
        // the same description.
        if (isSunday()) {
            waitForExactText(main, "Sun");
            assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
            // What the entry dialog's button leaves for the first period on a weekday.
            homeworkFor("7", "21", "1");
            upload = new Intent(app, UploadActivity.class).putExtra("Description", text);
        } else {
            // Which three periods appear depends on whether DAY_OF_WEEK is even or odd; Calendar
            // numbers Sunday 1 through Saturday 7, so Monday (2) gets the first list and Tuesday
            // (3) the second.
            int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            assertEquals(dow % 2 == 0
                    ? Arrays.asList("VII - A / Mathematics", "VII - B / Mathematics", "VII - A / Science")
                    : Arrays.asList("VII - A / Mathematics", "VII - B / Science", "VII - B / Mathematics"),
                    periods(grid));
            tapPeriod(grid, 0);
            Dialog entry = waitForEntryDialog();
            ((EditText) entry.findViewById(R.id.Et_Text)).setText("  " + text + " ");
            // The text was entered with surrounding spaces, and the Description extra checked
            // below equals the trimmed text, so the dialog trims before passing it on.
            entry.findViewById(R.id.btn_dialog).performClick();
            assertFalse(entry.isShowing());
            // Tapping position 0 (VII - A / Mathematics) yields class 7, section 21 and subject 1,
            // the same ids the Sunday branch writes.
            SharedPreferences chosen = app.getSharedPreferences("TodayHomeworkDetails1", Context.MODE_PRIVATE);
            assertEquals(Arrays.asList("7", "21", "1"), Arrays.asList(chosen.getString("classId", null),
                    chosen.getString("sectionId", null), chosen.getString("SubjectId", null)));
            upload = nextStarted();
            assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
            assertEquals(text, upload.getStringExtra("Description"));
        }

        // UploadActivity saves on its own once set up and finishes when it is done; the wait polls
        // isFinishing, and then the toast and today's single row are checked.
        final UploadActivity saving = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saving.isFinishing();
            }
        });
        assertEquals("Homework assigned successfully", ShadowToast.getTextOfLatestToast());
        List<String[]> today = rows(TODAYS);
        assertEquals(1, today.size());
        // The image column is the empty string for text-only homework, and the last column, OrgID,
        // is 1.
        assertArrayEquals(new String[]{"7", "21", "1", EMP_ID, text, "", session(), "1"}, today.get(0));

        // The list of today's homework (the FAB), then delete it there.
        screen.getView().findViewById(R.id.fab).performClick();
        // The FAB on the fragment's view starts Homework_List_Activity, which is then built from
        // that same intent.
        Intent listIntent = nextStarted();
        assertEquals(Homework_List_Activity.class.getName(), listIntent.getComponent().getClassName());
        final Homework_List_Activity list = Robolectric.buildActivity(Homework_List_Activity.class, listIntent).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter() != null;
            }
        });
        assertEquals(1, listView.getAdapter().getCount());
        // The row is inflated straight from the adapter, so its fields can be read before the
        // ListView lays out children; the title, date and description views hold the class, the
        // subject and the text.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("VII - A", text(row, R.id.textView_NoticeListItem_Title));
        assertEquals("Mathematics", text(row, R.id.textView_NoticeListItem_Date));
        assertEquals(text, text(row, R.id.textView_NoticeListItem_Description));

        // performItemClick needs a real child view, so the test first waits until the list has
        // laid out its one row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getChildCount() == 1;
            }
        });
        listView.performItemClick(listView.getChildAt(0), 0, listView.getAdapter().getItemId(0));
        idle();
        // The confirmation is a support-library AlertDialog, not the framework one that
        // ShadowAlertDialog tracks, so it is taken from ShadowDialog and cast.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete completes asynchronously; the wait ends when today's row is gone and the list
        // activity is finishing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rows(TODAYS).isEmpty() && list.isFinishing();
            }
        });
        // Because the TODAYS query is now empty, the one row still left in the table is not dated
        // today and must survive the delete.
        assertEquals("yesterday's homework stays", 1, rows("SELECT HWID FROM HomeWorks").size());
        // JDBC's executeQuery on a statement that returns no rows can run it and still throw this
        // message, so the row's disappearance alone does not prove the success path; the log is
        // scanned for the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the delete took the error path", item.msg.contains("must return a result set"));
        }
        // After deleting, the list activity starts itself again: the next started intent targets
        // Homework_List_Activity.
        assertEquals(Homework_List_Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPeriodWithTodaysHomeworkShowsHomeworkAssignedInsteadOfTheDialog() throws Exception {
        // Inserts homework dated today for class 7, section 21 and subject 1, taking the session
        // id from whichever academic session contains today, so the already-assigned check finds
        // it.
        execute("INSERT INTO HomeWorks (ClassID, SectionID, SubMapID, EmpID, HWDate, Description, HWImage, SesID, OrgID, EntryBy) "
                + "SELECT 7, 21, 1, 12, CURRENT_DATE, 'Read chapter 1', '', SesID, 1, '12' FROM AcademicSession "
                + "WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd");
        MainActivity main = signedInMain();
        openAssignHomework(main);
        GridView grid = (GridView) main.findViewById(R.id.list_select_class);
        if (isSunday()) {
            waitForExactText(main, "Sun");
            assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
            return;
        }
        List<String> periods = periods(grid);
        // Periods are looked up by label because their order changes with the weekday.
        tapPeriod(grid, periods.indexOf("VII - A / Mathematics"));
        // The already-assigned alert is a framework AlertDialog carrying the plain message and no
        // Et_Text field, which tells it apart from the entry dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing()
                        && "Homework Assigned".equals(String.valueOf(shadowOf(alert).getMessage()));
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.findViewById(R.id.Et_Text) == null);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        // The same subject in the other section has none today: the entry dialog opens.
        tapPeriod(grid, periods.indexOf("VII - B / Mathematics"));
        // Only class, section and subject together count as already assigned: section B with the
        // same subject opens the entry dialog.
        waitForEntryDialog();
    }

    @Test
    public void theScreenClosesItsConnectionsAndLeavingItIsNoCrash() throws Exception {
        MainActivity main = signedInMain();
        settle();
        GridView grid = (GridView) openAssignHomework(main).getView().findViewById(R.id.list_select_class);
        if (!isSunday()) {
            tapPeriod(grid, periods(grid).indexOf("VII - B / Mathematics"));
            waitForEntryDialog().dismiss();
        }
        // Checked after both the timetable load and the already-assigned check have run, with the
        // entry dialog dismissed.
        assertConnectionsClosed();
        // Renaming the timetable table makes the next load fail; the fragment is then reopened
        // during an activity recreation, so a failing load that ends after its screen is gone must
        // not crash.
        execute("ALTER TABLE EmpTimeTable RENAME TO EmpTimeTable_gone");
        pickInDrawer(main, "Dashboard");
        settle();
        recreateWhileLoading(main, () -> openAssignHomework(main));  // turned while the timetable loads
    }

    @Test
    public void galleryPictureIsUploadedAndNamedInTheRow() throws Exception {
        signedInMain();
        homeworkFor("7", "22", "2");
        GalleryImageUploadActivity gallery = Robolectric.buildActivity(GalleryImageUploadActivity.class,
                new Intent(app, GalleryImageUploadActivity.class).putExtra("Description", "")).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        // GalleryImageUploadActivity asks for a picture as soon as it is set up: ACTION_PICK on
        // the external images URI.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri picture = Uri.parse("content://media/external/images/media/42");
        byte[] bytes = "a picture of the blackboard".getBytes(StandardCharsets.UTF_8);
        // The content resolver's shadow serves these bytes for the picked URI, so the uploaded
        // file can be compared byte for byte.
        shadowOf(gallery.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Section 22 and subject 2 come from the preferences written above; the session column
        // must match the Current_Session preference.
        String[] row = waitForTodaysRow();
        assertEquals(Arrays.asList("7", "22", "2", EMP_ID, session()),
                Arrays.asList(row[0], row[1], row[2], row[3], row[6]));
        // The stored name is a site-relative path, HW_ followed by digits; dropping the leading
        // two characters (~/) resolves it under the web root to the uploaded file.
        assertTrue(row[5], row[5].matches("~/HomeWorkImages/HW_\\d+\\.jpg"));
        File received = SchoolWebStandIn.www().resolve(row[5].substring(2)).toFile();
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));

        // No picture chosen: nothing is uploaded or saved.
        GalleryImageUploadActivity cancelled = Robolectric.buildActivity(GalleryImageUploadActivity.class,
                new Intent(app, GalleryImageUploadActivity.class).putExtra("Description", "")).setup().get();
        pick = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled pick with no data finishes the activity, and the count stays at the one row
        // from the first upload.
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(1, rows(TODAYS).size());
    }

    @Test
    public void cameraPhotoIsKeptUploadedAndNamedInTheRow() throws Exception {
        signedInMain();
        homeworkFor("7", "21", "2");
        CameraImageUploadActivity camera = Robolectric.buildActivity(CameraImageUploadActivity.class,
                new Intent(app, CameraImageUploadActivity.class)).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A 16 by 12 bitmap in the data extra is the shape of a camera's thumbnail result.
        Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        String[] row = waitForTodaysRow();
        assertEquals(Arrays.asList("7", "21", "2", EMP_ID, session()),
                Arrays.asList(row[0], row[1], row[2], row[3], row[6]));
        // Camera files are named IMG_ followed by digits, unlike the gallery's HW_ prefix.
        assertTrue(row[5], row[5].matches("~/HomeWorkImages/IMG_\\d+\\.jpg"));
        String name = row[5].substring("~/HomeWorkImages/".length());
        // The photo is first kept under the app's external Pictures directory, in the folder named
        // by Config.IMAGE_DIRECTORY_NAME; the uploaded copy must hold the same bytes as that kept
        // file.
        File kept = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Config.IMAGE_DIRECTORY_NAME), name);
        assertTrue(kept + " kept", kept.isFile() && kept.length() > 0);
        File received = SchoolWebStandIn.www().resolve("HomeWorkImages").resolve(name).toFile();
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(received.toPath()));
    }

    @Test
    public void noTextAndNoPictureIsRefused() throws Exception {
        signedInMain();
        homeworkFor("7", "21", "1");
        // With an empty description and no picture, the activity refuses during setup: it shows
        // the toast, finishes, and writes no row.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent(app, UploadActivity.class).putExtra("Description", "")).setup().get();
        assertEquals("Please enter the homework or choose a picture", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        // refused before any task starts
        assertTrue(rows(TODAYS).isEmpty());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private AssignHomework openAssignHomework(MainActivity main) {
        // The dashboard's homework tile puts AssignHomework into MainActivity.
        main.findViewById(R.id.imageView_homework).performClick();
        idle();
        assertTrue(fragmentIn(main) instanceof AssignHomework);
        return (AssignHomework) fragmentIn(main);
    }

    /** The grid's periods, "class / subject", once today's timetable has loaded. */
    private static List<String> periods(final GridView grid) {
        // The wait needs a non-empty adapter, so this helper cannot be used on Sunday's empty
        // grid; each cell is inflated from the adapter, with name holding the class and timestamp
        // the subject.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        List<String> periods = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            periods.add(text(cell, R.id.name) + " / " + text(cell, R.id.timestamp));
        }
        return periods;
    }

    private static void tapPeriod(GridView grid, int position) {
        assertTrue(position >= 0);
        // Child views are indexed from the first visible position, so a period scrolled off screen
        // gives null and fails the assertion instead of tapping the wrong cell.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("period " + position + " on screen", cell);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        idle();
    }

    /** The entry dialog (dialog_item), once the already-assigned check has let it show. */
    private static Dialog waitForEntryDialog() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Et_Text tells the entry dialog apart from a progress dialog or the
                // already-assigned alert, either of which may be the latest dialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.Et_Text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** What AssignHomework leaves for the dialog's buttons. */
    private void homeworkFor(String classId, String sectionId, String subjectId) {
        // commit rather than apply, so the values are written before the activity started next
        // reads them.
        app.getSharedPreferences("TodayHomeworkDetails1", Context.MODE_PRIVATE).edit()
                .putString("classId", classId).putString("sectionId", sectionId)
                .putString("SubjectId", subjectId).commit();
    }

    private String session() {
        // The session the app saved under Current_Session, which saved rows must carry in their
        // SesID column.
        String session = app.getSharedPreferences("Current_Session", 0).getString("current_Session", null);
        assertNotNull(session);
        return session;
    }

    private static String[] waitForTodaysRow() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !rows(TODAYS).isEmpty();
            }
        });
        List<String[]> today = rows(TODAYS);
        // Exactly one row for today, so a second upload in the same test would fail here.
        assertEquals(1, today.size());
        return today.get(0);
    }

    private static void waitForExactText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Used on Sunday, when the screen shows the day name in place of periods.
                return showsExactly(activity.getWindow().getDecorView(), text);
            }
        });
    }

}
