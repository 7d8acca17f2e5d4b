/*
 * Robolectric tests that drive the daily diary screen and then check the DailyDairy row it writes.
 * Each test opens the activity, either through the main screen's drawer (openDiary) or directly,
 * and stores it in the diary field. Every view helper below reads from that field, so it must be
 * set first. The class, section, subject, chapter and topic spinners fill in a chain, where each
 * pick starts the lookups for the next list. For that reason select and the tests call
 * waitForLookups after each change before they read a list. Saved data is checked with SQL through
 * rows(), and the expected values are worked out from today's weekday.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import in.brivatro.o3erp.npsteachers.Activity.DailyDiaryActivity;
import in.brivatro.o3erp.npsteachers.Activity.MainActivity;

/** The daily diary. */
public class DailyDiaryTest extends AppTestCase {

    private DailyDiaryActivity diary;

    @Test
    public void savesTheDiaryEntryForThePickedTopicWithItsAttempt() throws Exception {
        // The Expected spinner must later show this ComHour value for topic 101, and the saved
        // ExceptedDays column must equal it.
        execute("UPDATE TopicsPlanner SET ComHour = 4 WHERE TPID = 101");  // expected days apart from the attempt
        openDiary();
        waitItems(R.id.spiner_class, Arrays.asList("VII"));
        // The test ends early here on Sundays, because none of the timetable-dependent spinners
        // fill in.
        if (isSunday()) {
            // no timetable on Sunday: no section, so nothing below the class loads
            waitItems(R.id.spiner_section, Collections.<String>emptyList());
            assertTrue(items(R.id.Spiner_Subject).isEmpty());
            assertTrue(items(R.id.Spiner_Chapter).isEmpty());
            return;
        }
        // the teacher has VII-A and VII-B on every weekday; VII-B has Mathematics on Mon/Wed/Fri,
        // Science and Mathematics on Tue/Thu/Sat (VII-A the other way round)
        waitItems(R.id.spiner_section, Arrays.asList("A", "B"));
        // Section A's lookups are left to finish before switching to B, so the lists checked below
        // come only from B's lookups.
        waitForLookups();   // section A's subjects, chapters and topics
        select(R.id.spiner_section, "B");
        // Locale.ENGLISH keeps the short day name (for example "Tue") in the same form as the
        // literals below, whatever the default locale is.
        String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date());
        waitItems(R.id.Spiner_Subject, Arrays.asList("Mon", "Wed", "Fri").contains(day)
                ? Arrays.asList("Mathematics") : Arrays.asList("Mathematics", "Science"));
        select(R.id.Spiner_Subject, "Mathematics");
        waitItems(R.id.Spiner_Chapter, Arrays.asList("Integers", "Fractions and Decimals"));
        select(R.id.Spiner_Chapter, "Integers");
        waitItems(R.id.Spiner_Topic, Arrays.asList("ADDITION OF INTEGERS", "SUBTRACTION OF INTEGERS"));
        select(R.id.Spiner_Topic, "ADDITION OF INTEGERS");
        // The attempt text fills in only after the topic lookup returns. Passing its id makes a
        // timeout report what it shows instead.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(text(R.id.Spiner_Attempt));
            }
        }, R.id.Spiner_Attempt);
        assertEquals("4", text(R.id.Spiner_Excepted));
        ((Spinner) diary.findViewById(R.id.Spiner_TopicDone)).setSelection(4);   // 40%
        ((Spinner) diary.findViewById(R.id.Spiner_MaterialUsed)).setSelection(5);  // Video
        // Lets the two selection listeners run before the texts are typed.
        idle();
        type(R.id.Editx_ContainCover, "Adding integers on the number line");
        type(R.id.Editx_ProblemSolved, "Exercise 1.1");
        type(R.id.Editx_ProblemUnsolved, "Word problems");

        Dialog confirm = submit();
        assertEquals("Do you want to Submit?", ((TextView) confirm.findViewById(R.id.tv_yes)).getText().toString());
        confirm.findViewById(R.id.btnYs).performClick();
        // Only Yes finishes the activity, so finishing is taken as the sign that the save has
        // ended.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return diary.isFinishing();
            }
        });
        assertEquals("Record Submitted", ShadowToast.getTextOfLatestToast());
        // The columns are listed in the same order as the expected list below, and the row is
        // limited to today's diary date.
        List<String[]> saved = rows("SELECT DDate, ClassID, SectionID, SubjectID, EmpID, ChID, TPID, ContainCover,"
                + " ProblemSolved, ProblemUnsolved, MaterialUsed, SesID, EntryBy, TPDonePer, ExceptedDays, AttemptDays"
                + " FROM DailyDairy WHERE DDate = CURRENT_DATE");
        assertEquals(1, saved.size());
        // Expected values in order: today's ISO date, class 7, section 22 (B), subject 1, the
        // employee, chapter 11, topic 101, the three texts, the material, the current session,
        // entry by the employee, the percentage, ExceptedDays 4 and AttemptDays 2.
        assertEquals(Arrays.asList(LocalDate.now().toString(), "7", "22", "1", EMP_ID, "11", "101",
                "Adding integers on the number line", "Exercise 1.1", "Word problems", "Video", session(), EMP_ID,
                "40%", "4", "2"), Arrays.asList(saved.get(0)));
    }

    @Test
    public void refusesEmptyTextsAndSavesNothingUnlessConfirmed() throws Exception {
        openDiary();
        waitItems(R.id.spiner_class, Arrays.asList("VII"));
        waitForLookups();
        EditText cover = (EditText) diary.findViewById(R.id.Editx_ContainCover);
        EditText solved = (EditText) diary.findViewById(R.id.Editx_ProblemSolved);
        EditText unsolved = (EditText) diary.findViewById(R.id.Editx_ProblemUnsolved);

        // With all three texts empty, only the cover field gets an error. The checks run in order,
        // cover, then solved, then unsolved, and each click stops at the first empty one.
        diary.findViewById(R.id.button_Submit).performClick();
        idle();
        assertEquals("Empty Contain Cover", String.valueOf(cover.getError()));
        type(R.id.Editx_ContainCover, "Integers");
        diary.findViewById(R.id.button_Submit).performClick();
        idle();
        // The error is cleared once its text is filled.
        assertNull(cover.getError());
        assertEquals("Empty Problem Solved", String.valueOf(solved.getError()));
        type(R.id.Editx_ProblemSolved, "Exercise 1.1");
        diary.findViewById(R.id.button_Submit).performClick();
        idle();
        assertEquals("Empty Problem Unsolved", String.valueOf(unsolved.getError()));
        assertNull("no confirmation while a text is empty", confirmShown());

        type(R.id.Editx_ProblemUnsolved, "None");
        Dialog confirm = submit();
        // No dismisses the dialog, leaves the screen open and writes no row.
        confirm.findViewById(R.id.btnNo).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(diary.isFinishing());
        assertTrue(rows("SELECT DDID FROM DailyDairy WHERE DDate = CURRENT_DATE").isEmpty());
    }

    @Test
    public void thePickedDateIsTheDiaryDateAndNoConnectionStaysOpen() throws Exception {
        // The session MainActivity stores, without MainActivity (its dashboard has connections of its own).
        signIn();
        // Committed before setup() so the value is in place when the activity is created.
        app.getSharedPreferences("Current_Session", Context.MODE_PRIVATE).edit().putString("current_Session", session()).commit();
        diary = Robolectric.buildActivity(DailyDiaryActivity.class).setup().get();
        waitForLookups();
        // Three days back is used so the saved DDate differs from today's EntryDate.
        LocalDate picked = LocalDate.now().minusDays(3);
        diary.findViewById(R.id.IB_Date).performClick();
        idle();
        DatePickerDialog dates = (DatePickerDialog) ((DialogFragment) diary.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months are zero-based, so March (getMonthValue 3) is passed as 2.
        dates.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(R.id.Editx_ContainCover, "Revision of integers");
        type(R.id.Editx_ProblemSolved, "Exercise 1.3");
        type(R.id.Editx_ProblemUnsolved, "None");
        submit().findViewById(R.id.btnYs).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return diary.isFinishing();
            }
        });
        // The comparison column reads "TRUE" when the entry's timestamp falls on today, which
        // shows that only DDate took the picked date.
        List<String[]> saved = rows("SELECT DDate, CONVERT(Date, EntryDate) = CURRENT_DATE FROM DailyDairy"
                + " WHERE ContainCover = 'Revision of integers'");
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList(picked.toString(), "TRUE"), Arrays.asList(saved.get(0)));
        assertConnectionsClosed();
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private void openDiary() {
        // The intent the drawer started is checked and then reused, so the activity receives
        // whatever extras the main screen put on it.
        MainActivity main = signedInMain();
        pickInDrawer(main, "Daily Diary");
        Intent next = nextStarted();
        assertEquals(DailyDiaryActivity.class.getName(), next.getComponent().getClassName());
        diary = Robolectric.buildActivity(DailyDiaryActivity.class, next).setup().get();
    }

    private static String session() throws Exception {
        // Fails with an index error if no AcademicSession range covers today.
        return rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0];
    }

    private Dialog submit() {
        diary.findViewById(R.id.button_Submit).performClick();
        idle();
        Dialog confirm = confirmShown();
        assertTrue("the confirmation shows", confirm != null);
        return confirm;
    }

    /** The showing dialogbox_submit dialog, if any. */
    private static Dialog confirmShown() {
        // Dialogs that were shown earlier and dismissed stay in the shadow list, so isShowing
        // filters them out. The btnYs button marks the confirmation layout.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btnYs) != null) {
                return d;
            }
        }
        return null;
    }

    private void type(int id, String text) {
        ((EditText) diary.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) diary.findViewById(id)).getText().toString();
    }

    /** The labels a spinner's adapter shows. */
    private List<String> items(int id) {
        Spinner s = (Spinner) diary.findViewById(id);
        List<String> items = new ArrayList<>();
        // A spinner with no adapter yet gives an empty list. Each row view is inflated fresh,
        // because convertView is null.
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            items.add(label(s.getAdapter().getView(i, null, s)));
        }
        return items;
    }

    /**
     * Depth-first: returns the first TextView text found, or null when the view tree has none.
     */
    private static String label(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String l = label(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Picks a label, then waits for the lookups the pick starts below it. */
    private void select(int id, String label) throws InterruptedException {
        int i = items(id).indexOf(label);
        // On a miss the message lists the labels the spinner does have.
        assertTrue(label + " in " + items(id), i >= 0);
        ((Spinner) diary.findViewById(id)).setSelection(i);
        waitForLookups();
    }

    /**
     * Waits until no lookup is left: the screen's tasks run one after another on AsyncTask's serial
     * executor, and each result may start the next one from the main looper.
     */
    private static void waitForLookups() throws InterruptedException {
        // SERIAL_EXECUTOR hands each task to this pool, so its task count grows by one for every
        // task run through either executor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A round is "quiet" when nothing but the probe ran. Three quiet rounds in a row are
        // required, because a result delivered on the looper may start another lookup.
        for (int quiet = 0; quiet < 3; ) {
            long tasks = pool.getTaskCount();
            CountDownLatch done = new CountDownLatch(1);
            // The probe is queued behind every pending serial task, so the latch opens only after
            // they have all run.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("the lookups did not end", done.await(15, TimeUnit.SECONDS));
            // Delivers the finished tasks' results on the main looper, which may queue the next
            // lookup.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Example: the count was 10 and the probe alone makes it 11, so the round is quiet. If
            // a lookup also started, the count is 12 and the streak resets to 0.
            quiet = pool.getTaskCount() == tasks + 1 ? quiet + 1 : 0;
        }
    }

    /** Waits until the spinner has its adapter with these labels, in any order. */
    private void waitItems(final int id, final List<String> expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> items = items(id);
                // The size check catches duplicates that set equality misses. For example, [A, A,
                // B] has the same set as [A, B] but a different size.
                return ((Spinner) diary.findViewById(id)).getAdapter() != null && items.size() == expected.size()
                        && new HashSet<>(expected).equals(new HashSet<>(items));
            }
        }, id);
    }

    /** waitFor, naming on timeout what the view then shows. */
    private void waitFor(Callable<Boolean> condition, int id) {
        // On timeout the error names the view's resource entry and its spinner labels or its text.
        // Any other kind of view fails the TextView cast.
        try {
            AppTestCase.waitFor(condition);
        } catch (AssertionError e) {
            View v = diary.findViewById(id);
            throw new AssertionError("not reached in time; " + diary.getResources().getResourceEntryName(id) + " shows "
                    + (v instanceof Spinner ? items(id) : ((TextView) v).getText()), e);
        }
    }
}
