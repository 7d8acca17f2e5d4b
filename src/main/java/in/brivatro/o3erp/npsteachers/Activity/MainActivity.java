/*
 * Hosts the navigation drawer and swaps screens in R.id.container. On a fresh start it runs
 * getCurrentSession, which writes the current academic session id into the Current_Session
 * preferences that other screens read, then shows the dashboard. Drawer picks arrive as title
 * strings from NavigationDrawerFragment. Some replace the fragment in the container and others
 * start a separate activity, while Log out clears the login preferences and returns to
 * TabsActivity.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.Fragments.ChangePasswordFragment;
import in.brivatro.o3erp.npsteachers.Fragments.DashboardFragment;
import in.brivatro.o3erp.npsteachers.Fragments.NavigationDrawerFragment;
import in.brivatro.o3erp.npsteachers.Fragments.SelectClassSection;
import in.brivatro.o3erp.npsteachers.Fragments.TodayScheduleFragment;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The hub after login: the drawer, and R.id.container where the screens replace each other.
 */
public class MainActivity extends ActionBarActivity {
    ConnectionClass connectionClass = new ConnectionClass();
    int exception = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // setUp must run before any drawer click, because the click handler closes the drawer
        // through the layout that setUp stores.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // After recreation the fragment manager restores the container's fragment, so the session
        // query and first dashboard run only on the first creation.
        if (savedInstanceState == null) {
            new getCurrentSession().execute();
        }
    }

    /**
     * The cases must match NavigationDrawerFragment.TITLES exactly; a title with no case does
     * nothing.
     */
    public void onNavigationDrawerItemSelected(String title) {
        switch (title) {
            case "Dashboard":
                showFragment(new DashboardFragment());
                break;
            case "Schedule":
                showFragment(new TodayScheduleFragment());
                break;
            case "Attendance":
                showFragment(new SelectClassSection());
                break;
            case "Daily Diary":
                startActivity(new Intent(this, DailyDiaryActivity.class));
                break;
            case "Requirement":
                startActivity(new Intent(this, Requirement.class));
                break;
            case "To-Do Task":
                startActivity(new Intent(this, TodoTaskActivity.class));
                break;
            case "Student Message":
                startActivity(new Intent(this, ViewStudentMSGActivity.class));
                break;
            case "Change Password":
                showFragment(new ChangePasswordFragment());
                break;
            case "Log out":
                // Clearing TeachersDetails also drops the remember-me value that TabsActivity
                // checks, so the login tabs show instead of coming straight back here. finish()
                // removes this screen from the stack.
                getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE).edit().clear().apply();
                startActivity(new Intent(this, TabsActivity.class));
                finish();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Stores the session whose dates hold today, which every screen reads, then shows the
     * dashboard.
     */
    public class getCurrentSession extends AsyncTask<String, String, String> {
        String z = "", session;

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Only the first matching row is read; if no session covers today, session
                    // stays null.
                    String query = "SELECT SesID FROM AcademicSession WHERE CONVERT(Date,GETDATE()) BETWEEN CONVERT(Date,SessionStart) AND CONVERT(Date,SessionEnd)";
                    ResultSet rs = con.createStatement().executeQuery(query);
                    if (rs.next()) {
                        session = rs.getString("SesID");
                    }
                    rs.close();
                    con.close();
                }
            } catch (SQLException ex) {
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            // The dashboard is shown after an error too, but this run stores no session.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                // A null session is stored as well, when no connection opened or no session
                // matched. putString with null removes the key.
                SharedPreferences.Editor editor = getSharedPreferences("Current_Session", Context.MODE_PRIVATE).edit();
                editor.putString("current_Session", session);
                editor.apply();
            }
            showFragment(new DashboardFragment());
        }
    }
}
