/*
 * Robolectric tests of the week schedule screen, a tab per day from Monday to Saturday over a
 * ViewPager of day pages, and of the today's-schedule fragment that MainActivity shows from its
 * drawer. Each test signs in through AppTestCase helpers and sometimes changes the database with
 * execute(). It then drives the views and waits for the background loads with waitFor or settle.
 * Rows are read by binding every adapter position, and they are compared with MON_WED_FRI or
 * TUE_THU_SAT. Other tests check that loads close their connections, even when held by holdTasks
 * until the screen is gone and then failing, and that a down database gives the exception text.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.ScheduleTabsActivity;
import in.brivatro.o3erp.npsteachers.Fragments.TodayScheduleFragment;

/** The week's schedule and today's schedule. */
public class ScheduleTest extends AppTestCase {

    /** The seed's periods, "period | class | subject | time", on Mon/Wed/Fri and on Tue/Thu/Sat. */
    private static final List<String> MON_WED_FRI = Arrays.asList(
            "1 | VII - A | Mathematics | 08:00 - 08:40",
            "3 | VII - B | Mathematics | 09:20 - 10:00",
            "5 | VII - A | Science | 10:50 - 11:30");
    /**
     * Days are paired by parity: a tab index i that is even (Monday 0, Wednesday 2, Friday 4) uses
     * MON_WED_FRI, and Calendar.DAY_OF_WEEK values that are even (Monday 2, Wednesday 4, Friday 6)
     * do the same.
     */
    private static final List<String> TUE_THU_SAT = Arrays.asList(
            "1 | VII - A | Mathematics | 08:00 - 08:40",
            "2 | VII - B | Science | 08:40 - 09:20",
            "4 | VII - B | Mathematics | 10:00 - 10:40");

    @Test
    public void weekScheduleShowsEachDaysPeriodsAndTheTeacher() throws Exception {
        // Marks each slot with its day, so that every tab must show its own day's rows.
        execute("UPDATE EmpTimeTable SET TimeSlot = Days + ' ' + TimeSlot");
        // Robolectric records startActivity instead of launching, so the started intent is taken
        // with nextStarted and ScheduleTabsActivity is built from it by hand.
        MainActivity main = signedInMain();
        main.findViewById(R.id.imageView_calendar_dash).performClick();
        Intent intent = nextStarted();
        assertEquals(ScheduleTabsActivity.class.getName(), intent.getComponent().getClassName());
        final ScheduleTabsActivity schedule = Robolectric.buildActivity(ScheduleTabsActivity.class, intent).setup().get();

        // The toolbar is filled from the signed-in teacher: the name seeded for USER_ID and the ID
        // itself.
        assertEquals("Mr. Rakesh Verma", text(schedule, R.id.custom_toolbar_TeacherName));
        assertEquals(USER_ID, text(schedule, R.id.custom_toolbar_TeacherID));

        TabLayout tabs = (TabLayout) schedule.findViewById(R.id.tabs);
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals(days.length, tabs.getTabCount());
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.viewpager);
        // The tab of today's weekday is selected (Sunday leaves the first tab).
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // For example, Wednesday gives DAY_OF_WEEK 4, and 4 - MONDAY (2) is page 2, the
        // "Wednesday" tab.
        assertEquals(dow == Calendar.SUNDAY ? 0 : dow - Calendar.MONDAY, pager.getCurrentItem());

        final FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            final int page = i;
            final List<String> expected = new ArrayList<>();
            // The expected text puts the day's first three letters before the time, matching the
            // UPDATE above. This assumes each row's Days value is that short form.
            for (String row : i % 2 == 0 ? MON_WED_FRI : TUE_THU_SAT) {
                // Worked: in "1 | VII - A | Mathematics | 08:00 - 08:40", lastIndexOf("| ") + 2
                // points at "08:00". On Monday the row becomes "1 | VII - A | Mathematics | Mon
                // 08:00 - 08:40".
                int time = row.lastIndexOf("| ") + 2;
                expected.add(row.substring(0, time) + days[i].substring(0, 3) + " " + row.substring(time));
            }
            // A page's fragment has no view until the pager creates it, and its list fills only
            // after the load. The wait needs both a view and the expected row count.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    View view = pages.getItem(page).getView();
                    return view != null && list(view).getAdapter().getItemCount() == expected.size();
                }
            });
            // The day name is the assertion message, so a failure names the tab whose rows differ.
            assertEquals(days[i], expected, shownPeriods(list(pages.getItem(page).getView())));
            // Selecting a tab must also move the pager to the same page.
            assertEquals(page, pager.getCurrentItem());
        }

        // No picture of the teacher on the web server (404): the "boy" picture for "Mr.".
        final ImageView picture = (ImageView) schedule.findViewById(R.id.custom_toolbar_Student_Icon);
        // The toolbar picture is set asynchronously after the request, so the test waits for any
        // drawable before checking which one it is.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // ShadowBitmap.visualize describes where a Robolectric bitmap came from; for one decoded
        // from a resource, that ends with the resource name.
        String drawn = ShadowBitmap.visualize(shown);
        assertTrue(drawn, drawn.endsWith(":drawable/boy"));
    }

    /**
     * Both passes must leave no open connection. In the first, the loads finish normally. In the
     * second, they are held, the activity is destroyed, and then they are released into a failing
     * query.
     */
    @Test
    public void weekTabsCloseTheirConnectionsAndOutliveTheScreen() throws Exception {
        signIn();
        openEveryTab();
        settle();
        assertConnectionsClosed();

        // The user leaves the screen while every tab's load waits, and the loads then fail.
        Runnable release = holdTasks();
        ActivityController<ScheduleTabsActivity> left = openEveryTab();
        // Dropping the view while the loads are held makes each of them fail once released.
        execute("DROP VIEW vwEmpTimeTable");
        // The screen is fully torn down before any load runs, so the load's result or failure
        // arrives for a destroyed activity.
        left.pause().stop().destroy();
        release.run();
        settle();
        assertConnectionsClosed();
    }

    @Test
    public void weekTabsSaySoWhenTheDatabaseCannotBeReached() {
        signIn();
        // databaseDown comes before the screen opens, so every tab's first load meets the
        // unreachable database.
        databaseDown();
        ScheduleTabsActivity schedule = openEveryTab().get();
        settle();
        waitForText(schedule, schedule.getString(R.string.exception));
    }

    /** Opens the week schedule and visits each day's tab, so that every tab starts its load. */
    private static ActivityController<ScheduleTabsActivity> openEveryTab() {
        ActivityController<ScheduleTabsActivity> controller =
                Robolectric.buildActivity(ScheduleTabsActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        // Six pages, one per day tab. Idling after each move lets the pager create that page's
        // fragment and start its load.
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            idle();
        }
        return controller;
    }

    /**
     * The expected rows depend on the real weekday when the test runs. A Sunday checks the
     * snackbar and an empty list instead.
     */
    @Test
    public void todaysScheduleListsTodaysPeriodsWithRainbowBadges() {
        MainActivity main = signedInMain();
        pickInDrawer(main, "Schedule");
        assertTrue(fragmentIn(main) instanceof TodayScheduleFragment);
        final RecyclerView list = list(fragmentIn(main).getView());
        if (isSunday()) {
            // The snackbar names the day (the dashboard's own Sunday snackbar says more).
            final View window = main.getWindow().getDecorView();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return showsExactly(window, "Sun");
                }
            });
            assertEquals(0, list.getAdapter().getItemCount());
            return;
        }
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Worked: Tuesday gives DAY_OF_WEEK 3, which is odd, so TUE_THU_SAT applies; Friday gives
        // 6, so MON_WED_FRI applies.
        final List<String> expected = dow % 2 == 0 ? MON_WED_FRI : TUE_THU_SAT;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == expected.size();
            }
        });
        assertEquals(expected, shownPeriods(list));
        // Row i's badge must carry rainbow[i], so the array needs at least as many colours as rows
        // (three here).
        int[] rainbow = main.getResources().getIntArray(R.array.rainbow);
        List<View> rows = rowViews(list);
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            TextView badge = (TextView) row.findViewById(R.id.textView_todaySchedule_TypeCircular);
            assertEquals("badge of row " + i, rainbow[i],
                    shadowOf((GradientDrawable) badge.getBackground()).getLastSetColor());
            // Each seeded row is an assigned period, so the assigned layout shows and the free
            // layout is hidden.
            assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout_Assigned_Periods).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.linearLayout_Free_Periods).getVisibility());
        }
    }

    /**
     * Three rounds run in one activity. First a normal load, which must close its connection. Then
     * a held query on a renamed table, released only after the user has moved to the Dashboard, so
     * the failure reaches a fragment no longer shown. Last, a load with the database down, which
     * must show the exception text.
     */
    @Test
    public void todaysScheduleClosesItsConnectionAndReportsFailures() throws Exception {
        MainActivity main = signedInMain();
        settle();
        pickInDrawer(main, "Schedule");
        settle();
        assertConnectionsClosed();
        execute("ALTER TABLE EmpTimeTable RENAME TO EmpTimeTable_gone");
        Runnable release = holdTasks();
        pickInDrawer(main, "Schedule");
        pickInDrawer(main, "Dashboard");                        // left while the query runs
        release.run();
        settle();
        databaseDown();
        pickInDrawer(main, "Schedule");
        final View window = main.getWindow().getDecorView();
        final String failed = main.getString(R.string.exception);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);  // Snackbars animate
                // On a Sunday, the wait ends without looking for the failure text.
                return isSunday() || shows(window, failed);
            }
        });
    }

    /**
     * Both schedule screens use this same RecyclerView id. A missing list fails here, not later
     * with a NullPointerException.
     */
    private static RecyclerView list(View fragmentView) {
        RecyclerView list = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_attendanceFragment);
        assertNotNull(list);
        return list;
    }

    /** The rows the list's adapter renders, "period | class | subject | time". */
    private static List<String> shownPeriods(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(list)) {
            rows.add(text(row, R.id.textView_todaySchedule_TypeCircular) + " | "
                    + text(row, R.id.textView_todaySchedule_ClassSection) + " | "
                    + text(row, R.id.textView_Schedule_Subject) + " | "
                    + text(row, R.id.textView_todaySchedule_Time));
        }
        return rows;
    }

    /** Each row as the list's adapter binds it (the pager's pages are too short to lay out all). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<View> rowViews(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created for every position and bound by the adapter. Rows outside
            // the laid-out area are therefore included, and each gets the adapter's full binding,
            // colours too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * The view must be a TextView; any other view type fails with a ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
