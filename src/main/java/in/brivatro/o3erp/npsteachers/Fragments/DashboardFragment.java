/*
 * Builds a teacher's home screen with image tiles. Most tiles swap another fragment into
 * R.id.container or start ScheduleTabsActivity, and one tile runs a punch-in/punch-out attendance
 * flow against a SQL server. When the view is created, it loads the school logo and asks for
 * fine-location permission. Except on Sundays, it also runs getClassSectionDetails to cache
 * today's class and section. The punch tile checks GPS, reads coordinates, then chains
 * getPunchValidation, possibly getPunchOutValidation, then DialogBox, then PunchUserDetails or
 * PunchOut. The AsyncTask inner classes talk only through the fragment's fields (con, exception,
 * empId, DATE, LocationDescription, EmpID, OutTimeEmpID), so each step reads what an earlier step
 * left there.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.Activity.ScheduleTabsActivity;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;
import in.brivatro.o3erp.npsteachers.util.GPSTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class DashboardFragment extends Fragment {
    /**
     * Tile views bound in onCreateView; each gets one click listener there, and imageView_punch is
     * the only one that goes to the database.
     */
    ImageView imageView_Students,imageView_attendance,imageView_calendar_dash,imageView_homework,imageView_leave,imageView_punch,imageView_puch_details,imageView_leave_balance_applied;
    ProgressDialog mProgressDialog;
    View view;
    /**
     * Error flag shared by all the AsyncTasks: doInBackground sets it to 1 on failure, and
     * onPostExecute shows the error Snackbar and resets it to 0, so it must be cleared before the
     * next task reads it.
     */
    int exception = 0;
    /**
     * One ConnectionClass serves every task; each doInBackground stores a fresh connection in con
     * and closes it in its finally block.
     */
    ConnectionClass connectionClass = new ConnectionClass();
    Connection con;
    /**
     * Employee id read as a String from the "TeachersDetails" preferences in each task's
     * onPreExecute; it binds the queries as text.
     */
    String empId;
    RelativeLayout relativeLayout_ProgressBar;
    private ProgressWheel pwOne;
    /**
     * Filled by getPunchOutValidation from today's rows that have an OutTime; a positive value
     * means the punch-out is already recorded, and DialogBox only wires the punch-out button while
     * it is 0.
     */
    private int OutTimeEmpID;
    /**
     * Street address from the Geocoder for the current latitude/longitude; it is written as the
     * in-location or out-location, and it keeps its previous value if a lookup fails.
     */
    String LocationDescription;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * day holds the three-letter English weekday, e.g. "Mon", used both for the Sunday check and
     * as the Days filter; DATE holds the "yyyy-MM-dd HH:mm:ss" timestamp written by the punch
     * tasks.
     */
    String TIME,session,DATE,day,p1,class_,classSectionName;
    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Last class row read by getClassSectionDetails; they stay 0 when no row matches.
     */
    int sectionId,classid_;
    LocationManager locationManager;
    GPSTracker gps;
    /**
     * Coordinates from GPSTracker; they stay 0.0 until getLocation succeeds and keep older values
     * when it cannot get a fix.
     */
    double latitude, longitude;
    int classId;

    private String mParam1;
    private String mParam2;
    /**
     * Integer employee id found by getPunchValidation for today's attendance row; 0 means no
     * punch-in yet, and PunchOut uses it as the UPDATE key.
     */
    private int EmpID;


    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        // The arguments Bundle survives fragment re-creation, unlike constructor fields, which is
        // why the parameters travel this way.
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, so both
        // params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // All lookups target views inside the freshly inflated layout, so they must run after the
        // inflate above.
        imageView_puch_details=(ImageView)view.findViewById(R.id.imageView_puch_details);
        imageView_punch=(ImageView)view.findViewById(R.id.imageView_punch);
        imageView_Students=(ImageView)view.findViewById(R.id.imageView_Students);
        imageView_calendar_dash=(ImageView)view.findViewById(R.id.imageView_calendar_dash);
        imageView_attendance=(ImageView)view.findViewById(R.id.imageView_attendance);
        imageView_homework=(ImageView)view.findViewById(R.id.imageView_homework);
        imageView_leave_balance_applied=(ImageView)view.findViewById(R.id.imageView_leave_balance_applied);
        imageView_leave=(ImageView)view.findViewById(R.id.imageView_leave);
        relativeLayout_ProgressBar=(RelativeLayout)view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel)view.findViewById(R.id.progressBarTwo);

        ImageView imageView_verticalLogo=(ImageView)view.findViewById(R.id.imageView);
        // The logo URL comes from the "schoolImages" preferences; a missing key yields the literal
        // text "null", which Glide cannot load, so the error drawable shows.
        SharedPreferences pref_SchoolImages=getActivity().getSharedPreferences("schoolImages",Context.MODE_PRIVATE);

        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);



        try {
            // Location permission is only requested here, and the request is asynchronous: this
            // method continues without waiting, and the answer goes to the host activity.
            if (ActivityCompat.checkSelfPermission(getContext(), mPermission)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{mPermission},
                        REQUEST_CODE_PERMISSION);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

      // Each navigation tile replaces whatever is in R.id.container and adds the change to the
      // back stack under "fragback", so Back returns to this dashboard.
      imageView_Students.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              FragmentManager fragManager = getActivity().getSupportFragmentManager();
              FragmentTransaction fragTransaction = fragManager.beginTransaction();
              fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

              ClassStudentFragment classStudentFragment = new  ClassStudentFragment();
              fragTransaction.replace(R.id.container, classStudentFragment);
              fragTransaction.addToBackStack("fragback");
              // Commit to done!
              fragTransaction.commit();
          }
      });
      // The schedule opens as a separate activity rather than a fragment, so it does not use the
      // back stack entry the other tiles add.
      imageView_calendar_dash.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              Intent intent = new Intent(getActivity(), ScheduleTabsActivity.class);

              getActivity().startActivity(intent);

          }
      });

        imageView_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                AttendanceFragment attendanceFragment = new    AttendanceFragment();
                fragTransaction.replace(R.id.container, attendanceFragment);
                fragTransaction.addToBackStack("fragback");
                // Commit to done!
                fragTransaction.commit();
            }
        });
        imageView_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                AssignHomework assignHomework = new AssignHomework();
                fragTransaction.replace(R.id.container, assignHomework);
                fragTransaction.addToBackStack("fragback");
                // Commit to done!
                fragTransaction.commit();
            }
        });
        imageView_leave_balance_applied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                YourLeaveDetailsFragment yourLeaveDetailsFragment = new YourLeaveDetailsFragment();
                fragTransaction.replace(R.id.container, yourLeaveDetailsFragment);
                fragTransaction.addToBackStack("fragback");
                // Commit to done!
                fragTransaction.commit();

            }
        });
        imageView_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                ApplyLeaveFragment applyLeaveFragment = new  ApplyLeaveFragment();
                fragTransaction.replace(R.id.container, applyLeaveFragment);
                fragTransaction.addToBackStack("fragback");
                // Commit to done!
                fragTransaction.commit();

            }
        });
        // Starts the punch flow only when the GPS provider is on; coordinates are read first,
        // because later steps geocode latitude and longitude.
        imageView_punch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGpsAvailable()) {
                    getLocation();
                    new getPunchValidation().execute();
                }

            }
        });
        imageView_puch_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                PunchDetailFragment punchDetailFragment = new PunchDetailFragment();
                fragTransaction.replace(R.id.container, punchDetailFragment);
                fragTransaction.addToBackStack("fragback");
                // Commit to done!
                fragTransaction.commit();
            }
        });

        // Today's weekday decides whether the class lookup runs at all; the value is also kept in
        // day for the query.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Locale.ENGLISH fixes the abbreviation to "Sun", "Mon" and so on on every device locale,
        // which the comparison below and the Days column filter both rely on.
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.getTime());
        if (!day.equalsIgnoreCase("Sun")) {
            // Without a network, only a Snackbar is shown and the cached class details in shared
            // preferences are left as they were.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new getClassSectionDetails().execute();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }
        }
        else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Sunday Today\n Please Enjoy", Snackbar.LENGTH_LONG).show();

        }



        return view;
    }

    /**
     * The permission lint warning is suppressed because location access happens inside GPSTracker;
     * a runtime denial is not checked here.
     */
    @SuppressLint("MissingPermission")
    void getLocation() {
        gps = new GPSTracker(getActivity());
        // When no fix is available, the settings alert is shown and latitude/longitude are left
        // unchanged, so the punch flow that follows still runs with the old or 0.0 values.
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it shows a non-cancelable
     * dialog and returns false at once, without waiting for the user's choice.
     */
    private boolean isGpsAvailable() {
        boolean gpsCon = false;

        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setIcon(R.drawable.ic_warning_black_24dp)
                    .setTitle("GPS is disabled!")
                    .setMessage("Without GPS this application will not work! Would you like to enable the GPS?")
                    .setCancelable(false)
                    .setPositiveButton("Enable GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the system location settings; after enabling GPS the
                                    // user has to tap the punch tile again, because nothing
                                    // resumes the flow.
                                    Intent callGpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(callGpsSetting);
                                }
                            })
                    .setNegativeButton("Exit.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        } else {
            gpsCon = true;
        }
        return gpsCon;
    }
    /**
     * Shows the custom punch dialog for one of three status strings and wires the Yes button to
     * start the matching database task. The status is returned unchanged; callers ignore it.
     */
    public String DialogBox(String Status,String type){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a root only supplies layout parameters from R.id.layout_root; the inflated view
        // is then handed to the AlertDialog.
        View layout = inflater.inflate(R.layout.dialogbox,(ViewGroup) getActivity().findViewById(R.id.layout_root));
        final TextView Time = (TextView)layout.findViewById(R.id.tv_yes);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setView(layout);
          final android.app.AlertDialog alertDialog = builder.create();
        final TextView Location = (TextView)layout.findViewById(R.id.tv_no);

        Button btnYes=(Button)layout.findViewById(R.id.btnYs);
        Button btnNo=(Button)layout.findViewById(R.id.btnNo);

        // Time shown in the dialog uses the device's default date-time format; the stored
        // timestamp is formatted separately in each task's onPreExecute.
        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        // Status text must match exactly: "Punch Out Attendence", "Punch Your Attendence" and
        // "Already Punched" come from the validation tasks' onPostExecute.
        if (Status.equals("Punch Out Attendence")){
            // The Yes button gets a listener only while OutTimeEmpID is 0. The caller only sends
            // this status when OutTimeEmpID is not positive, so this holds except for a negative
            // id.
            if (OutTimeEmpID == 0) {
                Location.setText(Status);
                btnYes.setText(type);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(getActivity(), Locale.getDefault());
                            // The address is looked up again at click time so PunchOut writes the
                            // freshest location. An empty address list makes get(0) throw, which
                            // is caught, and PunchOut is then not started.
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            LocationDescription = String.valueOf(addresses.get(0).getAddressLine(0));
                            // The dialog is dismissed only after the task has started; on an
                            // exception it stays open so the user can retry.
                            new PunchOut().execute();
                            alertDialog.dismiss();
                        }
                        catch (Exception e){
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }
        else if (Status.equals("Punch Your Attendence")) {
            // In this branch the button keeps its layout text; type is only applied in the
            // punch-out branch.
            btnYes.setVisibility(View.VISIBLE);
            Location.setText(Status);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(getActivity(), Locale.getDefault());
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        LocationDescription = String.valueOf(addresses.get(0).getAddressLine(0));
                        // PunchUserDetails inserts today's attendance row using the
                        // LocationDescription just resolved above.
                        new PunchUserDetails().execute();
                        alertDialog.dismiss();
                    }
                    catch (Exception e){
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                    }

                }

            });
        }

        else if (Status.equals("Already Punched")){
            // For an already-completed day the confirm button is hidden, so only the No button
            // remains to close the dialog.
            Location.setText(Status);
            btnYes.setVisibility(View.GONE);
        }
        // Fills LocationDescription before the dialog appears; the result is not displayed here,
        // and a failure silently keeps the previous address.
        try{
            Geocoder geocoder;
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude,1);
            LocationDescription = String.valueOf(addresses.get(0).getAddressLine(0));
        }catch (Exception e){}
        Time.setText(currentDateTimeString);
        ImageView image=(ImageView)layout.findViewById(R.id.imageView_getImage);
        image.setImageResource(R.drawable.ic_fingerprint_black_24dp);

            // No only closes the dialog; nothing is written to the database.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

        alertDialog.show();
        return Status;
    }


    /**
     * Records the punch-out time and location on today's attendance row. It runs after
     * getPunchOutValidation reports no OutTime yet and the user confirms in DialogBox.
     */
    public class PunchOut extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute()
        {
            // A non-cancelable spinner blocks the screen until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // empId and session are refreshed from shared preferences on the main thread, before
            // doInBackground reads the fields.
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs =  getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Timestamp captured when the task starts, e.g. formatted as year-month-day then
            // hours:minutes:seconds in 24-hour time, and bound as text to the OutTime column.
            DATE = sdf.format(c.getTime());

        }
        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN();
                if(con == null){
                    z = "Error in connection with SQL server";
                    exception = 1;
                }

                else{
                    z = "Connection with SQL server";


                            // Only rows whose mDate equals the server's current date change, so a
                            // punch-out never touches earlier days.
                            String query="UPDATE  [EmpAttByMachine] SET  OutTime = ? , OutLocation = ? WHERE EmpID = ? and mDate = Convert(Date,GetDate())";
                            Log.e("query",query);
                            PreparedStatement stmt = con.prepareStatement(query);
                            stmt.setString(1, DATE);
                            stmt.setString(2, LocationDescription);
                            // EmpID is the integer found by getPunchValidation in this same flow,
                            // not the empId string from preferences.
                            stmt.setInt(3, EmpID);
                            stmt.executeUpdate();
                }
            }
            catch (SQLException ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;

            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            // The returned text is not used by onPostExecute; success or failure is read from the
            // shared exception flag.
            return z;
        }


        @Override

        protected void onPostExecute(String r){

            mProgressDialog.dismiss();
            // A failed connection or SQL error shows the exception message. Otherwise success is
            // reported, even if the UPDATE matched no rows.
            if(exception == 1){
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else{

                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.succsessfull), Snackbar.LENGTH_LONG).show();

            }
        }


    }
    /**
     * Inserts the day's first attendance row, marked as manual and present, after
     * getPunchValidation finds no row for today and the user confirms.
     */
    public class PunchUserDetails extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs =  getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DATE = sdf.format(c.getTime());

        }
        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN();
                if(con == null){
                    z = "Error in connection with SQL server";
                    exception = 1;
                }

                else{
                    z = "Connection with SQL server";


                    // ProcessBy and AttStatus are fixed literals in the SQL; only the employee,
                    // the two date columns and the location are bound.
                    String query="INSERT INTO [EmpAttByMachine]([EmpID],[AttDT],[mDate],[ProcessBy],[AttStatus],[Locations]) VALUES (?,?,?,'Manual','P',?)";
                    Log.e("query",query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    // The same "yyyy-MM-dd HH:mm:ss" text fills both AttDT and mDate;
                    // getPunchValidation later compares mDate with today's date, so this row makes
                    // the next tap go to the punch-out check.
                    stmt.setString(2, DATE);
                    stmt.setString(3, DATE);
                    stmt.setString(4, LocationDescription);
                    stmt.executeUpdate();
                }
            }
            catch (SQLException ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;

            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }


        @Override

        protected void onPostExecute(String r){

            mProgressDialog.dismiss();
            if(exception == 1){
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else{

                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.succsessfull), Snackbar.LENGTH_LONG).show();

            }
        }


    }


    /**
     * Checks whether today's attendance row already has an OutTime, then opens DialogBox in either
     * the "Already Punched" or the punch-out mode. No progress dialog here: the spinner from
     * getPunchValidation has already been dismissed.
     */
    public class getPunchOutValidation extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs =  getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN();
                if(con == null){
                    z = "Error in connection with SQL server";
                }

                else{
                    z = "Connection with SQL server";
                    // Converting OutTime to a date matches any punch-out recorded today regardless
                    // of time of day.
                    String query="Select EmpID From EmpAttByMachine Where EmpID = ? And Convert(Date,OutTime) = Convert(Date,GetDate())";
                    Log.d("query!!",query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    ResultSet rs = stmt.executeQuery();
                    // Only the last matching row's EmpID is kept; with no rows, OutTimeEmpID keeps
                    // its earlier value, which is 0 on a fresh fragment.
                    if(rs.next()) {
                        do {
                            OutTimeEmpID = rs.getInt("EmpID");
                            Log.d("OutTimeEmpID!!",String.valueOf(OutTimeEmpID));
                        } while (rs.next());
                    }
                    rs.close();
                }
            }
            catch (SQLException ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;

            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }


        @Override

        protected void onPostExecute(String r){
            if(exception == 1){
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
            else if (OutTimeEmpID>0){
                String UserAlredyPunched="Already Punched";
                String PuchType="PUNCHED";
                DialogBox(UserAlredyPunched,PuchType);
            }
            else {
                String UserAlredyPunched="Punch Out Attendence";
                String PuchType="PUNCH OUT";
                DialogBox(UserAlredyPunched,PuchType);

            }
        }
    }

    /**
     * First step of the punch flow: looks for today's attendance row for this employee and stores
     * its integer id in EmpID.
     */
    public class getPunchValidation extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Verifying....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs =  getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN();
                if(con == null){
                    z = "Error in connection with SQL server";
                }

                else{
                    z = "Connection with SQL server";
                    // mDate is compared with the server's date, so the check follows the database
                    // clock rather than the device clock.
                    String query="Select EmpID From EmpAttByMachine Where EmpID = ? And mDate = Convert (Date,GetDate())";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    ResultSet rs = stmt.executeQuery();
                    // Rows update EmpID only when found; with none, EmpID stays as it was, so a
                    // nonzero value from an earlier tap persists for this fragment.
                    if(rs.next()) {
                        do {
                            EmpID = rs.getInt("EmpID");
                        } while (rs.next());
                    }
                    rs.close();
                }
            }
            catch (SQLException ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;

            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }


        @Override

        protected void onPostExecute(String r){

            mProgressDialog.dismiss();
                // Errors short-circuit the flow. EmpID 0 means no punch-in today, so the PUNCH IN
                // dialog opens; any other id hands off to the punch-out check.
                if(exception == 1){
                    exception = 0;
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                }

                else if (EmpID==0){
                    String UserAlredyPunched="Punch Your Attendence";
                    String PuchType="PUNCH IN";
                    DialogBox(UserAlredyPunched,PuchType);
                }
                else {
                    // Started from onPostExecute on the main thread, which AsyncTask.execute
                    // requires.
                    new getPunchOutValidation().execute();
                }


        }


    }
    /**
     * Finds the class this teacher has on today's weekday in the current session and caches its
     * ids and name in the "TodayClassTeachersDetails" preferences for other screens.
     */
    public class getClassSectionDetails extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs =  getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN();
                if(con == null){
                    z = "Error in connection with SQL server";
                }

                else{
                    z = "Connection with SQL server";
                    // Filters on the employee, the weekday abbreviation held in day, e.g. "Tue",
                    // and the session id from "Current_Session".
                    String query="Select Classes,P1,ClassID,EmpID,SectionID " +
                            "From vwClassTeacher " +
                            "Where EmpID= ? And Days = ? And SesID = ?";
                    Log.e("query",query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    stmt.setString(2, day);
                    stmt.setString(3, session);
                    ResultSet rs = stmt.executeQuery();
                    // When several rows match, the fields end up holding the last row's values;
                    // with none they keep their prior values, 0 and null on a fresh fragment.
                    if(rs.next()) {
                        do {
                            sectionId = rs.getInt("SectionID");
                            classid_ = rs.getInt("ClassID");
                            p1=rs.getString("P1");
                            class_ =rs.getString("Classes");

                        } while (rs.next());
                    }
                    rs.close();
                }
            }
            catch (SQLException ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;

            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }


        @Override

        protected void onPostExecute(String r){
            mProgressDialog.dismiss();
            if(exception == 1){
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }

            else{
                // Values are stored as strings. With no matching row, this writes "0", "0" and,
                // because String.valueOf of a null String yields "null", the text "null" as the
                // name.
                SharedPreferences pref = getActivity().getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("classId", String.valueOf(classid_));
                editor.putString("sectionId", String.valueOf(sectionId));
                editor.putString("classSectionName", String.valueOf(class_));
                // apply() writes asynchronously, so a reader that starts immediately after still
                // sees the new values through the same SharedPreferences instance.
                editor.apply();
                Log.e("SectionID", String.valueOf(sectionId));
                Log.e("ClassID", String.valueOf(classid_));
                Log.e("Classes", String.valueOf(class_));
            }
        }
    }
}
