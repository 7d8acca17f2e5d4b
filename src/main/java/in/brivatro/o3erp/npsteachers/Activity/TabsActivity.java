/*
 * Launch screen that either skips straight to MainActivity or shows a two-page pager of the login
 * and contact fragments with a tab strip.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import in.brivatro.o3erp.npsteachers.Fragments.Contactus;
import in.brivatro.o3erp.npsteachers.Fragments.LoginFragment;
import in.brivatro.o3erp.npsteachers.R;

/**
 * The launcher: Login and Contact Us tabs, or straight to MainActivity when "remember me" was
 * checked at login.
 */
public class TabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the stored value 1111 skips login, and a missing key reads as 0. Checking before
        // setContentView means no layout is inflated when skipping, and finish() keeps this screen
        // off the back stack.
        if (getSharedPreferences("TeachersDetails", MODE_PRIVATE).getInt("Checked_Remember_me", 0) == 1111) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the contact page; getCount limits positions to 0
                // and 1.
                return position == 0 ? new LoginFragment() : new Contactus();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Login" : "Contact Us";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
