/*
 * Robolectric tests of the teacher's student messages: the sent list (ViewStudentMSGActivity) and
 * the send screen (SendStudentMSGActivity), checked against database rows read with rows() and
 * written with execute(). Navigation only captures intents, so every helper takes the intent from
 * nextStarted(), builds that activity itself and waits until its asynchronous load has filled the
 * list or spinner. The drawer opens the list, the list's FAB opens the sender, and a saved send
 * finishes the sender and starts MainActivity. The tests cover list order, deleting through a
 * confirmation dialog, one row per chosen student, refusing a repeated text per section, and
 * closed connections.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.SendStudentMSGActivity;
import in.brivatro.o3erp.npsteachers.Activity.ViewStudentMSGActivity;

/** The sent messages (list, delete) and sending to chosen students of a class. */
public class MessageTest extends AppTestCase {

    /**
     * Texts of seeded messages: the assertions below expect one stored row of the first and two of
     * the second before any delete.
     */
    private static final String AARAV_MSG = "Aarav did very well in the class test.";
    private static final String GEOMETRY_MSG = "Please bring your geometry box tomorrow.";

    /**
     * Returns the SesID of the session whose dates bracket today; get(0) needs at least one such
     * row, and the inserts and counts below tie rows to this value.
     */
    private static String session() throws Exception {
        return rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0];
    }

    /** Drawer "Student Message" → the sent messages, loaded. */
    private ViewStudentMSGActivity openMessages(MainActivity main) {
        // The drawer only starts the activity, so the test must build the list screen from the
        // intent nextStarted() captured.
        pickInDrawer(main, "Student Message");
        return loadedMessages(nextStarted());
    }

    private static ViewStudentMSGActivity loadedMessages(Intent intent) {
        // Checks the intent's target first, so a wrong navigation fails here rather than later as
        // a missing view.
        assertEquals(ViewStudentMSGActivity.class.getName(), intent.getComponent().getClassName());
        final ViewStudentMSGActivity screen = Robolectric.buildActivity(ViewStudentMSGActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listViewPreview);
        // Waits for laid-out row views, not just for an adapter, so an empty message table would
        // never satisfy this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return screen;
    }

    /** What each row of the list holds: "class - section | text". */
    private static List<String> listed(ViewStudentMSGActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listViewPreview);
        List<String> items = new ArrayList<>();
        // Reads the adapter, not the child views, so rows scrolled off screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListData item = (ListData) list.getAdapter().getItem(i);
            items.add(item.getName() + " | " + item.getDescription());
        }
        return items;
    }

    /** Taps the row at the position (scrolled into view); returns the confirmation dialog. */
    private static AlertDialog tapRow(ViewStudentMSGActivity screen, final int position) {
        final ListView list = (ListView) screen.findViewById(R.id.listViewPreview);
        // setSelection scrolls the row into view; getChildAt indexes only visible children, hence
        // the offset: position 7 with first visible 4 is child 3.
        list.setSelection(position);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View child = list.getChildAt(position - list.getFirstVisiblePosition());
                // Also requires that child to be bound to this position, so a view still showing
                // an older row is not clicked.
                return child != null && list.getPositionForView(child) == position;
            }
        });
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        idle();
        // The newest dialog is taken to be the one the tap opened; isShowing confirms it is up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sentMessagesAreListedNewestFirstAndATappedOneIsDeleted() throws Exception {
        ViewStudentMSGActivity screen = openMessages(signedInMain());
        List<String> shown = listed(screen);
        // Index 0 is the newest message and the last index the oldest.
        assertEquals("VII - B | " + GEOMETRY_MSG, shown.get(0));
        assertEquals("VII - A | " + AARAV_MSG, shown.get(shown.size() - 1));
        // Also checks the text is rendered on screen, not only held by the adapter.
        assertTrue(shows(screen.getWindow().getDecorView(), GEOMETRY_MSG));

        // NO keeps the message.
        int aarav = shown.size() - 1;
        // The negative button is NO; the count right after shows the row is still stored.
        tapRow(screen, aarav).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", rows("SELECT COUNT(*) FROM Android_Message WHERE MsgText = ?", AARAV_MSG).get(0)[0]);
        assertFalse(screen.isFinishing());

        // YES deletes it and the screen reloads itself.
        tapRow(screen, aarav).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // YES finishes this instance and starts a fresh list, so the old one is kept in a final
        // for the callback and the reload is built from the next intent.
        final ViewStudentMSGActivity deleting = screen;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return deleting.isFinishing();
            }
        });
        ViewStudentMSGActivity reloaded = loadedMessages(nextStarted());
        assertFalse(listed(reloaded).contains("VII - A | " + AARAV_MSG));
        assertTrue(listed(reloaded).contains("VII - B | " + GEOMETRY_MSG));
        assertFalse(shows(reloaded.getWindow().getDecorView(), app.getString(R.string.exception)));
        // Only the current session's row is counted, since the delete works on this session's
        // list.
        assertEquals("0", rows("SELECT COUNT(*) FROM Android_Message WHERE MsgText = ? AND SesID = ?", AARAV_MSG, session()).get(0)[0]);
        // Both geometry rows survive, so the delete did not match by text alone.
        assertEquals("2", rows("SELECT COUNT(*) FROM Android_Message WHERE MsgText = ?", GEOMETRY_MSG).get(0)[0]);
        // A statement that returns no result set would log the driver's refusal; its absence shows
        // the delete took its normal path.
        assertFalse("the delete took the error path", driverRefused());
        assertConnectionsClosed();
    }

    /** Whether the app logged the driver's refusal of a statement that returns no result set. */
    private static boolean driverRefused() {
        // Scans every captured log line; any message containing the fragment counts, whatever its
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("must return a result set")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deletingARowKeepsTheSameTextSentToAnotherClassOrSession() throws Exception {
        // Another session's id; get(0) needs at least two sessions seeded.
        String previous = rows("SELECT SesID FROM AcademicSession WHERE SesID <> ?", session()).get(0)[0];
        // A copy of the same text for section 22 of the current session, which lists as "VII - B".
        execute("INSERT INTO Android_Message (SectionID, MsgDate, EmpID, AdmID, MsgText, SesID, EntryBy, OrgID) "
                + "VALUES (22, DATEADD(DAY, -3, CURRENT_DATE), 12, 1004, ?, ?, '12', 1)", AARAV_MSG, session());
        // A copy for section 21 in the other session, so the text is now stored in three places
        // before the delete.
        execute("INSERT INTO Android_Message (SectionID, MsgDate, EmpID, AdmID, MsgText, SesID, EntryBy, OrgID) "
                + "VALUES (21, '2020-01-10', 12, 1001, ?, ?, '12', 1)", AARAV_MSG, previous);
        final ViewStudentMSGActivity screen = openMessages(signedInMain());
        // indexOf picks the first "VII - A" row with the text; -1 would make tapRow fail.
        tapRow(screen, listed(screen).indexOf("VII - A | " + AARAV_MSG)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The other section's copy is still listed after the reload.
        assertTrue(listed(loadedMessages(nextStarted())).contains("VII - B | " + AARAV_MSG));
        // Only the current-session section 21 row is gone; ORDER BY SectionID fixes the order of
        // the expected list.
        assertEquals(Arrays.asList("21 " + previous, "22 " + session()), sections(AARAV_MSG));
    }

    /** "SectionID SesID" of each stored copy of the text. */
    private static List<String> sections(String text) throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] r : rows("SELECT SectionID, SesID FROM Android_Message WHERE MsgText = ? ORDER BY SectionID", text)) {
            out.add(r[0] + " " + r[1]);
        }
        return out;
    }

    /** The message list's FAB → the send screen; null on Sunday, whose branch it checks. */
    private SendStudentMSGActivity openSend(MainActivity main) {
        // openMessages consumes its own started intent, so the next nextStarted() returns the one
        // the FAB starts.
        final ViewStudentMSGActivity messages = openMessages(main);
        messages.findViewById(R.id.fab).performClick();
        Intent next = nextStarted();
        assertEquals(SendStudentMSGActivity.class.getName(), next.getComponent().getClassName());
        // Pressing the FAB also finishes the list screen.
        assertTrue(messages.isFinishing());
        final SendStudentMSGActivity send = Robolectric.buildActivity(SendStudentMSGActivity.class, next).setup().get();
        final Spinner classes = (Spinner) send.findViewById(R.id.spinner_selectClass);
        // Callers treat the null result as "skip": on Sunday the test only checks the "Sun" text
        // and that no classes were loaded.
        if (isSunday()) {
            // No timetable on Sunday: the screen says so and loads no class.
            waitForText(send, "Sun");
            assertNull(classes.getAdapter());
            return null;
        }
        // Waits for both the class spinner and the student RecyclerView to hold at least one
        // entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return classes.getAdapter() != null && classes.getAdapter().getCount() > 0
                        && students(send) != null && students(send).getChildCount() > 0;
            }
        });
        return send;
    }

    private static RecyclerView students(SendStudentMSGActivity send) {
        RecyclerView r = (RecyclerView) send.findViewById(R.id.recycler_view_attendanceFragment);
        // Null until an adapter is set, so callers can poll on it; the view itself exists from the
        // start.
        return r.getAdapter() == null ? null : r;
    }

    /** Picks the class in the spinner and waits for its students in place of the other section's. */
    private static void pickClass(final SendStudentMSGActivity send, String name, final String student, final String other) {
        Spinner classes = (Spinner) send.findViewById(R.id.spinner_selectClass);
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            // Spinner items must be Strings equal to the label, for example "VII - A".
            if (name.equals(classes.getAdapter().getItem(i))) {
                // Selects only when needed: setting the position the spinner already has fires no
                // new selection and so no reload.
                if (classes.getSelectedItemPosition() != i && !name.equals(classes.getSelectedItem())) {
                    classes.setSelection(i);
                    idle();
                }
                // A student of the picked class must show and one of the other class must not, so
                // a stale roster from the previous class cannot pass.
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return shows(send.getWindow().getDecorView(), student) && !shows(send.getWindow().getDecorView(), other);
                    }
                });
                return;
            }
        }
        // Reached only when no spinner item matched the name.
        throw new AssertionError("no class " + name);
    }

    /** Ticks the student's checkbox, scrolling the list to each row in turn. */
    private static void checkStudent(SendStudentMSGActivity send, String name) {
        final RecyclerView list = students(send);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // RecyclerView binds only rows near the view port, so each position is scrolled to
            // before its holder is read.
            list.scrollToPosition(position);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.findViewHolderForAdapterPosition(position) != null;
                }
            });
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (shows(row, name)) {
                // Clicking toggles the switch, so a second call for the same student would untick
                // it; the first matching row is used.
                row.findViewById(R.id.switch_attendancemarking_PorAa).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no student " + name);
    }

    private static void sendText(SendStudentMSGActivity send, String text) {
        ((EditText) send.findViewById(R.id.editText_Message)).setText(text);
        // The text is set before the submit click, so the send reads it.
        send.findViewById(R.id.textView_btn_submit).performClick();
        idle();
    }

    /** A saved send closes the screen and goes back to MainActivity. */
    private void waitFinishing(final SendStudentMSGActivity send) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });
        // After a saved send the next started intent must be MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static List<String> recipients(String text) throws Exception {
        List<String> out = new ArrayList<>();
        // Each row becomes "AdmID SectionID EmpID SesID isToday Status", for example "1001 21 12
        // <session> TRUE 1".
        for (String[] r : rows("SELECT AdmID, SectionID, EmpID, SesID, MsgDate = CURRENT_DATE, Status FROM Android_Message "
                + "WHERE MsgText = ? ORDER BY AdmID", text)) {
            out.add(String.join(" ", r));
        }
        return out;
    }

    @Test
    public void theMessageGoesToTheChosenStudentsOfTheClass() throws Exception {
        MainActivity main = signedInMain();
        // Null on Sunday; the test then passes without checks.
        SendStudentMSGActivity send = openSend(main);
        if (send == null) {
            return;
        }
        pickClass(send, "VII - A", "Aarav Gupta", "Ananya Iyer");
        checkStudent(send, "Aarav Gupta");
        checkStudent(send, "Kabir Singh");
        String text = "Maths olympiad forms are due on Friday.";
        sendText(send, text);
        waitFinishing(send);
        // The exact toast text the app shows after a saved send.
        assertEquals("Submit sucsessfully", ShadowToast.getTextOfLatestToast());
        String s = session();
        List<String> sent = recipients(text);
        // One row per ticked student and no more; ORDER BY AdmID puts 1001 before 1003.
        assertEquals(2, sent.size());
        assertEquals("1001 21 12 " + s + " TRUE 1", sent.get(0));
        assertEquals("1003 21 12 " + s + " TRUE 1", sent.get(1));

        // The sent message heads the list.
        assertEquals("VII - A | " + text, listed(openMessages(main)).get(0));
    }

    @Test
    public void sendingToNoStudentSavesNothingAndSaysSoAndClosesItsConnections() throws Exception {
        // The session MainActivity stores, without MainActivity (its dashboard has connections of its own).
        signIn();
        // commit() writes at once, so the value is in place before the activity is built.
        app.getSharedPreferences("Current_Session", Context.MODE_PRIVATE).edit().putString("current_Session", session()).commit();
        // Built with no intent, so the screen relies on the stored session alone.
        final SendStudentMSGActivity send = Robolectric.buildActivity(SendStudentMSGActivity.class).setup().get();
        if (isSunday()) {
            waitForText(send, "Sun");
            return;
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return students(send) != null && students(send).getChildCount() > 0;
            }
        });
        pickClass(send, "VII - B", "Ananya Iyer", "Aarav Gupta");
        String text = "Bring the signed report cards.";
        sendText(send, text);  // no student ticked
        final String error = app.getString(R.string.exception);
        // Waits for either outcome, so the asserts below fail clearly instead of the wait timing
        // out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(send.getWindow().getDecorView(), error) || send.isFinishing();
            }
        });
        // With no student ticked the screen stays open, no row is saved and every connection it
        // opened is closed.
        assertFalse(send.isFinishing());
        assertTrue(recipients(text).isEmpty());
        assertConnectionsClosed();
    }

    @Test
    public void selectAllSendsToTheWholeSectionAndTheSameMessageThereIsRefused() throws Exception {
        MainActivity main = signedInMain();
        SendStudentMSGActivity send = openSend(main);
        if (send == null) {
            return;
        }
        String text = "Sports day practice starts at 7 am.";
        pickClass(send, "VII - B", "Ananya Iyer", "Aarav Gupta");
        ((CheckBox) send.findViewById(R.id.switch_selectAll)).performClick();
        // Select-all ticks every student of the section; the send then writes their rows.
        idle();
        sendText(send, text);
        waitFinishing(send);
        // The section's three students; substring(0, 7) is "AdmID SectionID", so "1004 22" and
        // "1006 22" are the first and last by AdmID.
        assertEquals(3, recipients(text).size());
        assertEquals("1004 22", recipients(text).get(0).substring(0, 7));
        assertEquals("1006 22", recipients(text).get(2).substring(0, 7));

        // The same text to the same section again: refused, nothing saved, the screen stays.
        send = openSend(main);
        // Same section and same text as before; openSend again consumes the list's own intent.
        pickClass(send, "VII - B", "Ananya Iyer", "Aarav Gupta");
        ((CheckBox) send.findViewById(R.id.switch_selectAll)).performClick();
        idle();
        // Clears the earlier toast so only the answer to this send can end the wait.
        ShadowToast.reset();
        sendText(send, text);
        final SendStudentMSGActivity again = send;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || again.isFinishing();
            }
        });
        assertEquals("Message already posted", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The refusal saved nothing: the count stays at three.
        assertEquals(3, recipients(text).size());

        // The same text to the other section is a new message.
        pickClass(send, "VII - A", "Aarav Gupta", "Ananya Iyer");
        // The other section with one student ticked; the same text is accepted there.
        checkStudent(send, "Diya Mehta");
        sendText(send, text);
        waitFinishing(send);
        assertEquals(4, recipients(text).size());
        // The new row sorts first, since AdmID 1002 is below the others.
        assertEquals("1002 21", recipients(text).get(0).substring(0, 7));
    }
}
