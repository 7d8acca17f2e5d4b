/*
 * Robolectric tests of app start. Without a stored login, TabsActivity shows its Login and Contact
 * Us tabs and starts nothing. After signIn, it starts MainActivity and finishes. MainActivity then
 * stores the current academic session and shows the dashboard fragment.
 */
package in.brivatro.o3erp.npsteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.TabsActivity;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;

/** The launcher and the main hub. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsLoginAndContactUsTabs() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
        assertEquals("Login", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Contact Us", tabLayout.getTabAt(1).getText().toString());
        assertTrue(tabs.findViewById(R.id.button_LoginFragment_Login).isShown());
        // A null from nextStarted means the launcher started no other activity.
        assertNull(nextStarted());
    }

    @Test
    public void rememberedLoginGoesStraightToMain() {
        signIn();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so Back from MainActivity does not return to it.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void mainStoresTheCurrentSessionAndShowsTheDashboard() throws Exception {
        MainActivity main = signedInMain();
        String session = app.getSharedPreferences("Current_Session", 0).getString("current_Session", null);
        // The stored session must equal the SesID of the first AcademicSession row whose dates
        // contain today.
        assertEquals(rows("SELECT SesID FROM AcademicSession WHERE CURRENT_DATE BETWEEN SessionStart AND SessionEnd").get(0)[0], session);
        assertTrue(fragmentIn(main) instanceof DashboardFragment);
    }
}
