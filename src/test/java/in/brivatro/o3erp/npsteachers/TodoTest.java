package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.TodoTaskActivity;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.TodoTaskArrayListAdapter;
import stubs.SchoolWebStandIn;

/** The to-do task list and updating the percentage done. */
public class TodoTest extends AppTestCase {

    /**
     * The tests rely on seeded percentages of 30, 0 and 80 for these texts, stored under TDTID 1,
     * 2 and 3.
     */
    private static final String TASK_30 = "Prepare the unit test paper for VII Mathematics";
    private static final String TASK_0 = "Update the Science lab stock register";
    private static final String TASK_80 = "Submit the term syllabus plan";

    /** Drawer "To-Do Task" → the task list, loaded. */
    private TodoTaskActivity openTasks() {
        MainActivity main = signedInMain();
        pickInDrawer(main, "To-Do Task");
        return loaded(nextStarted());
    }

    /**
     * Robolectric does not launch started activities, so the intent is checked and built here. The
     * wait needs an adapter and at least one laid-out child, since the list fills after a
     * background load.
     */
    private static TodoTaskActivity loaded(Intent intent) {
        assertEquals(TodoTaskActivity.class.getName(), intent.getComponent().getClassName());
        final TodoTaskActivity tasks = Robolectric.buildActivity(TodoTaskActivity.class, intent).setup().get();
        final ListView list = (ListView) tasks.findViewById(R.id.recycler_view_TodoTask);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return tasks;
    }

    /** The list row that shows the task's text, scrolled into view. */
    private static View row(TodoTaskActivity tasks, String task) {
        final ListView list = (ListView) tasks.findViewById(R.id.recycler_view_TodoTask);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (task.equals(((ListData) list.getAdapter().getItem(i)).getTaskDescription())) {
                final int position = i;
                list.setSelection(position);
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        // Children are indexed from the first visible row. For example, position 2
                        // with first visible 1 is child 1; the wait ends once that child maps back
                        // to the position after the scroll's layout.
                        View child = list.getChildAt(position - list.getFirstVisiblePosition());
                        return child != null && list.getPositionForView(child) == position;
                    }
                });
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no task " + task);
    }

    private static String percentShown(TodoTaskActivity tasks, String task) {
        return ((TextView) row(tasks, task).findViewById(R.id.textView_percent)).getText().toString();
    }

    /** The row's work-done text → task_percentage: picks the percentage and submits; returns the dialog. */
    private static Dialog pickPercentage(TodoTaskActivity tasks, String task, String percent) {
        row(tasks, task).findViewById(R.id.textView_wrkDone).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
        int position = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (percent.equals(spinner.getAdapter().getItem(i).toString())) {
                position = i;
            }
        }
        // A percentage the spinner does not offer fails here instead of submitting a wrong
        // selection.
        assertTrue("no entry " + percent, position >= 0);
        spinner.setSelection(position);
        idle();
        dialog.findViewById(R.id.btn_task_submit).performClick();
        idle();
        return dialog;
    }

    /** After a saved update the screen starts itself again and closes: the new list, loaded. */
    private TodoTaskActivity reloaded(final TodoTaskActivity tasks) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tasks.isFinishing();
            }
        });
        return loaded(nextStarted());
    }

    private static String[] task(String id) throws Exception {
        // The third column is true once UpdateDate is set; the tests read it as the text "TRUE" or
        // "FALSE".
        return rows("SELECT TaskDone, TaskStatus, UpdateDate IS NOT NULL FROM ToDoTask WHERE TDTID = ?", id).get(0);
    }

    @Test
    public void listShowsTheTasksAndAPickOf50SavesRunning() throws Exception {
        TodoTaskActivity tasks = openTasks();
        assertEquals(3, ((ListView) tasks.findViewById(R.id.recycler_view_TodoTask)).getAdapter().getCount());
        assertTrue(percentShown(tasks, TASK_30).contains("30"));
        assertTrue(percentShown(tasks, TASK_0).contains("0"));
        assertTrue(percentShown(tasks, TASK_80).contains("80"));
        // The row also shows a name from the seed for this task.
        assertTrue(shows(row(tasks, TASK_30), "Kavita Rao"));

        pickPercentage(tasks, TASK_30, "50");
        TodoTaskActivity again = reloaded(tasks);
        // Task 1 moves from 30 to 50, gets the status "Running" and an update date.
        assertArrayEquals(new String[] {"50", "Running", "TRUE"}, task("1"));
        assertTrue(percentShown(again, TASK_30).contains("50"));
        // Task 3, not picked, keeps its percentage, status and lack of an update date.
        assertArrayEquals(new String[] {"80", "Almost Done", "FALSE"}, task("3"));
        assertConnectionsClosed();
    }

    @Test
    public void aPickBelowThePresentPercentageIsRefused() throws Exception {
        TodoTaskActivity tasks = openTasks();
        ShadowToast.reset();
        Dialog dialog = pickPercentage(tasks, TASK_80, "50");
        // The toast text is compared exactly as the app shows it.
        assertEquals("Task should be  greater then present task", ShadowToast.getTextOfLatestToast());
        // No update was started: it would show its progress dialog at once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(tasks.isFinishing());
        // The refused pick leaves task 3's row unchanged in the database.
        assertArrayEquals(new String[] {"80", "Almost Done", "FALSE"}, task("3"));
    }

    @Test
    public void statusWordsFollowThePercentageRanges() throws Exception {
        // The seeded status is replaced by "-", so that even the first pick's "Not Started" can
        // only come from the save.
        execute("UPDATE ToDoTask SET TaskStatus = '-' WHERE TDTID = 2");
        String[][] steps = {
                {"0", "Not Started"}, // the present percentage itself is accepted
                {"10", "Work Started"}, {"40", "Work Started"},
                {"50", "Running"}, {"70", "Running"},
                {"80", "Almost Done"}, {"90", "Almost Done"},
                {"100", "Work Done"},
        };
        TodoTaskActivity tasks = openTasks();
        // Picks rise step by step, so none falls below the present percentage. After each save the
        // screen restarts, so tasks is replaced by the reloaded one.
        for (String[] step : steps) {
            pickPercentage(tasks, TASK_0, step[0]);
            tasks = reloaded(tasks);
            assertArrayEquals("pick " + step[0], new String[] {step[0], step[1], "TRUE"}, task("2"));
        }
    }

    @Test
    public void anUpdateWithoutTheDatabaseSaysSoAndFreesTheScreen() throws Exception {
        TodoTaskActivity tasks = openTasks();
        databaseDown();
        pickPercentage(tasks, TASK_30, "50");
        settle();
        waitForText(tasks, app.getString(R.string.exception));
        // The failed update leaves the screen open, instead of finishing it as a saved one does.
        assertFalse(tasks.isFinishing());
    }

    @Test
    public void aRowReusedForATaskWithoutADocumentShowsNone() throws Exception {
        TodoTaskActivity tasks = openTasks();
        ListView list = (ListView) tasks.findViewById(R.id.recycler_view_TodoTask);
        int withDoc = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            withDoc = ((ListData) list.getAdapter().getItem(i)).getTaskDoc() != null ? i : withDoc;
        }
        // A null convertView makes the adapter inflate a fresh row, whose thumbnail then starts
        // loading.
        View row = list.getAdapter().getView(withDoc, null, list);
        final ImageView thumbnail = (ImageView) row.findViewById(R.id.textView_tastDoc);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() != null;  // the document, or Glide's error picture
            }
        });
        // Passing the document row as convertView reuses it for another task; after idling, its
        // thumbnail must have been cleared.
        list.getAdapter().getView(withDoc == 0 ? 1 : 0, row, list);
        idle();
        assertNull(thumbnail.getDrawable());
    }

    @Test
    public void theTaskWithADocumentShowsIt() throws Exception {
        // The picture is copied into the web server's file folder under the name the seeded task
        // refers to. It is deleted in finally, so later tests find no document.
        Path doc = SchoolWebStandIn.www().resolve("TaskDocs").resolve("syllabus-plan.jpg");
        Files.createDirectories(doc.getParent());
        Files.copy(Paths.get("src/main/res/drawable/boy.png"), doc, StandardCopyOption.REPLACE_EXISTING);
        try {
            TodoTaskActivity tasks = openTasks();
            final ImageView thumbnail = (ImageView) row(tasks, TASK_80).findViewById(R.id.textView_tastDoc);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return thumbnail.getDrawable() != null;
                }
            });
            // The school's file, not the error picture Glide shows when the load fails.
            assertTrue("document not loaded: " + thumbnail.getDrawable(), thumbnail.getDrawable() instanceof GlideDrawable);

            // The same rows through the adapter of AdaptersAndView: a tap on a row's document
            // shows that document in the dialog, though another row was bound after it.
            ListView list = (ListView) tasks.findViewById(R.id.recycler_view_TodoTask);
            // The same ListData items are given to a second adapter, the one in AdaptersAndView,
            // to check its reuse and tap handling separately from the screen's list.
            ArrayList<ListData> rows = new ArrayList<>();
            int withDoc = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add((ListData) list.getAdapter().getItem(i));
                withDoc = rows.get(i).getTaskDoc() != null ? i : withDoc;
            }
            TodoTaskArrayListAdapter adapter = new TodoTaskArrayListAdapter(tasks, rows);
            View docRow = adapter.getView(withDoc, null, list);
            // Another row is bound after the document row, so the tap must use the document row's
            // own task and not the last one bound.
            adapter.getView(withDoc == 0 ? 1 : 0, null, list);
            docRow.findViewById(R.id.textView_tastDoc).performClick();
            final ImageView full = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.fullimage);
            assertNotNull(full);
            // A device gives the dialog its minimum width; here it is set, and a frame drawn.
            ShadowDialog.getLatestDialog().getWindow().setLayout(480, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Idling the main looper lets the dialog lay out and the image loads move forward.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            final ImageView small = (ImageView) docRow.findViewById(R.id.textView_tastDoc);
            // Both the full picture in the dialog and the row's thumbnail must finish loading
            // before the row is reused.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return full.getDrawable() instanceof GlideDrawable && small.getDrawable() instanceof GlideDrawable;
                }
            });
            // Its row, reused for a task without a document, shows none.
            adapter.getView(withDoc == 0 ? 1 : 0, docRow, list);
            idle();
            // The reused row's thumbnail is cleared once it shows a task without a document.
            assertNull(small.getDrawable());
        } finally {
            Files.deleteIfExists(doc);
        }
    }
}
