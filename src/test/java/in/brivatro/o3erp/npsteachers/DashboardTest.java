/*
 * Robolectric tests of the main screen's dashboard. They cover the tiles that open fragments, the
 * punch dialog that writes EmpAttByMachine rows, its failure and GPS-off paths, and the punch
 * details list with its date search. The device's location is faked in two places:
 * ShadowLocationManager holds the fix, and DeviceGeocoder.addresses is a static list that decides
 * whether the fix has an address. punch() finds the dialog by its status text, and TODAY_PUNCH
 * reads back employee 12's row for today. The main field is set by punchDetails and by the
 * leave-while-loading test, and the search test reads it afterwards.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.ScheduleTabsActivity;
import in.brivatro.o3erp.npsteachers.Fragments.ApplyLeaveFragment;
import in.brivatro.o3erp.npsteachers.Fragments.AssignHomework;
import in.brivatro.o3erp.npsteachers.Fragments.AttendanceFragment;
import in.brivatro.o3erp.npsteachers.Fragments.ClassStudentFragment;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;
import in.brivatro.o3erp.npsteachers.Fragments.PunchDetailFragment;
import in.brivatro.o3erp.npsteachers.Fragments.YourLeaveDetailsFragment;

/** The dashboard, punch in / out, punch details. */
public class DashboardTest extends AppTestCase {

    /**
     * The fix coordinates given to the location manager. The geocoder result is set separately, in
     * device().
     */
    private static final double LAT = 21.2514;
    private static final double LNG = 81.6296;
    /**
     * The address line returned for the fix. assertLocation expects exactly this text in the
     * stored location columns.
     */
    private static final String ADDRESS = "12 Station Road, Raipur";
    /**
     * The date format of the punch details rows, for example 05/03/2024 style day/month/year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * The column indices used below: 0 EmpID, 1 in-location, 2 OutTime, 3 out-location, 4
     * ProcessBy, 5 AttStatus. Both mDate and the date of AttDT must be today.
     */
    private static final String TODAY_PUNCH =
            "SELECT EmpID, Locations, OutTime, OutLocation, ProcessBy, AttStatus FROM EmpAttByMachine "
                    + "WHERE EmpID = 12 AND mDate = CURRENT_DATE AND CAST(AttDT AS DATE) = CURRENT_DATE";

    @Test
    public void dashboardStoresTodaysClassTeacherSectionAndTilesOpenTheirScreens() throws Exception {
        MainActivity main = signedInMain();
        settle();
        SharedPreferences stored = app.getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
        // On Sundays no class-teacher section is stored, so the stored ID must be absent.
        if (isSunday()) {
            waitForText(main, "Sunday Today");
            assertNull(stored.getString("sectionId", null));
            classTeacherToday();
        } else {
            // On other days the stored values are section 21, class 7 and the name "VII - A".
            assertEquals("21", stored.getString("sectionId", null));
            assertEquals("7", stored.getString("classId", null));
            assertEquals("VII - A", stored.getString("classSectionName", null));
        }
        opens(main, R.id.imageView_Students, ClassStudentFragment.class);
        opens(main, R.id.imageView_attendance, AttendanceFragment.class);
        opens(main, R.id.imageView_homework, AssignHomework.class);
        opens(main, R.id.imageView_leave_balance_applied, YourLeaveDetailsFragment.class);
        opens(main, R.id.imageView_puch_details, PunchDetailFragment.class);
        opens(main, R.id.imageView_leave, ApplyLeaveFragment.class);
        // Drains the queue of started activities so that nextStarted returns the calendar tile's
        // intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts are not this tile's
        }
        main.findViewById(R.id.imageView_calendar_dash).performClick();
        Intent next = nextStarted();
        assertEquals(ScheduleTabsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void punchInThenPunchOutThenAlreadyPunched() throws Exception {
        MainActivity main = signedInMain();
        settle();
        device(main, true);

        Dialog in = punch(main, "Punch Your Attendence");
        in.findViewById(R.id.btnYs).performClick();
        // A punch in writes one row with OutTime (index 2) still null.
        waitFor(() -> rows(TODAY_PUNCH).size() == 1);
        String[] row = rows(TODAY_PUNCH).get(0);
        assertEquals("12", row[0]);
        assertLocation(row[1]);
        assertNull(row[2]);
        assertEquals("Manual", row[4]);
        assertEquals("P", row[5]);
        // Lets pending work finish before the tile is tapped again.
        settle();

        Dialog out = punch(main, "Punch Out Attendence");
        Button punchOut = (Button) out.findViewById(R.id.btnYs);
        assertEquals("PUNCH OUT", punchOut.getText().toString());
        punchOut.performClick();
        // Punch out fills OutTime on the same row. The row count stays at 1, as checked below.
        waitFor(() -> rows(TODAY_PUNCH).get(0)[2] != null);
        row = rows(TODAY_PUNCH).get(0);
        assertLocation(row[3]);
        settle();

        Dialog again = punch(main, "Already Punched");
        // After both punches the dialog shows no action button.
        assertEquals(View.GONE, again.findViewById(R.id.btnYs).getVisibility());
        assertEquals(1, rows(TODAY_PUNCH).size());
        assertConnectionsClosed();
    }

    @Test
    public void punchInWithNoAddressOrNoDatabaseShowsTheErrorAndStoresNothing() throws Exception {
        punchFails("Punch Your Attendence");
        assertEquals(0, rows(TODAY_PUNCH).size());
    }

    @Test
    public void punchOutWithNoAddressOrNoDatabaseShowsTheErrorAndStoresNothing() throws Exception {
        // Seeds a punch in without OutTime so the tile offers punch out.
        execute("INSERT INTO EmpAttByMachine (EmpID, AttDT, mDate, Locations, ProcessBy, AttStatus) "
                + "VALUES (12, CURRENT_TIMESTAMP, CURRENT_DATE, 'School gate', 'Manual', 'P')");
        punchFails("Punch Out Attendence");
        // The failed punch out leaves OutTime null.
        assertNull(rows(TODAY_PUNCH).get(0)[2]);
    }

    @Test
    public void gpsDisabledAsksToEnableItAndStoresNothing() throws Exception {
        MainActivity main = signedInMain();
        settle();
        // Both providers off: the GPS prompt shows instead of the punch dialog.
        device(main, false);
        main.findViewById(R.id.imageView_punch).performClick();
        idle();
        assertNotNull(dialogShowing("GPS is disabled!"));
        assertNull(dialogShowing("Punch Your Attendence"));
        assertEquals(0, rows(TODAY_PUNCH).size());
    }

    @Test
    public void punchDetailsListThisMonthsPunchesNewestFirst() throws Exception {
        // Expected rows run from yesterday back to three days ago, newest first, but only those
        // still in the current month. On the second day of a month, only the first qualifies.
        List<String> expected = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int k = 1; k <= 3; k++) {
            LocalDate d = today.minusDays(k);
            if (d.getMonth() == today.getMonth()) {
                expected.add(d.format(DMY) + " P");
            }
        }
        RecyclerView list = punchDetails();
        assertEquals(expected, shown(list));  // not this month's days of a year ago
        assertConnectionsClosed();
    }

    @Test
    public void punchDetailsLeftWhileLoadingDoNotCrash() {
        main = signedInMain();
        settle();
        leaveTileWhileLoading(main, R.id.imageView_puch_details);
        // Leaving during the load must land back on the dashboard without a crash.
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
    }

    @Test
    public void punchDetailsSearchFiltersTheListByDate() throws Exception {
        // Seeds today's punch so that a row with today's date appears in the list.
        execute("INSERT INTO EmpAttByMachine (EmpID, AttDT, mDate, Locations, ProcessBy, AttStatus) "
                + "VALUES (12, CURRENT_TIMESTAMP, CURRENT_DATE, 'School gate', 'Manual', 'P')");
        final RecyclerView list = punchDetails();
        final List<String> all = shown(list);
        final String today = LocalDate.now().format(DMY);
        assertTrue(all.contains(today + " P"));

        SearchView search = (SearchView) fragmentIn(main).getView().findViewById(R.id.search_view);
        // Submitting is not needed. The filter follows the query text, and waitFor allows for it
        // to apply later.
        search.setQuery(today, false);
        waitFor(() -> shown(list).equals(Collections.singletonList(today + " P")));
        // Clearing the query must bring back the full list in its original order.
        search.setQuery("", false);
        waitFor(() -> shown(list).equals(all));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Clicks a tile, checks the screen it opened, waits for its loading and goes back. */
    private void opens(MainActivity main, int tile, Class<? extends Fragment> screen) {
        main.findViewById(tile).performClick();
        idle();
        assertTrue(screen.getSimpleName(), screen.isInstance(fragmentIn(main)));
        settle();
        // Returns to the dashboard so the next tile can be clicked on it.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
        settle();
    }

    /** The device's location: GPS on (or off) with a last known fix. */
    private static void device(MainActivity main, boolean gpsOn) {
        // GPS and network are switched on or off together.
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, gpsOn);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // The fix is stamped with the current time so it counts as a fresh last-known location.
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, ADDRESS);
        // A static field: it holds until overwritten, as punchFails does right after calling this.
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    /** The location text stored for a punch: the device's address for its fix. */
    private static void assertLocation(String stored) {
        assertEquals(ADDRESS, stored);
    }

    /**
     * Taps the dialog's punch button with no address for the fix, then with the database down:
     * each time the screen's error shows.
     */
    private void punchFails(String status) {
        MainActivity main = signedInMain();
        settle();
        device(main, true);
        // An empty geocoder result means the fix has no address, which is the first failure case.
        DeviceGeocoder.addresses = Collections.emptyList();
        Dialog dialog = punch(main, status);
        String error = main.getString(R.string.exception);
        dialog.findViewById(R.id.btnYs).performClick();
        waitForText(main, error);
        // Advances the main looper past the snackbar's timeout, so that the second waitForText
        // cannot match the first message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // the snackbar times out
        assertFalse(shows(main.getWindow().getDecorView(), error));
        // Restores the address so the second failure comes only from the database being down.
        device(main, true);
        databaseDown();
        dialog.findViewById(R.id.btnYs).performClick();
        settle();
        waitForText(main, error);
    }

    /** Taps the punch tile and waits for the punch dialog with that status. */
    private static Dialog punch(MainActivity main, final String status) {
        main.findViewById(R.id.imageView_punch).performClick();
        waitFor(() -> dialogShowing(status) != null);
        Dialog d = dialogShowing(status);
        assertEquals(status, ((TextView) d.findViewById(R.id.tv_no)).getText().toString());
        return d;
    }

    private static Dialog dialogShowing(String text) {
        // Only dialogs still showing whose view tree shows the text count. Earlier punch dialogs
        // stay in the shown list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }
    private MainActivity main;

    private RecyclerView punchDetails() {
        main = signedInMain();
        settle();
        main.findViewById(R.id.imageView_puch_details).performClick();
        idle();
        settle();
        final RecyclerView list = (RecyclerView) fragmentIn(main).getView().findViewById(R.id.recycler_view_attendanceFragment);
        // The adapter is set once the fragment's load ends.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Each row as its date and status, the way the adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> shown(RecyclerView list) {
        // A fresh holder is created and bound for every position, so rows are read whether or not
        // the RecyclerView has laid them out.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.textView_attendancemarking_RollNo)).getText().toString().trim()
                    + " " + ((TextView) holder.itemView.findViewById(R.id.textView_attendancemarking_Name)).getText());
        }
        return rows;
    }
}
