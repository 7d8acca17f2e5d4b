/*
 * Builds the drawer list from a fixed title array and passes the chosen title to MainActivity.
 * setUp, called by the host after the view exists, stores the drawer layout and wires an
 * ActionBarDrawerToggle to it. The click handler and onOptionsItemSelected both rely on what setUp
 * stores.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.NavigationDrawerAdapter;
import in.brivatro.o3erp.npsteachers.R;

/**
 * MainActivity's drawer. A pick closes the drawer and goes to MainActivity.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Row order of the drawer. Each string is also the key MainActivity switches on, so renaming
     * one here needs the same change there.
     */
    private static final String[] TITLES = {"Dashboard", "Schedule", "Attendance", "Daily Diary", "Requirement",
            "To-Do Task", "Student Message", "Change Password", "Log out"};

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        final NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(TITLES, (ActionBarActivity) getActivity());
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on setUp having already stored the layout and the container view.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                ((MainActivity) getActivity()).onNavigationDrawerItemSelected(adapter.getItem(position));
            }
        });
        return drawerList;
    }

    /**
     * Ties the drawer to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as a listener lets its icon follow the drawer as it slides.
        // syncState then matches the icon to the drawer's current open or closed state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.syncState();
        // Without this the fragment would not receive onOptionsItemSelected, and the home button
        // would not open the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press; anything else goes to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
