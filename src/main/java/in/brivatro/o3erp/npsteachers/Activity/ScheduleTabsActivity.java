/*
 * Shows the teacher's weekly timetable as six swipeable weekday tabs, with a toolbar holding the
 * teacher's name, id and picture read from stored login preferences. onCreate fills the toolbar,
 * builds the pager and links the tabs. onResume then moves the pager to the tab for today. The
 * picture path is built from the schoolURL resource and the stored image path, and it is probed by
 * a background task only when a network is available. That task's result decides between a rounded
 * default drawable chosen by _Prefix and a Glide load. The task reads completeIconPath, URL and
 * _Prefix from the activity, so these must be set before it starts.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.ImageConverter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.Fragments.NavigationDrawerFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.FridayFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.MondayFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.SaturdayFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.ThursdayFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.TuesdayFragment;
import in.brivatro.o3erp.npsteachers.Fragments.Schedule.WednesdayFragment;
import in.brivatro.o3erp.npsteachers.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleTabsActivity extends AppCompatActivity {
    Toolbar custom_toolbar;
    String day;
    AlertDialog alertDialog;
    ImageView custom_toolbar_Student_pic;
    TextView custom_toolbar_TeacherName, custom_toolbar_TeacherID;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    ImageView custom_toolbar_icon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String update_value,Update_status;
    private static final String TAG = ScheduleTabsActivity.class.getSimpleName();
    ProgressDialog bar;
    private String schoolURL;
    Context context = this;
    String _Image, URL, _Name, _UserId, _Prefix;
    String completeIconPath;
    Bitmap bitmap;
    Bitmap x;
    private int[] tabIcons = {
            R.drawable.ico_news,
            R.drawable.ico_album,
            R.drawable.ico_phone,
            R.drawable.ico_login
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_tabs);

        // Must be read before setActionBarIcon, which concatenates onto schoolURL.
        schoolURL = getResources().getString(R.string.schoolURL);
        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_TeacherID = (TextView) findViewById(R.id.custom_toolbar_TeacherID);
        custom_toolbar_Student_pic = (ImageView) findViewById(R.id.custom_toolbar_Student_Icon);
        //Fetch the preference stored while login

        SharedPreferences pref = getApplicationContext().getSharedPreferences("TeachersDetails", 0); // 0 for private mode
        _Name = pref.getString("User", "null");
        _UserId = pref.getString("UserID", "null");
        _Image = pref.getString("Image", "null");
        // Strips every tilde, so a stored "~/img/a.jpg" becomes "/img/a.jpg".
        URL = _Image.replaceAll("\\~", "");
        // _Prefix is assigned before setActionBarIcon starts the task, whose onPostExecute uses it
        // to pick the girl or boy default.
        _Prefix = pref.getString("Prefix", "null.");
        setActionBarTitle(_Name);
        setActionBarUsername(_UserId);
        setActionBarIcon(URL);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
    }


    public void setActionBarTitle(String tittle) {
        custom_toolbar_TeacherName.setText(tittle);
    }

    public void setActionBarUsername(String Id) {
        custom_toolbar_TeacherID.setText(Id);
    }

    public void setActionBarIcon(String icon) {

        // Drops the first character of icon, e.g. "/img/a.jpg" becomes "img/a.jpg" appended to
        // schoolURL; icon must be non-empty, since substring(1) on an empty string throws
        // StringIndexOutOfBoundsException.
        completeIconPath = schoolURL.concat(icon.substring(1));

        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
            new getImage().execute();
        } else {
            // Without a network the picture is not requested at all, and the toolbar image keeps
            // its layout default.
            showAlertDialog("No Internet Connection", true);
        }
    }

// Add Fragments to Tabs

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFrag calls fixes tab positions 0 to 5, Monday to Saturday, which
        // onResume relies on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new MondayFragment(), "Monday");
        adapter.addFrag(new TuesdayFragment(), "Tuesday");
        adapter.addFrag(new WednesdayFragment(), "Wednesday");
        adapter.addFrag(new ThursdayFragment(), "Thursday");
        adapter.addFrag(new FridayFragment(), "Friday");
        adapter.addFrag(new SaturdayFragment(), "Saturday");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFrag appends to both, so a position
     * indexes the same page in each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new fragment per
            // call.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Requests completeIconPath. If the server answers not found (FileNotFoundException), a
     * rounded default picture is set; otherwise Glide loads the picture, with the default as its
     * error image.
     */
    public class getImage extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int fileNotFoundException = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                URL url = new URL(completeIconPath);
                HttpURLConnection cc = (HttpURLConnection) url.openConnection();
                // getInputStream forces the request, so the server's answer decides which
                // exception, if any, is thrown.
                cc.setRequestProperty("User-agent", "Mozilla/4.0");
                // connect() alone reads no answer; getInputStream() throws FileNotFoundException
                // for a picture the server does not have.
                cc.getInputStream().close();
            } catch (FileNotFoundException e) {
                // This catch must precede IOException because FileNotFoundException is a subclass
                // of it.
                e.printStackTrace();
                fileNotFoundException = 1;

            } catch (IOException ex) {
                // Other I/O errors leave the flag at 0, so the Glide path still runs and falls
                // back to the error drawable if loading fails.
                ex.printStackTrace();
            }

            return z;
        }

        @Override
        protected void onPostExecute(String s) {

            if (fileNotFoundException == 1) {

                // Case-insensitive match, but "Miss" has no dot and "Mrs." has one: "mrs."
                // matches, while "Mrs" falls to the boy picture.
                if (_Prefix.equalsIgnoreCase("Miss") || _Prefix.equalsIgnoreCase("Mrs.")) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.girl);
                    // The bitmap is decoded and rounded with radius 100 before display, whereas
                    // the Glide path applies no rounding.
                    Bitmap res = ImageConverter.getRoundedCornerBitmap(bitmap, 100);
                    custom_toolbar_Student_pic.setImageBitmap(res);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.boy);
                    Bitmap res = ImageConverter.getRoundedCornerBitmap(bitmap, 100);
                    custom_toolbar_Student_pic.setImageBitmap(res);
                }
            } else {

                if (_Prefix.equalsIgnoreCase("Miss") || _Prefix.equalsIgnoreCase("Mrs.")) {
                    Glide.with(getApplicationContext()).load(getResources().getString(R.string.schoolURL).concat(URL)).error(R.drawable.girl).into(custom_toolbar_Student_pic);
                } else {
                    Glide.with(getApplicationContext()).load(getResources().getString(R.string.schoolURL).concat(URL)).error(R.drawable.boy).into(custom_toolbar_Student_pic);
                }
            }
        }
    }

    private void displayFirebaseRegId() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Calendar calendar = Calendar.getInstance();

        // Select the tab of the current weekday
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        // Sunday matches no branch, so on Sundays the pager stays on its current page, which is
        // Monday on first launch.
        if (Calendar.MONDAY == today) {
            viewPager.setCurrentItem(0);

        } else if (Calendar.TUESDAY == today) {
            viewPager.setCurrentItem(1);

        } else if (Calendar.WEDNESDAY == today) {
            viewPager.setCurrentItem(2);

        } else if (Calendar.THURSDAY == today) {
            viewPager.setCurrentItem(3);

        } else if (Calendar.FRIDAY == today) {
            viewPager.setCurrentItem(4);

        } else if (Calendar.SATURDAY == today) {
            viewPager.setCurrentItem(5);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showAlertDialog(String message, boolean finish) {

        // Stays until dismissed; the Dismiss action's handler is empty, and tapping it only closes
        // the snackbar.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        snackbar.show();

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
