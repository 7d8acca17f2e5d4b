/*
 * Exercises ApplyLeaveFragment and YourLeaveDetailsFragment inside MainActivity against the
 * database reached through rows and execute. Each test signs in, taps a dashboard tile, and works
 * the spinners and date pickers through select and pick, both of which wait until the latest
 * dialog (the progress dialog the screen's tasks show) is closed. Refusals appear as snackbar
 * texts found by waitShown, together with the Apply button staying hidden; accepted applications
 * are read back from StaffLeave. The field main holds the current MainActivity, and every helper
 * that reads views uses it, so openApplyLeave or signedInMain must set it first.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Fragments.ApplyLeaveFragment;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;
import in.brivatro.o3erp.npsteachers.Fragments.YourLeaveDetailsFragment;

/** Apply leave and the leave balance. */
public class LeaveTest extends AppTestCase {

    private MainActivity main;

    @Test
    public void appliesAFullDayLeaveAsAPendingApplication() throws Exception {
        openApplyLeave();
        Spinner types = spinner(R.id.spinner_ApplyLeave_LeaveType);
        // There are three leave types; once Earned Leave is chosen, the apply type offers Full Day
        // or Half Day, the day spinner offers only Full Day, and the reason offers only General.
        assertEquals(Arrays.asList("Casual Leave", "Medical Leave", "Earned Leave"), items(types));
        select(types, items(types).indexOf("Earned Leave"));
        assertEquals(Arrays.asList("Full Day", "Half Day"), items(spinner(R.id.spinner_ApplyLeave_ApplyType)));
        assertEquals(Arrays.asList("Full Day"), items(spinner(R.id.spinner_ApplyLeave_Leave)));
        assertEquals(Arrays.asList("General"), items(spinner(R.id.spinner_ApplyLeave_Reason)));

        LocalDate today = LocalDate.now();
        pick(R.id.etxt_fromdate, today);
        // The to-picker may hold a later minimum than today, so the day it kept is used; the count
        // includes both ends, so today to today gives 1.
        LocalDate to = pick(R.id.etxt_todate, today);   // the to-picker's earliest day
        long days = to.toEpochDay() - today.toEpochDay() + 1;
        assertEquals(String.valueOf(days), text(R.id.textView_ApplyLeave_NumberOfDays));

        click(R.id.button_ApplyLeave);
        applied();
        List<String[]> saved = rows("SELECT EmpID, LID, LeaveType, ApplyType, LeaveDay, Reason, StartDate, EndDate,"
                + " NoofDays, SesID, ApplyDate, ApStatus FROM StaffLeave WHERE SesID = ?", session());
        assertEquals(1, saved.size());
        // The expected LID is 3 for Earned Leave; NoofDays reads back as a decimal string such as
        // 1.0, and a new application has status P.
        assertEquals(Arrays.asList(EMP_ID, "3", "Earned Leave", "Full Day", "Full Day", "General", today.toString(),
                to.toString(), days + ".0", session(), today.toString(), "P"), Arrays.asList(saved.get(0)));
    }

    @Test
    public void halfDayCountsHalfAndApplyNeedsDates() throws Exception {
        openApplyLeave();
        // Applying before any date is picked shows the select_leave_dates message and writes
        // nothing.
        click(R.id.button_ApplyLeave);
        waitShown(app.getString(R.string.select_leave_dates));
        assertTrue(rows("SELECT SLID FROM StaffLeave WHERE SesID = ?", session()).isEmpty());

        // Half Day (position 1) sets the count to 0.5 and switches the day spinner to the two
        // halves.
        select(spinner(R.id.spinner_ApplyLeave_ApplyType), 1);
        assertEquals("0.5", text(R.id.textView_ApplyLeave_NumberOfDays));
        assertEquals(Arrays.asList("1st Half", "2nd Half"), items(spinner(R.id.spinner_ApplyLeave_Leave)));
        select(spinner(R.id.spinner_ApplyLeave_Leave), 1);
        LocalDate today = LocalDate.now();
        pick(R.id.etxt_fromdate, today);
        // With Half Day chosen, tapping the to-field gives it the from-date, as the next assertion
        // checks.
        click(R.id.etxt_todate);                       // a half day ends the day it starts
        assertEquals(text(R.id.etxt_fromdate), text(R.id.etxt_todate));
        click(R.id.button_ApplyLeave);
        applied();
        List<String[]> saved = rows("SELECT LID, ApplyType, LeaveDay, StartDate, EndDate, NoofDays, ApStatus"
                + " FROM StaffLeave WHERE SesID = ?", session());
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList("1", "Half Day", "2nd Half", today.toString(), today.toString(), "0.5", "P"),
                Arrays.asList(saved.get(0)));
    }

    @Test
    public void underThirtyDaysOfServiceOffersNoLeaveTypes() throws Exception {
        // Moving RegDate ten days back leaves under 30 days of service, so the leave-type spinner
        // stays empty and Apply stays hidden.
        execute("UPDATE EmployeeDetails SET RegDate = DATEADD(DAY, -10, CURRENT_TIMESTAMP) WHERE EmpID = 12");
        openApplyLeave();
        waitShown("Sorry you have not completed 30 Days of service with us !");
        assertTrue(items(spinner(R.id.spinner_ApplyLeave_LeaveType)).isEmpty());
        assertFalse("Apply must stay hidden after: Sorry you have not completed 30 Days of service with us !", applyShown());
    }

    @Test
    public void casualLeaveLimitsKeepApplyHidden() throws Exception {
        // The session id begins with its four-digit start year; months one to six belong to the
        // following year.
        int start = Integer.parseInt(session().substring(0, 4));
        LocalDate today = LocalDate.now();
        // 13 approved days in January..June, none of them this month
        int[] days = {4, 4, 4, 1};
        int k = 0;
        // Approved runs of 4, 4, 4 and 1 days add up to 13, each starting on the first of a month
        // from one to six; the current month is skipped so the monthly limit does not trip first.
        for (int month = 1; month <= 6 && k < days.length; month++) {
            if (month != today.getMonthValue()) {
                approvedCasual(LocalDate.of(start + 1, month, 1), days[k++], session());
            }
        }
        openApplyLeave();
        waitShown("Only 13 days in a year (July-June) !");
        assertFalse("Apply must stay hidden after: Only 13 days in a year (July-June) !", applyShown());

        // Five approved days from the first of this month trip the monthly limit; choosing the
        // apply type again reruns the checks.
        approvedCasual(today.withDayOfMonth(1), 5, session());
        select(spinner(R.id.spinner_ApplyLeave_ApplyType), 1);      // the checks run again
        waitShown("Only 5 Casual Leave in a month !");
        assertFalse("Apply must stay hidden after: Only 5 Casual Leave in a month !", applyShown());

        // Six days starting on the first of month nine of the start year fall in the July to
        // December half and trip that limit.
        approvedCasual(LocalDate.of(start, 9, 1), 6, session());
        select(spinner(R.id.spinner_ApplyLeave_ApplyType), 0);
        waitShown("July-Dec Only 6 Casual Leaves are Allowed !");
        assertFalse("Apply must stay hidden after: July-Dec Only 6 Casual Leaves are Allowed !", applyShown());
    }

    @Test
    public void toDateChecksSessionEarlierApplicationsAndQuota() throws Exception {
        openApplyLeave();
        // The last day of month six of the session's second year is the session's last day, so a
        // to-date one day later lies outside it.
        LocalDate end = LocalDate.of(Integer.parseInt(session().substring(0, 4)) + 1, 6, 30);
        pick(R.id.etxt_fromdate, end);
        pick(R.id.etxt_todate, end.plusDays(1));
        waitShown("Sorry Date is out of Academic Session !");
        assertFalse("Apply hidden after: Sorry Date is out of Academic Session !", applyShown());

        // A rejected (R) application on the same day does not count, so nothing refuses and Apply
        // shows; a pending (P) one, added next, does count.
        execute(LEAVE_ROW, "Casual Leave", end.toString(), end.toString(), 1, session(), "R");
        pick(R.id.etxt_todate, end);
        assertFalse(shows(main.getWindow().getDecorView(), "Leaves Already Applied"));
        assertTrue("Apply offered when nothing refuses", applyShown());
        // a pending application within the picked days
        execute(LEAVE_ROW, "Casual Leave", end.toString(), end.toString(), 1, session(), "P");
        pick(R.id.etxt_todate, end);
        waitShown("Leaves Already Applied Please Check Date  !");
        assertFalse("Apply hidden after: Leaves Already Applied", applyShown());

        // Remain 0 on the LID 1 row, the casual quota that the default leave type draws on, leaves
        // no days to apply for.
        execute("UPDATE StaffWiseLeaves SET Remain = 0 WHERE EmpID = 12 AND LID = 1");
        pick(R.id.etxt_todate, end);
        waitShown("Please Check Your Leave Quota, You don't have enough leaves left to apply!");
        assertFalse("Apply hidden after: Please Check Your Leave Quota", applyShown());
    }

    @Test
    public void checksCountOnlyWhatTheyAskAboutAndCloseTheirConnections() throws Exception {
        // five approved casual days in this month of last year are not this month's
        String previous = rows("SELECT SesID FROM AcademicSession WHERE SesID <> ?", session()).get(0)[0];
        // Five approved casual days in this month one year back are stored under another session
        // and must not count toward this month's limit.
        approvedCasual(LocalDate.now().minusYears(1).withDayOfMonth(1), 5, previous);
        main = signedInMain();
        settle();
        tapApplyLeave();
        assertTrue("Apply offered: last year's days are not this month's", applyShown());

        // With one day left, a one-day leave is accepted, because a request equal to what remains
        // passes; setting Remain to 0 then refuses it.
        execute("UPDATE StaffWiseLeaves SET Remain = 1 WHERE EmpID = 12 AND LID = 1");
        LocalDate end = LocalDate.of(Integer.parseInt(session().substring(0, 4)) + 1, 6, 30);
        pick(R.id.etxt_fromdate, end);
        pick(R.id.etxt_todate, end);
        assertFalse(shows(main.getWindow().getDecorView(), "Please Check Your Leave Quota"));
        assertTrue("Apply offered for exactly the one day left", applyShown());
        assertConnectionsClosed();
        execute("UPDATE StaffWiseLeaves SET Remain = 0 WHERE EmpID = 12 AND LID = 1");
        pick(R.id.etxt_todate, end);
        assertFalse("Apply hidden: no day left", applyShown());

        // one day left again, and a pending application for the day before and the picked day
        execute("UPDATE StaffWiseLeaves SET Remain = 1 WHERE EmpID = 12 AND LID = 1");
        // A pending two-day application ending on the picked day overlaps it, so Apply hides even
        // though the quota allows one day.
        execute(LEAVE_ROW, "Casual Leave", end.minusDays(1).toString(), end.toString(), 2, session(), "P");
        pick(R.id.etxt_todate, end);
        assertFalse("Apply hidden: an application covers the day", applyShown());
    }

    @Test
    public void failuresAreReportedAndLeavingTheScreenIsNoCrash() throws Exception {
        main = signedInMain();
        // The activity is recreated while the check started by the leave tile runs; the test only
        // requires that nothing crashes.
        recreateWhileLoading(main, () -> click(R.id.imageView_leave));  // turned while the first check runs

        main = signedInMain();
        tapApplyLeave();
        // With the database down, the casual-leave counts fail and show the exception string; the
        // quota check after it fails too and must not show the quota refusal.
        databaseDown();
        select(spinner(R.id.spinner_ApplyLeave_LeaveType), 1);  // the casual-leave counts
        waitShown(app.getString(R.string.exception));
        pick(R.id.etxt_todate, LocalDate.now());                 // the quota check
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shows(main.getWindow().getDecorView(), "Please Check Your Leave Quota"));

        // A new sign-in with the database up, then the database down before the tile, makes the
        // first check (days of service) fail.
        databaseUp();
        main = signedInMain();
        databaseDown();
        click(R.id.imageView_leave);
        waitShown(app.getString(R.string.exception));           // days of service
    }

    @Test
    public void aTeacherWithoutAnEmployeeRowGetsNoLeaveTypes() throws Exception {
        main = signedInMain();
        // Pointing the stored EmpID at 99, for which there is no employee row, leaves the
        // leave-type spinner empty.
        app.getSharedPreferences("TeachersDetails", 0).edit().putString("EmpID", "99").commit();
        click(R.id.imageView_leave);
        settle();
        assertTrue(items(spinner(R.id.spinner_ApplyLeave_LeaveType)).isEmpty());
    }

    @Test
    public void leaveBalanceListsTotalTakenAndRemaining() throws Exception {
        String previous = rows("SELECT SesID FROM AcademicSession WHERE SesID <> ?", session()).get(0)[0];
        // A LID 2 row in another session, with all 8 days taken, must not appear; the balance
        // shows the current session's three rows only.
        execute("INSERT INTO StaffWiseLeaves (EmpID, LID, SesID, TTLLeaves, Taken, Remain, Status) VALUES (12, 2, ?, 8, 8, 0, 1)",
                previous);
        main = signedInMain();
        main.findViewById(R.id.imageView_leave_balance_applied).performClick();
        idle();
        final List<List<String>> shown = new ArrayList<>();
        // Rows are read from the RecyclerView's laid-out children on every poll; the list is
        // cleared each round, so only a full pass with three rows ends the wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown.clear();
                if (!(fragmentIn(main) instanceof YourLeaveDetailsFragment)) {
                    return false;
                }
                RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_attendanceFragment);
                for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    shown.add(Arrays.asList(textIn(row, R.id.textView_YourLeaveDetails_Leave),
                            textIn(row, R.id.textView_YourLeaveDetails_Total),
                            textIn(row, R.id.textView_YourLeaveDetails_Taken),
                            textIn(row, R.id.textView_YourLeaveDetails_Remain)));
                }
                return shown.size() == 3;
            }
        });
        // Totals, taken and remaining print as decimals: 13.0 total minus 1.0 taken leaves 12.0.
        assertEquals(Arrays.asList(Arrays.asList("Casual Leave", "13.0", "1.0", "12.0"),
                Arrays.asList("Earned Leave", "15.0", "2.0", "13.0"),
                Arrays.asList("Medical Leave", "10.0", "0.0", "10.0")), shown);
    }

    @Test
    public void leaveBalanceLoadsOnceAndReportsFailures() throws Exception {
        main = signedInMain();
        settle();
        click(R.id.imageView_leave_balance_applied);
        settle();
        Fragment balance = fragmentIn(main);
        // Detaching and attaching rebuilds the view on the same fragment instance, and the list
        // must still hold three rows afterwards.
        remake(balance);                                         // as when it comes back from the back stack
        settle();
        assertEquals(3, ((RecyclerView) balance.getView().findViewById(R.id.recycler_view_attendanceFragment))
                .getAdapter().getItemCount());

        databaseDown();
        remake(balance);
        waitShown(app.getString(R.string.exception));
        databaseUp();
        // Dropping the view that the balance reads makes the next load fail; the screen must
        // survive it and close its connection.
        execute("DROP VIEW vwStaffWiseLeaves");
        remake(balance);
        settle();
        assertConnectionsClosed();
        recreateWhileLoading(main, () -> remake(balance));  // turned while the load runs
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static final String LEAVE_ROW = "INSERT INTO StaffLeave (EmpID, LID, LeaveType, ApplyType, LeaveDay,"
            + " Reason, StartDate, EndDate, NoofDays, SesID, ApplyDate, ApStatus)"
            + " VALUES (12, 1, ?, 'Full Day', 'Full Day', 'General', ?, ?, ?, ?, CURRENT_DATE, ?)";

    private static void approvedCasual(LocalDate from, int days, String session) throws Exception {
        // Writes an approved (A) casual run ending days minus one after its start; for example, 4
        // days from the first end on the fourth, with NoofDays 4.
        execute(LEAVE_ROW, "Casual Leave", from.toString(), from.plusDays(days - 1).toString(), days, session, "A");
    }

    /** The success snackbar and the dashboard back (on Sunday its own snackbar replaces it at once). */
    private void applied() {
        if (!isSunday()) {
            waitShown("Leave applied successfully");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragmentIn(main) instanceof DashboardFragment;
            }
        });
    }

    private boolean applyShown() {
        // isShown is false when the button or any of its parents is not visible.
        return main.findViewById(R.id.button_ApplyLeave).isShown();
    }

    private static String textIn(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for a text in the window, letting the screen's clock run (Snackbars animate in and out). */
    private void waitShown(final String text) {
        // Each poll advances the looper by 50 ms so that snackbar animations progress; a timeout
        // is rethrown with the missing text in its message.
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    return shows(main.getWindow().getDecorView(), text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("not shown in time: " + text, e);
        }
    }

    private void openApplyLeave() {
        main = signedInMain();
        tapApplyLeave();
    }

    /** The dashboard's tile, then the screen once its first checks have run. */
    private void tapApplyLeave() {
        main.findViewById(R.id.imageView_leave).performClick();
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // fragmentIn alone could match before the first checks finish, so the hidden
                // progress dialog marks their end.
                return fragmentIn(main) instanceof ApplyLeaveFragment && noTaskRunning();
            }
        });
    }

    /** The fragment's view made again, the instance kept. */
    private void remake(Fragment f) {
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** Waits until only the connections open before (others' than this screen's) stay open. */
    private static String session() throws Exception {
        // Returns the first academic session whose start and end bracket today; tests that need
        // another session pick any other id.
        return rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0];
    }

    /** The screen's tasks show a progress dialog while they run. */
    private static boolean noTaskRunning() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This is false while no dialog has been shown yet, so a wait on it also waits for the
        // first task to start.
        return d != null && !d.isShowing();
    }

    private void waitForTasks() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noTaskRunning();
            }
        });
    }

    private Spinner spinner(int id) {
        return (Spinner) main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static List<String> items(Spinner s) {
        List<String> items = new ArrayList<>();
        // An absent adapter yields an empty list instead of a null dereference.
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            items.add(String.valueOf(s.getAdapter().getItem(i)));
        }
        return items;
    }

    private void select(Spinner s, int position) {
        s.setSelection(position);
        idle();
        // A selection change starts the screen's checks; waiting for the progress dialog to close
        // keeps the next step from racing them.
        waitForTasks();
    }

    /** Taps a date field and sets the day in its picker; returns the day the picker kept. */
    private LocalDate pick(int field, LocalDate day) {
        // Earlier Snackbars time out first, so that the next one shows on an empty queue.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        click(field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence minus one here and plus one when reading the
        // picker back.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        LocalDate kept = LocalDate.of(d.getDatePicker().getYear(), d.getDatePicker().getMonth() + 1,
                d.getDatePicker().getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming fills the field and may start a check task, which the next line waits for.
        idle();
        waitForTasks();
        return kept;
    }
}
