/*
 * Starts SqlServerStandIn and SchoolWebStandIn, builds TabsActivity under Robolectric, and runs
 * its main looper for a while. It then prints the activity's title and walks the view tree depth
 * first, printing each visible text view's text, or its hint in brackets when the text is empty.
 */
package in.brivatro.o3erp.npsteachers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import in.brivatro.o3erp.npsteachers.Activity.TabsActivity;
import stubs.SchoolWebStandIn;
import stubs.SqlServerStandIn;

/**
 * The README's start: both stand-ins, then the launcher under Robolectric, printing what its
 * screen shows (not one of the tests: surefire runs it only when asked with -Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws InterruptedException {
        SqlServerStandIn.start();
        SchoolWebStandIn.start();
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // A hundred rounds of idling, each followed by a 20 ms sleep, give background loads about
        // two seconds to post their results to the main thread.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view group is skipped together with all its children, so only what is on screen
        // gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
