/*
 * Exercises the teacher app's attendance side: listing a section's students, marking and
 * submitting today's attendance, the status screen and deletion, choosing a class section, and the
 * error paths when the database is unreachable or a screen is left mid-load. Tests sign in through
 * the base class, often seeding TodayClassTeachersDetails first with classTeacherToday. They tap
 * dashboard tiles or drawer titles and run the looper until lists bind, then compare what the
 * adapters bind, today's StudentAttendance rows and the SMS outbox. Several checks branch on
 * isSunday because the dashboard behaves differently on that day. Holiday cases insert an
 * AcademicCalendar row dated today in the current session before the screen opens.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import in.brivatro.o3erp.npsteachers.Activity.AttendanceStatusActivity;
import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Fragments.AttendanceFragment;
import in.brivatro.o3erp.npsteachers.Fragments.ClassStudentFragment;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;
import in.brivatro.o3erp.npsteachers.Fragments.SelectClassSection;

/** Class students, student attendance, select class section. */
public class AttendanceTest extends AppTestCase {

    /**
     * Column order matches the expected lists in the submit test, and ORDER BY AdmID lines row i
     * up with student i.
     */
    private static final String TODAYS_ATTENDANCE =
            "SELECT AdmID, AttStatus, DayAttID, ClassID, SectionID, PeriodNo, Months, AttDates, OrgID, SesID, EntryBy "
                    + "FROM StudentAttendance WHERE Dates = CURRENT_DATE ORDER BY AdmID";

    @Test
    public void classStudentsShowsTheSectionsStudentsAndClass() {
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        // open fails unless the tile shows ClassStudentFragment, and returns once the list has an
        // adapter.
        RecyclerView list = open(main, R.id.imageView_Students, ClassStudentFragment.class, R.id.recycler_view);
        final TextView classText = (TextView) main.findViewById(R.id.textView_Class);
        // The fragment shows its own label, "VII A", not the "VII - A" held in preferences.
        waitFor(() -> "VII A".equals(classText.getText().toString()));
        assertEquals(Arrays.asList("1 Aarav Gupta", "2 Diya Mehta", "3 Kabir Singh"),
                rows(list, R.id.textView_RollNo, R.id.textView_Name));
        assertConnectionsClosed();
    }

    @Test
    public void classStudentsLeftWhileLoadingOnAHolidayDoNotCrash() throws Exception {
        // Marks today a holiday in the session whose dates cover today.
        execute("INSERT INTO AcademicCalendar (SesID, HDates, Description, OrgID) VALUES (?, CURRENT_DATE, 'Sports Day', 1)",
                session());
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        // Opens the Students tile with its tasks held, backs out, then releases them; the
        // dashboard must still be in place.
        leaveTileWhileLoading(main, R.id.imageView_Students);
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
    }

    @Test
    public void classStudentsOnAHolidayAndForATeacherWhoIsNotClassTeacherToday() throws Exception {
        execute("INSERT INTO AcademicCalendar (SesID, HDates, Description, OrgID) VALUES (?, CURRENT_DATE, 'Sports Day', 1)",
                session());
        // With no ClassTeacher rows, the dashboard's lookup finds no section for the teacher.
        execute("DELETE FROM ClassTeacher");
        // Seeded before sign-in, so the weekday check below shows the dashboard overwrote "21"
        // with "0".
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        SharedPreferences today = app.getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
        if (isSunday()) {
            // The dashboard stores nothing on Sunday; a non-class teacher's section reads "0".
            today.edit().putString("sectionId", "0").putString("classId", "0").commit();
        } else {
            assertEquals("0", today.getString("sectionId", null));
        }
        // With section "0" the Students tile opens nothing.
        main.findViewById(R.id.imageView_Students).performClick();
        idle();
        if (!isSunday()) {
            // (On Sunday the new dashboard's "Sunday Today" takes this snackbar's place.)
            waitForSnackbar(main, "You are not class teacher for today", true);
        }
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
        settle();

        // Restoring section 21 lets the tile open the list, which the holiday then leaves empty
        // under the holiday snackbar.
        classTeacherToday();
        RecyclerView list = open(main, R.id.imageView_Students, ClassStudentFragment.class, R.id.recycler_view);
        waitForSnackbar(main, "It's Holiday Today", true);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void attendanceMarksSubmitsSmsesThenShowsStatusAndDeletes() throws Exception {
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        RecyclerView list = open(main, R.id.imageView_attendance, AttendanceFragment.class, R.id.recycler_view_attendanceFragment);
        assertEquals(Arrays.asList("1 Aarav Gupta", "2 Diya Mehta", "3 Kabir Singh"),
                rows(list, R.id.textView_attendancemarking_RollNo, R.id.textView_attendancemarking_Name));
        // Diya Mehta is the only box ticked; the others are submitted as present.
        markAbsentAndSubmit(main, list, "Diya Mehta");

        List<String[]> rows = rows(TODAYS_ATTENDANCE);
        assertEquals(3, rows.size());
        String month = String.valueOf(LocalDate.now().getMonthValue());
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        String[] admIds = {"1001", "1002", "1003"};
        for (int i = 0; i < 3; i++) {
            // Index 1 (admission 1002) must be "A" and the others "P"; the remaining columns read
            // ATT42, 21, 7, period 1, then today's month and day as plain numbers, so a March 5
            // run expects "3" and "5", then org 1, the current session and EMP_ID 12.
            assertEquals(Arrays.asList(admIds[i], i == 1 ? "A" : "P", "ATT42", "21", "7", "1", month, day, "1", session(), "12"),
                    Arrays.asList(rows.get(i)));
        }
        // Exact match on the latest toast, trailing space included.
        waitFor(() -> "Attendance Successfully ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, outbox().size());
        // Exactly one SMS, and its line starts with 9900001002 and a tab.
        assertTrue(outbox().get(0), outbox().get(0).startsWith("9900001002\t"));
        settle();

        // Attendance again: today's is taken, so the status screen opens.
        assertEquals(Arrays.asList("Aarav Gupta P", "Diya Mehta A", "Kabir Singh P"), statusScreen(main));

        // Delete today's attendance from the attendance screen.
        main.findViewById(R.id.textView_delete).performClick();
        // YES on the delete confirmation; the wait below covers both the rows being removed and
        // the return to the dashboard.
        yes();
        waitFor(() -> rows(TODAYS_ATTENDANCE).isEmpty() && fragmentIn(main) instanceof DashboardFragment);
        settle();
        assertConnectionsClosed();
    }

    @Test
    public void attendanceWithoutTheDatabaseShowsTheErrorOnOpenSearchAndDelete() {
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        // Cut only after sign-in, so the dashboard loaded and just the attendance screen's queries
        // fail.
        databaseDown();
        main.findViewById(R.id.imageView_attendance).performClick();
        idle();
        settle();
        // The expected error is the app's own R.string.exception text.
        String error = main.getString(R.string.exception);
        waitForText(main, error);
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("Diya", false);
        // A search without the database shows the error as a snackbar.
        waitForSnackbar(main, error, false);
        main.findViewById(R.id.textView_delete).performClick();
        yes();
        settle();
        waitForText(main, error);
        // After delete also fails, the attendance screen is still shown.
        assertTrue(fragmentIn(main) instanceof AttendanceFragment);
    }

    @Test
    public void attendanceSubmittedWithoutTheDatabaseShowsTheError() throws Exception {
        classTeacherToday();
        MainActivity main = signedInMain();
        settle();
        open(main, R.id.imageView_attendance, AttendanceFragment.class, R.id.recycler_view_attendanceFragment);
        // Cut after the list has loaded, so only the submit fails.
        databaseDown();
        main.findViewById(R.id.button_submit).performClick();
        yes();
        settle();
        waitForText(main, main.getString(R.string.exception));
        assertTrue(fragmentIn(main) instanceof AttendanceFragment);
        // A failed submit sends no SMS.
        assertTrue(outbox().isEmpty());
    }

    @Test
    public void selectClassSectionOffersTodaysSectionAndOpensAttendance() {
        MainActivity main = signedInMain();
        settle();
        SharedPreferences today = app.getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
        // Cleared so SelectClassSection has no stored section and must look one up itself.
        today.edit().clear().commit();
        if (isSunday()) {
            waitForSnackbar(main, "Sunday Today", false); // the dashboard's has gone
        }
        pickInDrawer(main, "Attendance");
        assertTrue(fragmentIn(main) instanceof SelectClassSection);
        final Spinner spinner = (Spinner) main.findViewById(R.id.spinner_selectClass);
        if (isSunday()) {
            waitForSnackbar(main, "Sunday Today", true);
            // On Sunday the spinner gets no adapter, and Submit neither moves on nor stores a
            // section.
            assertNull(spinner.getAdapter());
            main.findViewById(R.id.button_submit).performClick();
            idle();
            assertTrue(fragmentIn(main) instanceof SelectClassSection);
            assertNull(today.getString("sectionId", null));
            return;
        }
        waitFor(() -> spinner.getAdapter() != null);
        // Exactly one section, the teacher's class-teacher section, is offered.
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("VII - A", spinner.getAdapter().getItem(0));
        spinner.setSelection(0);
        idle();
        main.findViewById(R.id.button_submit).performClick();
        idle();
        assertTrue(fragmentIn(main) instanceof AttendanceFragment);
        // Submit writes all three keys the attendance screen reads.
        assertEquals("21", today.getString("sectionId", null));
        assertEquals("7", today.getString("classId", null));
        assertEquals("VII - A", today.getString("classSectionName", null));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_attendanceFragment);
        // The attendance list binds the section's three students.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        settle();

        // Back to the selection: the lookup runs again and offers the section once.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        final Spinner again = (Spinner) main.findViewById(R.id.spinner_selectClass);
        waitFor(() -> again.getAdapter() != null);
        // Still one item after coming back, so the repeated lookup does not append a duplicate.
        assertEquals(1, again.getAdapter().getCount());
        assertConnectionsClosed();
    }

    @Test
    public void selectClassSectionLeftWhileLoadingDoesNotCrash() {
        MainActivity main = signedInMain();
        settle();
        // Held before the pick, so the section lookup waits in doInBackground while the screen is
        // replaced.
        Runnable release = holdTasks();
        pickInDrawer(main, "Attendance");
        // Captured from the fragment's view before Dashboard replaces it, so its final visibility
        // can still be checked.
        final View bar = fragmentIn(main).getView().findViewById(R.id.relativeLayout_ProgressBar);
        pickInDrawer(main, "Dashboard");
        release.run();
        waitFor(() -> bar.getVisibility() == View.GONE);
        settle();
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static String session() throws Exception {
        // The current session's id, taken from the first session whose date range includes today.
        return rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0];
    }

    /** Taps a dashboard tile, checks the screen it opened and waits for its list to load. */
    private static RecyclerView open(MainActivity main, int tile, Class<?> screen, int listId) {
        main.findViewById(tile).performClick();
        idle();
        assertTrue(screen.getSimpleName(), screen.isInstance(fragmentIn(main)));
        // Lets the screen's progress dialogs finish before the list is read.
        settle();
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Ticks the student's checkbox on the screen, then Submit and YES; waits for the dashboard. */
    private void markAbsentAndSubmit(final MainActivity main, RecyclerView list, String name) {
        idle();
        boolean ticked = false;
        // Only laid-out children are searched, so the student's row must be on screen; each row
        // whose trimmed name matches is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.textView_attendancemarking_Name))) {
                row.findViewById(R.id.switch_attendancemarking_PorAa).performClick();
                ticked = true;
            }
        }
        // Fails when no laid-out row matched the name.
        assertTrue("no row for " + name, ticked);
        main.findViewById(R.id.button_submit).performClick();
        yes();
        // A successful submit returns to the dashboard.
        waitFor(() -> fragmentIn(main) instanceof DashboardFragment);
    }

    /** Taps the attendance tile again: the status screen it opens, each row as "name status". */
    private List<String> statusScreen(MainActivity main) {
        main.findViewById(R.id.imageView_attendance).performClick();
        idle();
        assertTrue(fragmentIn(main) instanceof AttendanceFragment);
        // Peeking waits for the start without consuming it; nextStarted then takes that intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent status = nextStarted();
        assertEquals(AttendanceStatusActivity.class.getName(), status.getComponent().getClassName());
        AttendanceStatusActivity screen = Robolectric.buildActivity(AttendanceStatusActivity.class, status).setup().get();
        final ListView statuses = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> statuses.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < statuses.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, whatever
            // is laid out.
            View item = statuses.getAdapter().getView(i, null, statuses);
            // The status letter is read from the SNo view of this row layout.
            shown.add(text(item, R.id.textView_attendancemarking_Name) + " " + text(item, R.id.textView_attendancemarking_SNo));
        }
        // Sorted, so the comparison does not depend on the adapter's order.
        Collections.sort(shown);
        return shown;
    }

    /** Waits until a snackbar with the text shows (or has gone), the clock running so that earlier ones time out. */
    private static void waitForSnackbar(final Activity activity, final String text, final boolean shown) {
        waitFor(() -> {
            // Each turn advances the clock 500 ms so earlier timed snackbars expire; with shown
            // false the wait ends once the text is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shows(activity.getWindow().getDecorView(), text) == shown;
        });
    }

    /** Presses YES on the confirmation dialog showing now. */
    private static void yes() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a showing support AlertDialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each row of a list as "roll name", the way its adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list, int rollId, int nameId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh view holder rather than read from laid-out
            // children, so rows beyond the screen are included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView, rollId) + " " + text(holder.itemView, nameId));
        }
        return rows;
    }
}
