package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import stubs.SchoolWebStandIn;
import stubs.SqlServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: both stand-ins, the database back to its seed before each test, the signed-in
 * state that LoginFragment leaves, and a bounded wait for AsyncTasks and loopj callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The seed's teacher (stubs/sql/seed.sql). */
    protected static final String USER_ID = "rakesh.verma@erp-school.example";
    protected static final String PASSWORD = "Teach@123";
    protected static final String EMP_ID = "12";
    protected static final String MOBILE = "9812000012";
    /** The section the teacher is class teacher of, and its class. */
    protected static final String SECTION_ID = "21";
    protected static final String CLASS_ID = "7";

    protected Application app;

    @Before
    public void standIns() throws Exception {
        SqlServerStandIn.start();
        SchoolWebStandIn.start();
        SqlServerStandIn.reset();
        Files.write(SchoolWebStandIn.outbox(), new byte[0]);
        app = RuntimeEnvironment.getApplication();
        emptySnackbarQueue();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void databaseUp() {
        System.setProperty("school.jdbc.url", SqlServerStandIn.URL);
    }

    /** Until the test ends, ConnectionClass gets no connection (CONN() returns null). */
    protected static void databaseDown() {
        System.setProperty("school.jdbc.url", "jdbc:unreachable:school");
    }

    /** Waits until every connection the app opened is closed again; fails if one stays open. */
    protected static void assertConnectionsClosed() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SqlServerStandIn.openConnections() == 0;
            }
        });
    }

    /**
     * Holds back AsyncTask.execute()'s tasks: their onPreExecute runs, their doInBackground waits
     * until the returned Runnable is run.
     */
    protected static Runnable holdTasks() {
        final CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return new Runnable() {
            public void run() {
                release.countDown();
            }
        };
    }

    /** Opens a dashboard tile while its tasks are held, goes back, then lets the tasks end. */
    protected static void leaveTileWhileLoading(MainActivity main, int tile) {
        Runnable release = holdTasks();
        main.findViewById(tile).performClick();
        idle();
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // its exit animation ends
        release.run();
        settle();
    }

    /** Opens a screen with its tasks held and turns the device before they run. */
    protected static void recreateWhileLoading(MainActivity main, Runnable open) {
        Runnable release = holdTasks();
        open.run();
        main.recreate();
        idle();
        release.run();
        settle();
    }

    /** The TeachersDetails keys LoginFragment writes for the seed's teacher, with "remember me". */
    protected void signIn() {
        app.getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE).edit()
                .putString("OrgID", "1")
                .putString("UserID", USER_ID)
                .putString("User", "Mr. Rakesh Verma")
                .putString("Image", "~/EmpImages/12.jpg")
                .putString("Prefix", "Mr.")
                .putString("EmpID", EMP_ID)
                .putInt("Checked_Remember_me", 1111)
                .commit();
    }

    /** What the dashboard stores on a weekday: the teacher's class-teacher section. */
    protected void classTeacherToday() {
        app.getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE).edit()
                .putString("classId", CLASS_ID)
                .putString("sectionId", SECTION_ID)
                .putString("classSectionName", "VII - A")
                .commit();
    }

    /**
     * The design library's Snackbar queue is a static singleton: a Snackbar still current on an
     * earlier test's (or an earlier MainActivity's) window would hold back every later Snackbar.
     */
    private static void emptySnackbarQueue() {
        try {
            Field queue = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** MainActivity once it has stored the session and shows the dashboard. */
    protected MainActivity signedInMain() {
        emptySnackbarQueue();
        signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragmentIn(main) != null;
            }
        });
        return main;
    }

    protected static Fragment fragmentIn(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks a title in MainActivity's drawer. */
    protected static void pickInDrawer(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no drawer item " + title);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP callbacks). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Waits until the activity shows the text somewhere in its window. */
    protected static void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a shown TextView in the tree has exactly this text. */
    protected static boolean showsExactly(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsExactly(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    /** Waits until no task's progress dialog has shown for a few turns of the looper. */
    protected static void settle() {
        final int[] quiet = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boolean busy = false;
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    busy |= d instanceof ProgressDialog && d.isShowing();
                }
                quiet[0] = busy ? 0 : quiet[0] + 1;
                return quiet[0] >= 5;
            }
        });
    }

    /** The next activity the app started, after the looper has run. */
    protected Intent nextStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Rows of a query on the stand-in's database, each column as text. */
    protected static List<String[]> rows(String sql, Object... params) throws Exception {
        try (Connection c = SqlServerStandIn.open(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<String[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    protected static void execute(String sql, Object... params) throws Exception {
        try (Connection c = SqlServerStandIn.open(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The SMS the web stand-in has sent, one "mobile\ttext" line each. */
    protected static List<String> outbox() throws Exception {
        Path outbox = SchoolWebStandIn.outbox();
        return Files.readAllLines(outbox);
    }

    protected static boolean isSunday() {
        return "Sun".equals(new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()));
    }
}
