/*
 * Drives the teacher app's account screens under Robolectric: login on the launcher's tabs, the
 * forgot-password chain from SMS OTP to a new password, Contact Us, each drawer entry, change
 * password and log out. Each test builds an activity, clicks real views, then runs the main looper
 * through the base class's waitFor, settle and idle until background queries and HTTP callbacks
 * finish. It then checks toasts, started intents, the TeachersDetails preferences and database
 * rows. Started activities are not launched for the test, so each next screen is built from the
 * intent that nextStarted or waitForStart hands back. Tests that reach the database end with
 * assertConnectionsClosed.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.brivatro.o3erp.npsteachers.Activity.DailyDiaryActivity;
import in.brivatro.o3erp.npsteachers.Activity.ForgetPasswordActivity;
import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.OTP_Activity;
import in.brivatro.o3erp.npsteachers.Activity.Requirement;
import in.brivatro.o3erp.npsteachers.Activity.SendForgetPasswordOTP;
import in.brivatro.o3erp.npsteachers.Activity.TabsActivity;
import in.brivatro.o3erp.npsteachers.Activity.TodoTaskActivity;
import in.brivatro.o3erp.npsteachers.Activity.ViewStudentMSGActivity;
import in.brivatro.o3erp.npsteachers.Fragments.ChangePasswordFragment;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;
import in.brivatro.o3erp.npsteachers.Fragments.SelectClassSection;
import in.brivatro.o3erp.npsteachers.Fragments.TodayScheduleFragment;

/** Login, forgot password, Contact Us, the drawer, change password and log out. */
public class AccountTest extends AppTestCase {

    // ---- login ----------------------------------------------------------------------------------

    @Test
    public void loginOfTheExpiredSchoolIsRefused() throws Exception {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((CheckBox) tabs.findViewById(R.id.checkBox_LoginFragment_Remember)).setChecked(true);
        // A true result proves the field checks passed and the query ran, so the refusal that
        // follows comes from the query's answer, not from validation.
        assertTrue("the query runs", typeAndLogin(tabs, USER_ID, PASSWORD));
        waitForToast("Invalid User ID or Password");
        // No activity starts and the launcher is not finishing, so the user stays on the login
        // screen.
        assertNull(nextStarted());
        assertFalse(tabs.isFinishing());
        // Even with Remember ticked, a refused login writes no Checked_Remember_me key.
        SharedPreferences details = app.getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
        assertFalse(details.contains("Checked_Remember_me"));
    }

    @Test
    public void loginFieldChecksStopBeforeTheQuery() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();

        // Both fields are checked in one click, so both toasts appear together and the query never
        // starts.
        assertFalse(typeAndLogin(tabs, "", ""));
        assertTrue(ShadowToast.showedToast("User ID cannot be left empty"));
        assertTrue(ShadowToast.showedToast("Password cannot be left empty"));

        // "ra" and "T" are each below the three-character minimum, and each field gets its own
        // toast.
        assertFalse(typeAndLogin(tabs, "ra", "T"));
        assertTrue(ShadowToast.showedToast("User ID requires min 3 characters"));
        assertTrue(ShadowToast.showedToast("Password requires min 3 characters"));
        assertNull(nextStarted());
    }

    /** Types both fields and clicks Login; tells whether the login query started (its progress shows). */
    private boolean typeAndLogin(TabsActivity tabs, String user, String password) {
        // Clearing recorded toasts first keeps toasts from an earlier call from satisfying the
        // caller's showedToast checks.
        ShadowToast.reset();
        ((EditText) tabs.findViewById(R.id.editText_LoginFragment_Username)).setText(user);
        ((EditText) tabs.findViewById(R.id.editText_Loginfragment_Password)).setText(password);
        tabs.findViewById(R.id.button_LoginFragment_Login).performClick();
        // The overlay is read right after the click and before the looper runs, so VISIBLE here
        // means the click handler itself started the query; a validation failure leaves it hidden.
        final View progress = tabs.findViewById(R.id.relativeLayout_LoginFragment_ProgressBar);
        boolean started = progress.getVisibility() == View.VISIBLE;
        // Running the looper until the overlay hides again lets the query and its toast finish
        // before the caller asserts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        return started;
    }

    // ---- forgot password ------------------------------------------------------------------------

    @Test
    public void forgotPasswordSendsAnOtpAndStoresTheNewPassword() throws Exception {
        SendForgetPasswordOTP send = otpScreen();
        ((EditText) send.findViewById(R.id.editText_forget_usernumber)).setText(MOBILE);
        send.findViewById(R.id.button_fogetSubmitFragment).performClick();
        // waitForStart both waits out the background request and asserts that the next screen is
        // the OTP activity.
        Intent toOtp = waitForStart(OTP_Activity.class);
        List<String> sms = outbox();
        assertEquals(1, sms.size());
        // The outbox line must start with the seed teacher's mobile and a tab.
        assertTrue(sms.get(0), sms.get(0).startsWith(MOBILE + "\t"));
        // Takes the first standalone four-digit run in the line; the ten-digit mobile can't match
        // because its fifth digit follows the first four with no word boundary.
        Matcher m = Pattern.compile("\\b(\\d{4})\\b").matcher(sms.get(0));
        assertTrue(sms.get(0), m.find());
        String otp = m.group(1);

        // Built from the intent the app started, so the OTP screen gets whatever extras that
        // intent carries.
        OTP_Activity otpScreen = Robolectric.buildActivity(OTP_Activity.class, toOtp).setup().get();
        EditText otpField = (EditText) otpScreen.findViewById(R.id.editText_OTP);
        otpField.setText("0000");  // the app's OTPs run 1000..9999
        otpScreen.findViewById(R.id.button_continue).performClick();
        // A wrong code only toasts; nothing starts.
        assertTrue(ShadowToast.showedToast("Wrong OTP"));
        assertNull(nextStarted());
        otpField.setText(otp);
        otpScreen.findViewById(R.id.button_continue).performClick();
        Intent toReset = nextStarted();
        assertEquals(ForgetPasswordActivity.class.getName(), toReset.getComponent().getClassName());
        // Accepting the right code also finishes the OTP screen.
        assertTrue(otpScreen.isFinishing());

        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, toReset).setup().get();
        EditText pass = (EditText) reset.findViewById(R.id.editText_ForgetPassword_Password);
        EditText confirm = (EditText) reset.findViewById(R.id.editText_ForgetPassword_ConfirmPassword);
        View submit = reset.findViewById(R.id.button_ForgetPassword_Submit);
        submit.performClick();
        // Both fields empty is the first refusal; the expected text keeps the app's trailing
        // space.
        assertTrue(ShadowToast.showedToast("Please Enter Password "));
        pass.setText("New@456");
        confirm.setText("New@457");
        submit.performClick();
        assertTrue(ShadowToast.showedToast("Password and Confirm Password did not match"));
        // The latest dialog, if any, must not be a showing one, proving the mismatched pair
        // started no update.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("a refused pair started the update", progress == null || !progress.isShowing());
        // The AndroidPass column still holds the seed password.
        assertEquals(PASSWORD, androidPass());

        confirm.setText("New@456");
        submit.performClick();
        // A matching pair updates the row and returns to the launcher; waitForStart waits through
        // the background update.
        Intent back = waitForStart(TabsActivity.class);
        assertEquals("New@456", androidPass());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesShortAndUnknownMobiles() throws Exception {
        SendForgetPasswordOTP send = otpScreen();
        EditText number = (EditText) send.findViewById(R.id.editText_forget_usernumber);
        number.setText("98120");
        send.findViewById(R.id.button_fogetSubmitFragment).performClick();
        // Checked without waiting for the looper, so the five-digit number is refused
        // synchronously in the click.
        assertTrue(ShadowToast.showedToast("Wrong Mobile Number"));

        number.setText("9812000001");  // the principal's: no app account
        send.findViewById(R.id.button_fogetSubmitFragment).performClick();
        // A well-formed number is refused only after its request completes, so the toast is
        // awaited.
        waitForToast("Invalid mobile number");
        assertNull(nextStarted());
        // No SMS was written, no OTP screen started and the password is unchanged.
        assertTrue(outbox().isEmpty());
        assertEquals(PASSWORD, androidPass());
    }

    /** The launcher's "Forgot password?" text, and the screen it starts. */
    private SendForgetPasswordOTP otpScreen() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // The Forgot password text starts the OTP-request screen, which is then built from that
        // intent.
        tabs.findViewById(R.id.textView_LoginFragment_ForgotPassword).performClick();
        Intent next = nextStarted();
        assertEquals(SendForgetPasswordOTP.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SendForgetPasswordOTP.class, next).setup().get();
    }

    // ---- Contact Us -----------------------------------------------------------------------------

    @Test
    public void contactUsShowsNothingOfAnExpiredSchool() {
        final TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        // The view is looked up on every turn and null counts as not done, so the wait also covers
        // the time before the tab's layout exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View progress = tabs.findViewById(R.id.relativeLayout_ContactusFragment_ProgressBar);
                return progress != null && progress.getVisibility() == View.GONE;
            }
        });
        TextView phone = (TextView) tabs.findViewById(R.id.textView_ContactusFragment_Phone);
        // The phone field is on screen, yet it and the other three fields hold empty strings.
        assertTrue(phone.isShown());
        assertEquals("", phone.getText().toString());
        assertEquals("", text(tabs, R.id.textView_ContactusFragment_Cell));
        assertEquals("", text(tabs, R.id.textView_ContactusFragment_Email));
        assertEquals("", text(tabs, R.id.textView_ContactusFragment_Address));
        assertConnectionsClosed();
    }

    @Test
    public void loginAndContactUsLeftWhileLoadingDoNotCrash() {
        // Held before the activity is built, so every task started from here runs onPreExecute but
        // waits in doInBackground until release runs.
        Runnable release = holdTasks();
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = controller.get();
        idle();
        // Captured now so the overlays can still be read after the activity is destroyed.
        final View contact = tabs.findViewById(R.id.relativeLayout_ContactusFragment_ProgressBar);
        final View login = tabs.findViewById(R.id.relativeLayout_LoginFragment_ProgressBar);
        ((EditText) tabs.findViewById(R.id.editText_LoginFragment_Username)).setText(USER_ID);
        ((EditText) tabs.findViewById(R.id.editText_Loginfragment_Password)).setText(PASSWORD);
        tabs.findViewById(R.id.button_LoginFragment_Login).performClick();
        // The activity is taken through destroy while the tasks are still held, so their results
        // arrive after it is gone.
        controller.pause().stop().destroy();
        release.run();
        // Both overlays end GONE, and an exception in either completion would surface from the
        // looper run inside waitFor and fail the test.
        waitFor(() -> contact.getVisibility() == View.GONE && login.getVisibility() == View.GONE);
        assertConnectionsClosed();
    }

    // ---- the drawer -----------------------------------------------------------------------------

    @Test
    public void everyDrawerTitleReachesItsScreen() {
        MainActivity main = signedInMain();
        // Waits out the dashboard's own loading so the first pick starts from a quiet screen.
        settle(main);
        // Titles that replace the fragment in R.id.container, each paired with the class it must
        // leave there.
        Object[][] fragments = {{"Schedule", TodayScheduleFragment.class}, {"Attendance", SelectClassSection.class},
                {"Change Password", ChangePasswordFragment.class}, {"Dashboard", DashboardFragment.class}};
        for (Object[] f : fragments) {
            pickInDrawer(main, (String) f[0]);
            // The failure message names the fragment actually shown.
            assertTrue(f[0] + " shows " + fragmentIn(main), ((Class<?>) f[1]).isInstance(fragmentIn(main)));
            // Each fragment's loading is settled before the next pick.
            settle(main);
        }
        // Titles that start a separate activity; the started intent's class is checked for each.
        Object[][] activities = {{"Daily Diary", DailyDiaryActivity.class}, {"Requirement", Requirement.class},
                {"To-Do Task", TodoTaskActivity.class}, {"Student Message", ViewStudentMSGActivity.class}};
        for (Object[] a : activities) {
            pickInDrawer(main, (String) a[0]);
            Intent next = nextStarted();
            assertNotNull(a[0] + " started nothing", next);
            assertEquals(((Class<?>) a[1]).getName(), next.getComponent().getClassName());
        }
        // None of the picks finishes MainActivity.
        assertFalse(main.isFinishing());
    }

    // ---- change password ------------------------------------------------------------------------

    @Test
    public void changePasswordOfTheExpiredSchoolIsRefused() throws Exception {
        MainActivity main = signedInMain();
        settle(main);
        pickInDrawer(main, "Change Password");
        Fragment screen = fragmentIn(main);
        assertTrue(screen instanceof ChangePasswordFragment);
        View view = screen.getView();
        EditText pass = (EditText) view.findViewById(R.id.editText_ChangePasswordFragment_Password);
        EditText confirm = (EditText) view.findViewById(R.id.editText_ChangePasswordFragment_ConfirmPassword);
        View change = view.findViewById(R.id.button_ChangePasswordFragment_ChangePassword);

        ShadowToast.reset();
        change.performClick();
        assertTrue(ShadowToast.showedToast("Please Enter Password "));
        // The empty-password refusal never shows the inline progress bar.
        assertFalse(view.findViewById(R.id.relativeLayout_ChangePasswordFragment_ProgressBar).isShown());

        pass.setText("New@456");
        confirm.setText("New@456");
        ShadowToast.reset();
        change.performClick();
        // A matching pair reaches the server and is answered with this toast.
        waitForToast("Kindly Try Again");
        // The stored password stays the seed one after the refusal.
        assertEquals(PASSWORD, androidPass());
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
        // The remember-me value signIn stored (1111) is left as it was.
        assertEquals(1111, app.getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE).getInt("Checked_Remember_me", 0));
        assertConnectionsClosed();
    }

    @Test
    public void changePasswordLeftWhileSavingDoesNotCrash() {
        MainActivity main = signedInMain();
        settle(main);
        pickInDrawer(main, "Change Password");
        View view = fragmentIn(main).getView();
        ((EditText) view.findViewById(R.id.editText_ChangePasswordFragment_Password)).setText("New@456");
        ((EditText) view.findViewById(R.id.editText_ChangePasswordFragment_ConfirmPassword)).setText("New@456");
        final View bar = view.findViewById(R.id.relativeLayout_ChangePasswordFragment_ProgressBar);
        // Held only after the screen has loaded, so the save task is the one that waits.
        Runnable release = holdTasks();
        view.findViewById(R.id.button_ChangePasswordFragment_ChangePassword).performClick();
        // Switching to Dashboard removes the change-password fragment while its save is pending.
        pickInDrawer(main, "Dashboard");
        release.run();
        // The bar was captured from the removed fragment's view; GONE shows the save's completion
        // still ran against it.
        waitFor(() -> bar.getVisibility() == View.GONE);
        settle(main);
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
    }

    // ---- log out --------------------------------------------------------------------------------

    @Test
    public void logOutClearsTheTeacherAndReturnsToLogin() {
        MainActivity main = signedInMain();
        settle(main);
        pickInDrawer(main, "Log out");
        // Log out removes every TeachersDetails key, not only the remember-me flag.
        assertTrue(app.getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent next = nextStarted();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The launcher now stays on the Login tab.
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // A fresh launcher built with the emptied preferences starts no other activity.
        assertNull(nextStarted());
        assertTrue(tabs.findViewById(R.id.button_LoginFragment_Login).isShown());
    }

    // ---- Helpers --------------------------------------------------------------------------------

    private static String text(Activity activity, int id) {
        // Unlike the base class's text(View, int), this reads through the activity and does not
        // trim, so the Contact Us checks compare the exact string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String androidPass() throws Exception {
        // First row, first column; an absent user row throws IndexOutOfBoundsException here.
        return rows("SELECT AndroidPass FROM AcademicUserDetails WHERE UserID = ?", USER_ID).get(0)[0];
    }

    /** Waits for a toast with the text (the app adds a trailing space to some). */
    private static void waitForToast(final String text) {
        // waitFor reports a timeout as an AssertionError; catching it lets the failure name the
        // latest toast instead.
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Also accepts the text with one trailing space, so callers can pass it
                    // without one.
                    return ShadowToast.showedToast(text) || ShadowToast.showedToast(text + " ");
                }
            });
        } catch (AssertionError e) {
            fail("no toast \"" + text + "\"; latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for the app to start the activity; returns its intent. */
    private Intent waitForStart(final Class<?> activity) {
        // A one-element array lets the anonymous Callable hand the intent back.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = nextStarted();
                if (next != null) {
                    // Any started intent is checked at once, so a wrong screen fails immediately
                    // instead of timing out.
                    assertEquals(activity.getName(), next.getComponent().getClassName());
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Also waits for the screens that load under an inline progress bar instead of a dialog. */
    private static void settle(final MainActivity main) {
        // Progress dialogs first, then MainActivity's inline bar; a bar that is missing or hidden
        // counts as settled.
        settle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View bar = main.findViewById(R.id.relativeLayout_ProgressBar);
                return bar == null || !bar.isShown();
            }
        });
    }
}
