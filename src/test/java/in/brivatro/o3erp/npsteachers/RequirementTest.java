/*
 * Robolectric tests of the Requirement screen and of the RequirementStatus list, checked against
 * the Requirements table. The drawer opens Requirement, whose submit either inserts a pending row
 * and finishes the screen or shows a toast and leaves the screen and the table unchanged. The
 * screen's FAB opens the status list, which filters by the spinner's status and by the current
 * session. Switching the filter reloads the list asynchronously, and reused rows must not keep a
 * remark or label from an earlier status.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.Requirement;
import in.brivatro.o3erp.npsteachers.Activity.RequirementStatus;

/** Requirement (submit, the rules on the description) and the status list. */
public class RequirementTest extends AppTestCase {

    /** Drawer "Requirement" → the Requirement screen. */
    private Requirement openRequirement() {
        MainActivity main = signedInMain();
        pickInDrawer(main, "Requirement");
        Intent next = nextStarted();
        // Checks the drawer's target before building the screen from the captured intent.
        assertEquals(Requirement.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Requirement.class, next).setup().get();
    }

    private static void submit(Requirement screen, String text) {
        ((EditText) screen.findViewById(R.id.editText_requirement)).setText(text);
        // idle() lets the click handler and the work it posts run before the caller checks the
        // outcome.
        screen.findViewById(R.id.button_Submit).performClick();
        idle();
    }

    private static String session() throws Exception {
        return rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0];
    }

    @Test
    public void submittedRequirementIsSavedPendingForTheTeacherAndSession() throws Exception {
        final Requirement screen = openRequirement();
        String text = "Duster for VIIA"; // exactly 15 letters: the shortest accepted
        submit(screen, text);
        // An accepted submit finishes the screen, so finishing marks the insert as done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("Successfully submitted", ShadowToast.getTextOfLatestToast());
        // CONVERT(Date, RQDate) compares only the date part, so the time of day stored does not
        // matter.
        List<String[]> saved = rows("SELECT EmpID, SesID, OrgID, EntryBy, RStatus, CONVERT(Date, RQDate) = CURRENT_DATE "
                + "FROM Requirements WHERE Description = ?", text);
        assertEquals(1, saved.size());
        // Column order: EmpID, SesID, OrgID, EntryBy, RStatus, saved today; EntryBy is stored as
        // the same EMP_ID text.
        assertArrayEquals(new String[] {EMP_ID, session(), "1", EMP_ID, "Pending", "TRUE"}, saved.get(0));
    }

    @Test
    public void emptyOrShorterThan15LettersIsRefusedWithoutARow() throws Exception {
        Requirement screen = openRequirement();
        // The last dialog before submitting; a new progress dialog would replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        // Blank and space-only text get the empty message; "Need 14 letter" is 14 characters, one
        // below the minimum.
        String[][] cases = {
                {"", " Requirement description cannot be empty"},
                {"      ", " Requirement description cannot be empty"},
                {"Need 14 letter", "Please enter minimum 15 latter"},
        };
        for (String[] c : cases) {
            // Resets so each case reads only its own toast.
            ShadowToast.reset();
            submit(screen, c[0]);
            assertEquals("for \"" + c[0] + "\"", c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        // A refused submit starts no insert (its task would show a progress dialog at once).
        assertSame(before, ShadowDialog.getLatestDialog());
        // The table still holds only the three rows the assertion expects.
        assertEquals("3", rows("SELECT COUNT(*) FROM Requirements").get(0)[0]);
    }

    @Test
    public void statusListShowsTheRequirementsOfThePickedStatus() throws Exception {
        // A pending requirement of the previous session must not be listed.
        String previous = rows("SELECT SesID FROM AcademicSession WHERE SesID <> ?", session()).get(0)[0];
        // A pending row of teacher 12 in the other session; the list must skip it.
        execute("INSERT INTO Requirements (EmpID, Description, ReqDescription, SesID, OrgID, EntryBy, RStatus) "
                + "VALUES (12, 'Old chart paper request', '', ?, 1, '12', 'Pending')", previous);

        Requirement screen = openRequirement();
        screen.findViewById(R.id.fab).performClick();
        Intent next = nextStarted();
        assertEquals(RequirementStatus.class.getName(), next.getComponent().getClassName());
        final RequirementStatus list = Robolectric.buildActivity(RequirementStatus.class, next).setup().get();
        Spinner status = (Spinner) list.findViewById(R.id.spinerStatus);
        // The three statuses in this order; pick() relies on positions 0, 1 and 2.
        assertEquals(3, status.getAdapter().getCount());
        assertEquals("Pending", status.getAdapter().getItem(0));
        assertEquals("Fulfill", status.getAdapter().getItem(1));
        assertEquals("Rejected", status.getAdapter().getItem(2));

        // Pending first, with its date as dd/MM/yyyy.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        waitForText(list, "Two boxes of whiteboard markers");
        // The seeded pending row is expected to be dated two days ago and shown as dd/MM/yyyy in
        // the default locale.
        assertTrue(shows(list.getWindow().getDecorView(), new SimpleDateFormat("dd/MM/yyyy").format(twoDaysAgo.getTime())));
        assertFalse(shows(list.getWindow().getDecorView(), "Old chart paper request"));

        // Position 1 is Fulfill.
        pick(list, status, 1, "Geometry set for classroom demonstration", "Two boxes of whiteboard markers");
        assertTrue(shows(list.getWindow().getDecorView(), "Issued from the store"));
        assertTrue(shows(list.getWindow().getDecorView(), "Fulfill"));
        // The row that showed the pending requirement (no remark) shows the label again.
        assertTrue(shows(list.getWindow().getDecorView(), "Feedback:"));

        // Position 2 is Rejected, with its remark shown.
        pick(list, status, 2, "A projector for VII - B", "Geometry set for classroom demonstration");
        assertTrue(shows(list.getWindow().getDecorView(), "Not in this year's budget"));

        // Back to pending: no remark and no label stay from the rejected one.
        pick(list, status, 0, "Two boxes of whiteboard markers", "A projector for VII - B");
        // After returning to Pending, neither the rejected remark nor the label remains.
        assertFalse(shows(list.getWindow().getDecorView(), "Not in this year's budget"));
        assertFalse(shows(list.getWindow().getDecorView(), "Feedback:"));
    }

    @Test
    public void statusListClosesItsConnections() throws Exception {
        // The session MainActivity stores, without MainActivity (its dashboard has connections of its own).
        signIn();
        app.getSharedPreferences("Current_Session", Context.MODE_PRIVATE).edit().putString("current_Session", session()).commit();
        // Built without an intent, reading the session stored just above.
        RequirementStatus list = Robolectric.buildActivity(RequirementStatus.class).setup().get();
        waitForText(list, "Two boxes of whiteboard markers");
        // Runs a second load before checking that connections are closed.
        pick(list, (Spinner) list.findViewById(R.id.spinerStatus), 1, "Geometry set for classroom demonstration",
                "Two boxes of whiteboard markers");
        assertConnectionsClosed();
    }

    /** Picks a status and waits until the list shows one description in place of another. */
    private static void pick(final Activity list, Spinner status, int position, final String shown, final String gone) {
        // Setting the position then idling lets the selection listener start the reload.
        status.setSelection(position);
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Requiring the old description to be gone keeps a half-updated list from passing.
                return shows(list.getWindow().getDecorView(), shown) && !shows(list.getWindow().getDecorView(), gone);
            }
        });
    }
}
