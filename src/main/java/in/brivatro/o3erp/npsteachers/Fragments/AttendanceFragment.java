/*
 * Lets the day's class teacher record a section's attendance in an SQL database over JDBC. When
 * the view is created it reads the class and section from shared preferences; if either is missing
 * it falls back to the dashboard. Otherwise CheckAttendenceforstudent looks for a DayAttID stamped
 * today and either opens AttendanceStatusActivity or runs getStudents, which loads the roster into
 * a searchable RecyclerView. Submit runs putAbsentStudentsData, whose onPostExecute starts
 * putPresentStudentsData, which then posts the SMS request and returns to the dashboard; Delete
 * runs CheckAttendence, which starts DeleteAttendence only when today's rows exist. Each task is
 * started from the previous one's onPostExecute, and all of them share the connection field,
 * progress dialog, exception flag and student lists.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.brivatro.o3erp.npsteachers.Activity.AttendanceStatusActivity;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.AttendanceArrayListAdapter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import android.support.v7.widget.DividerItemDecoration;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SearchView's query listener itself, so search text goes straight to the roster
 * adapter. Every inner AsyncTask reads and writes the fields below instead of passing values to
 * the next task.
 */
public class AttendanceFragment extends Fragment  implements SearchView.OnQueryTextListener{
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //fragment views and layout elements..........
    View view;
    TextView textView_delete;
    RelativeLayout relativeLayout_ProgressBar;
    private ProgressWheel pwOne;
    LinearLayout linearLayout_search_bar,linearLayout_rollnumber;
    RecyclerView recyclerView;
    SearchView searchView;
    Button button_submit;
    EditText edittext_search;
    TextView textView_search,textView3,textView_SelectAttendanceDate;
    private String mParam1;
    private String mParam2;
    ProgressDialog prgDialog;
    private Context mContext;

    //ArrayList to store student details[name,admId,present,absent]
    ArrayList<ListData> allStudentArrayList=new ArrayList<>();
    /**
     * Rebuilt in putAbsentStudentsData.onPreExecute from roster entries whose flag is true; these
     * rows are inserted with AttStatus 'A'.
     */
    ArrayList<ListData> absentStudentArrayList=new ArrayList<>();
    /**
     * Rebuilt in putPresentStudentsData.onPreExecute from roster entries whose flag is false;
     * these rows are inserted with AttStatus 'P'.
     */
    ArrayList<ListData> presentStudentArrayList=new ArrayList<>();
    /**
     * Source of JDBC connections; every background task calls CONN() and treats a null result as
     * no connection.
     */
    ConnectionClass connectionClass = new ConnectionClass();

    //for teachers details
    String ClassId,SectionId,OrgID,User,EmpID,session;

    //for date picker
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * _Month holds the 1-based month, taken once in onCreateView rather than at submit, and is
     * stored in the Months column of each inserted row.
     */
    private int dayOfWeek_int,_Month,dayStart,monthStart,yearStart;

    //for progress dialog
    ProgressDialog mProgressDialog;
    AttendanceArrayListAdapter attendanceArrayListAdapter;
    ListData ld;
    /**
     * Set to 1 by any background task that hits an exception, and by the today lookups and the
     * present insert when they get no connection. Each task's onPostExecute reports it and resets
     * it to 0.
     */
    int exception =0;
    int sectionID;
    /**
     * Day of month as an unpadded string, e.g. the 7th gives "7"; stored in the AttDates column
     * and, like _Month, fixed when the view is created.
     */
    String _day;
    
    /**
     * Shared by all tasks: each doInBackground assigns a fresh connection here and closes it in
     * its finally block, so between tasks it holds a closed connection.
     */
    Connection con_demo,con;

    /**
     * Built by getStudents as "ATT" plus the Nos parameter. It is bound as DayAttID into every
     * absent and present insert, so rows written here come back as Atid in the later today
     * lookups.
     */
    String _DayAttID;
    String todayAttDate;
    RequestParams params = new RequestParams();

    public AttendanceFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the argument Bundle, which the framework keeps when it re-creates
     * the fragment, unlike constructor arguments.
     */
    public static AttendanceFragment newInstance(String param1, String param2) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, and in that
        // case both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        view =  inflater.inflate(R.layout.fragment_attendance, container, false);
        // Dialog used only around the SMS request; it is not cancelable and is hidden in both HTTP
        // callbacks.
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setCancelable(false);

        //shared preferences to get class and classteacher details................................
        SharedPreferences prefs_Class = getActivity().getSharedPreferences(
                "TodayClassTeachersDetails", Context.MODE_PRIVATE);
        // A missing key gives null, which the guard below treats the same as "0".
        ClassId = prefs_Class.getString("classId",null);
        SectionId = prefs_Class.getString("sectionId",null);

        textView_delete=(TextView)view.findViewById(R.id.textView_delete);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        relativeLayout_ProgressBar=(RelativeLayout)view.findViewById(R.id.relativeLayout_ProgressBar);
        linearLayout_search_bar=(LinearLayout)view.findViewById(R.id.textView_ClasstextView_Class2);//search view bar
        linearLayout_rollnumber=(LinearLayout)view.findViewById(R.id.textView_ClasstextView_Class22);
        button_submit = (Button) view.findViewById(R.id.button_submit);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        searchView = (SearchView)view.findViewById(R.id.search_view);
        textView3 = (TextView) view.findViewById(R.id.textView3);

        //vertical logo
        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);

        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages",Context.MODE_PRIVATE);
        // Loads the stored logo location; Glide shows nw_vertical_logo whenever the load fails.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);

        // Must run after searchView is found above, since it configures that view.
        setupSearchView();

        //shared preferences to get teachers details................................
        SharedPreferences prefs_ = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
        // Teacher identity from the login preferences; a missing key leaves null, which is passed
        // unchanged to setString in the inserts.
        OrgID =prefs_.getString("OrgID",null);
        User =prefs_.getString("User",null);
        EmpID =prefs_.getString("EmpID",null);

        // calendar to get month and day
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March (2) becomes 3.
        _Month = (cal.get(Calendar.MONTH)+1);
        _day= String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        Log.e("day   ",_day);

        // If either id is missing or "0", no class is assigned today: the user is sent to the
        // dashboard and no task runs, though the listeners below are still set on the returned
        // view.
        if (SectionId ==null || SectionId.equalsIgnoreCase("0") || ClassId ==null || ClassId.equalsIgnoreCase("0")) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "You are not class teacher for today", Snackbar.LENGTH_LONG).show();
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            DashboardFragment dashboardFragment = new DashboardFragment();
            // Replaced without addToBackStack, so Back does not return to this screen.
            fragTransaction.replace(R.id.container, dashboardFragment);
            fragTransaction.commit();

        }else {

            // Starts the chain: today's lookup first, and the roster only if nothing has been
            // recorded yet.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new CheckAttendenceforstudent().execute();

            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }
        }

        // Delete asks for confirmation, then re-queries today's rows through CheckAttendence
        // before removing anything.
        textView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AttendanceFragment.this.getActivity());

                builder.setTitle("Delete todays attendance ");

                builder.setMessage("Are you sure?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        new CheckAttendence().execute();

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Network is checked before the dialog opens; the insert tasks still handle a
                // failed connection on their own.
                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date();
                    // Device date as yyyy/MM/dd, kept in todayAttDate; the insert tasks compute
                    // their own MM/dd/yyyy date.
                    todayAttDate =  dateFormat.format(date);

                    Log.e("MONTH : ", (new SimpleDateFormat("MMMM").format(date)).toUpperCase());
                    Log.e("_DayAttID : ", String.valueOf(_DayAttID));

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AttendanceFragment.this.getActivity());

                    builder.setTitle("Submit today attendance ");

                    builder.setMessage("Are you sure?");

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Absent rows are written first; only if that task ends without the
                            // exception flag does it start the present inserts.
                            new putAbsentStudentsData().execute();

                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // attendanceArrayListAdapter is assigned only when getStudents finds students.
        if (attendanceArrayListAdapter != null) {
            attendanceArrayListAdapter.filter(newText);
        }
        // Returning true tells SearchView the change was handled here.
        return true;
    }
    /**
     * Keeps the field expanded and hides the submit button, so results come only from
     * onQueryTextChange.
     */
    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Search Here");
    }



    //***************************************************************** Integration With AttendanceSMS
    public void getAttendenceSMSNotification(){

            makeHTTPCall();
    }


    /**
     * Posts with no body to the school's SMS endpoint for the current section. The reply is
     * expected as JSON holding a data array of status entries.
     */
    public void makeHTTPCall() {

        prgDialog.setMessage("Uploading...");
        AsyncHttpClient client = new AsyncHttpClient();
        // The section id is appended to the query string as it is, e.g. SectionId "12" ends the
        // URL with SendSMSStudent.aspx?SectionID=12.
        client.post(getResources().getString(R.string.schoolURL).concat("SendSMSStudent.aspx?SectionID=")+SectionId,
                new AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(String response) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // The request goes out just before this fragment is replaced by the
                        // dashboard, so the reply can arrive after detach; without this check the
                        // Toast calls would get a null context.
                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            // JSON Object
                            JSONObject obj = new JSONObject(response);
                            // Expected shape is {"data":[{"status":"100"},...]}; a missing key
                            // throws JSONException, which is only logged.
                            JSONArray array = obj.getJSONArray("data");
                            int i = array.length();
                            for(int a = 0; a < array.length(); a++ ){
                                String status_code = array.getJSONObject(a).getString("status");
                                // The status is read as a string and parsed; a non-numeric value
                                // throws NumberFormatException, which the JSONException catch does
                                // not handle.
                                int result = Integer.parseInt(status_code);
                                // One toast per entry: 100 shows success and any other code shows
                                // failure.
                                if (result == 100) {
                                    Toast.makeText(getActivity(),
                                            "Attendance Successfully ", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(),
                                            "Attendance Failed ", Toast.LENGTH_LONG)
                                            .show();
                                }
                                Log.d("response!!",String.valueOf(result)  );
                                Log.d("status_code!!","onSuccess: " + status_code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '404',
                    // '500' or '403' etc
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                    }
                });
    }
    //***************************************************************** Integration With AttendanceSMS





    public class CheckAttendenceforstudent extends AsyncTask<String,String,String> {
        /**
         * Result text returned to onPostExecute, which ignores it and branches on exception and
         * Atid instead.
         */
        String z = "";
        Boolean isSuccess = false;
        /**
         * DayAttID of a row stamped today, or empty when there is none.
         */
        String Atid;

        @Override
        protected void onPreExecute() {

            // Spinner that cannot be cancelled, kept in the shared field so onPostExecute can
            // dismiss it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            // A failed lookup shows the error. Otherwise any DayAttID stamped today means
            // attendance is already recorded, so the status screen opens instead of the list.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (!Atid.equals("")) {

                // Atid is read only when exception is 0, which in doInBackground means the query
                // ran and assigned it.
                Intent i =new  Intent(getActivity(),AttendanceStatusActivity.class);
                startActivity(i);

                Toast.makeText(getActivity(), "Today attendance has been Done", Toast.LENGTH_SHORT).show();


            }else{


                // Nothing is recorded today, so the roster is loaded for marking.
                new getStudents().execute();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A null connection sets exception, so onPostExecute shows the error instead of
                // reading Atid.
                con = connectionClass.CONN();

                if (con == null) {

                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {

                    z = "Connection with SQL server";

                    // The section id is matched against the ClassID column, which the inserts fill
                    // with SectionId. The date part of Dates is compared with the server's current
                    // date, not the device's.
                    String query_ = "Select Distinct DayAttID From [StudentAttendance] Where ClassID = ? And CONVERT(Date,Dates)  = CONVERT(Date,GetDate())";
                    Log.e("query@@", query_);

                    PreparedStatement stmt = con.prepareStatement(query_);
                    stmt.setString(1, SectionId);

                    ResultSet rs = stmt.executeQuery();

                    // Only the first row matters: any DayAttID found counts as attendance already
                    // taken.
                    if (rs.next()) {

                        Atid = rs.getString("DayAttID");
                        Log.d("Atid@",Atid);


                    }else {
                        Atid = "";
                        Log.d("Atid@", "not found");

                    }
                    stmt.close();
                }
            }catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }
    }



    /**
     * Same lookup as CheckAttendenceforstudent, used by the delete button to confirm there is
     * something to delete.
     */
    public class  CheckAttendence extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String Atid;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            // A failed lookup shows the error. Only a found DayAttID leads to the delete;
            // otherwise the user is told nothing was recorded today.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (!Atid.equals("")) {

                // Rows exist for today, so they are removed.
                new  DeleteAttendence().execute();

            }else{


                Toast.makeText(getActivity(), "Today attendance not found", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN();

                if (con == null) {

                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {

                    z = "Connection with SQL server";

                    String query_ = "Select Distinct DayAttID From [StudentAttendance] Where ClassID = ? And CONVERT(Date,Dates)  = CONVERT(Date,GetDate())";
                    Log.e("query", query_);

                    PreparedStatement stmt = con.prepareStatement(query_);
                    stmt.setString(1, SectionId);

                    ResultSet rs = stmt.executeQuery();

                    if (rs.next()) {

                        Atid = rs.getString("DayAttID");
                        Log.d("Atid@",Atid);

                    }else {
                        Atid = "";
                        Log.d("Atid@", "not found");

                    }
                    stmt.close();
                }
            }catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }
    }



    /**
     * Removes every row for this section dated today on the server. When at least one row is
     * deleted, it returns to the dashboard with this screen on the back stack.
     */
    public class DeleteAttendence extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;


        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            // Zero deleted rows, or a null connection, leaves both exception and isSuccess unset,
            // so nothing is shown and the screen stays.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (isSuccess) {

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                DashboardFragment dashboardFragment = new DashboardFragment();
                fragTransaction.replace(R.id.container, dashboardFragment);
                fragTransaction.addToBackStack("fragback");
                fragTransaction.commit();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN();

                if (con == null) {

                    z = "Error in connection with SQL server";
                } else {

                    z = "Connection with SQL server";

                    // Uses the same ClassID and server-date match as the lookups, so both the 'A'
                    // and the 'P' rows inserted today are removed.
                    String query_ = "Delete From StudentAttendance Where ClassID = ? And CONVERT(Date,Dates)  = CONVERT(Date,GetDate())";
                    Log.e("query", query_);
                    PreparedStatement stmt_ = con.prepareStatement(query_);
                    stmt_.setString(1, SectionId);
                    int rs_ = stmt_.executeUpdate();
                    if (rs_ > 0) {
                        isSuccess = true;

                    }

                    stmt_.close();
                }
            }catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }
    }


    /**
     * Inserts a 'P' row for each roster entry whose flag is false, then triggers the SMS request
     * and goes to the dashboard. Started only from putAbsentStudentsData.onPostExecute.
     */
    public class putPresentStudentsData extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String todayDate;
        String _RollNo;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared first so that a repeated run does not insert students again from leftover
            // entries.
            presentStudentArrayList.clear();

            // shared preference for current session
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            // Reread here because it is bound as SesID in each insert.
            session = prefs.getString("current_Session", null);

            //for getting today's date
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            // MM/dd/yyyy string for the Dates column, while getStudents formats its date as
            // yyyy/MM/dd.
            todayDate =  dateFormat.format(date);

            // Each kept entry becomes a new ListData with the fields the insert needs; the flag
            // itself is not copied.
            for (int i=0;i<allStudentArrayList.size();i++){

                if (!allStudentArrayList.get(i).isStudentPresent()){

                    ld=new ListData();
                    ld.setName(allStudentArrayList.get(i).getName());
                    ld.setAdmID(allStudentArrayList.get(i).getAdmID());
                    ld.setSectionId(allStudentArrayList.get(i).getSectionId());
                    ld.setClassId(allStudentArrayList.get(i).getClassId());
                    ld.setSessionId(allStudentArrayList.get(i).getSessionId());
                    ld.setClassRollNo(allStudentArrayList.get(i).getClassRollNo());

                    presentStudentArrayList.add(ld);
                }
            }

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {

                // The SMS request and the dashboard switch start together, and the reply is
                // handled after this fragment may already be gone.
                getAttendenceSMSNotification();
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                DashboardFragment dashboardFragment = new DashboardFragment();
                fragTransaction.replace(R.id.container, dashboardFragment);
                fragTransaction.addToBackStack("fragback");
                fragTransaction.commit();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // One connection and one insert per student. A failure is logged and sets exception,
            // and the loop goes on with the next student.
            for (int i=0;i<presentStudentArrayList.size();i++){

                _RollNo = presentStudentArrayList.get(i).getClassRollNo();
                Log.e("_ClassRollNo", _RollNo);
                try{
                    // A null connection sets exception, but the loop still tries the remaining
                    // students.
                    con = connectionClass.CONN();
                    if (con == null) {
                        z = "Error in connection with SQL server";
                        exception = 1;
                    }else{

                        z = "Connection with SQL server";
                        // The view's ClassID fills the SectionID column and the bound SectionId
                        // fills ClassID. The other columns are DayAttID from _DayAttID, Dates from
                        // todayDate, PeriodNo '1', AttStatus 'P', Months from _Month, AttDates
                        // from _day, OrgID, SesID from session and EntryBy from EmpID, with
                        // CloseStatus and Status set to '1'.
                        String query_ = "INSERT INTO StudentAttendance (SectionID,[DayAttID],[ClassID],[Dates],[PeriodNo],[AdmID],[Medium],[AttStatus],[Months],[AttDates],[CloseStatus],[OrgID],[SesID],[EntryBy],[Status])" +
                                "select ClassID , ?,?,?,'1',AdmID,Medium,'P',?,?,'1',?,?,?,'1'" +
                                " from vwStudentDetails where ClassRollNo IN (?) and SectionID = ? ";
                        Log.e("query",query_);
                        PreparedStatement stmt_ = con.prepareStatement(query_);
                        stmt_.setString(1, _DayAttID);
                        stmt_.setString(2, SectionId);
                        stmt_.setString(3, todayDate);
                        stmt_.setString(4, String.valueOf(_Month));
                        stmt_.setString(5, _day);
                        stmt_.setString(6, OrgID);
                        stmt_.setString(7, session);
                        stmt_.setString(8, EmpID);
                        // IN (?) with one value acts as equality, so every student in the section
                        // with this roll number gets a row. A student whose roll number was NULL
                        // in the view was given "0" and matches no row here, since '0' never
                        // equals NULL.
                        stmt_.setString(9, _RollNo);
                        stmt_.setString(10, SectionId);
                        // executeUpdate returns the inserted count; 0 means no view row matched,
                        // and that is not treated as an error.
                        int rs_ = stmt_.executeUpdate();

                        if (rs_ > 0) {
                            isSuccess = true;
                        }
                        stmt_.close();

                    }
                }catch (SQLException ex){
                    // Only SQLException is caught here.
                    isSuccess = false;
                    z = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    exception = 1;
                } finally {
                    // Closing the connection also closes its statements and result sets.
                    try { if (con != null) con.close(); } catch (SQLException ignored) { }
                }
            }

            return z;
        }
    }



    /**
     * Inserts an 'A' row for each roster entry whose flag is true. On success it starts
     * putPresentStudentsData, so both statuses are written under the same _DayAttID.
     */
    public class putAbsentStudentsData extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String todayDate;
        String _RollNo;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
            // Cleared first so that a repeated run does not insert students again from leftover
            // entries.
            absentStudentArrayList.clear();
            // shared preference for current session
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

            //for getting today's date
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            todayDate =  dateFormat.format(date);

            // Entries flagged true become absent rows and the present task takes the rest, so each
            // roster student lands in exactly one of the two lists.
            for (int i=0;i<allStudentArrayList.size();i++){

                if (allStudentArrayList.get(i).isStudentPresent()){

                    ld=new ListData();
                    ld.setName(allStudentArrayList.get(i).getName());
                    ld.setAdmID(allStudentArrayList.get(i).getAdmID());
                    ld.setSectionId(allStudentArrayList.get(i).getSectionId());
                    ld.setClassId(allStudentArrayList.get(i).getClassId());
                    ld.setSessionId(allStudentArrayList.get(i).getSessionId());
                    ld.setClassRollNo(allStudentArrayList.get(i).getClassRollNo());

                    absentStudentArrayList.add(ld);
                }
            }

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {

                // then insert the records of the remaining students
                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    // Network is checked again before the second batch; if it is down, the absent
                    // rows already written stay in place.
                    new putPresentStudentsData().execute();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            for (int i=0;i<absentStudentArrayList.size();i++){

                _RollNo = absentStudentArrayList.get(i).getClassRollNo();
                Log.e("StudentPresent_setAb", " putAbsentStudentsData ");
                Log.e("_ClassRollNo_absence", _RollNo);
                try{
                    con = connectionClass.CONN();
                    // Unlike the present task, a null connection does not set exception here. The
                    // con.close() below then throws NullPointerException, and the catch turns that
                    // into exception = 1.
                    if (con == null) {
                        z = "Error in connection with SQL server";
                    }else{

                        z = "Connection with SQL server";
                        // Same column mapping as the present insert, with AttStatus 'A'.
                        String query_ = "INSERT INTO StudentAttendance (SectionID,[DayAttID],[ClassID],[Dates],[PeriodNo],[AdmID],[Medium],[AttStatus],[Months],[AttDates],[CloseStatus],[OrgID],[SesID],[EntryBy],[Status])" +
                                "select ClassID , ?,?,?,'1',AdmID,Medium,'A',?,?,'1',?,?,?,'1'" +
                                " from vwStudentDetails where ClassRollNo IN (?) and SectionID = ? ";
                        Log.e("query",query_);
                        PreparedStatement stmt_ = con.prepareStatement(query_);
                        stmt_.setString(1, _DayAttID);
                        stmt_.setString(2, SectionId);
                        stmt_.setString(3, todayDate);
                        stmt_.setString(4, String.valueOf(_Month));
                        stmt_.setString(5, _day);
                        stmt_.setString(6, OrgID);
                        stmt_.setString(7, session);
                        stmt_.setString(8, EmpID);
                        stmt_.setString(9, _RollNo);
                        stmt_.setString(10, SectionId);
                        int rs_ = stmt_.executeUpdate();

                        if (rs_ > 0) {
                            isSuccess = true;
                        }
                        stmt_.close();
                    }

                    // Closes the connection on success; the finally block closes it again, which
                    // JDBC treats as a no-op on a closed connection.
                    con.close();

                }catch (Exception ex){
                    // Catches every exception, including the NullPointerException from a null
                    // connection. The loop continues, and the flag stops the present batch from
                    // starting.
                    isSuccess = false;
                    z = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    exception = 1;
                } finally {
                    // Also closes the connection when the insert throws.
                    try { if (con != null) con.close(); } catch (SQLException ignored) { }
                }
            }

            return z;
        }
    }



    /**
     * Checks the academic calendar for a holiday today, reads the next DayAttID, and loads the
     * section's active students for the current session into allStudentArrayList. onPostExecute
     * then shows a message or binds the list.
     */
    public class getStudents extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String todayDate,DayAttID;
        /**
         * Set in doInBackground and tested by onPostExecute in the order exception, holiday,
         * entered, empty; the first one that holds picks the single message shown, and otherwise
         * the list is bound.
         */
        Boolean holiday =false,todayAttendanceEntered =false,resultSetEmpty=false;
        int count=0;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared before the query so that a rerun does not append to the old roster.
            allStudentArrayList.clear();

            // shared preference for current session
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

            //for getting today's date
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            // yyyy/MM/dd is the string compared with HDates and Dates below.
            todayDate =  dateFormat.format(date);

        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();

            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else if (holiday) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "It's Holiday Today", Snackbar.LENGTH_LONG).show();
            } else if(todayAttendanceEntered) {

                // Hides the search and roll-number headers and shows textView3 in their place.
                linearLayout_search_bar.setVisibility(view.GONE);
                linearLayout_rollnumber.setVisibility(view.GONE);
                textView3.setVisibility(view.VISIBLE);

                Snackbar.make(getActivity().findViewById(android.R.id.content), "Today's Attendance have been submitted", Snackbar.LENGTH_LONG).show();

            }else if(resultSetEmpty) {

                Snackbar.make(getActivity().findViewById(android.R.id.content), "No student(s) found", Snackbar.LENGTH_LONG).show();

            }else{

                // Layout manager, divider and animator are set here, before the adapter is
                // attached.
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // The adapter is built on allStudentArrayList, and onQueryTextChange filters
                // through it from now on.
                attendanceArrayListAdapter = new AttendanceArrayListAdapter(getActivity() , allStudentArrayList);
                recyclerView.setAdapter(attendanceArrayListAdapter);

            }
        }

        @Override
        protected String doInBackground(String... params) {

            try{
                // A null connection sets no flag, so onPostExecute falls through to the list
                // branch with the just-cleared roster.
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                }else{
                    z = "Connection with SQL server";

                    //for holiday
                    String query_h = " SELECT [Description],[HDates] FROM [AcademicCalendar] Where SesID = ? And HDates = ? ";
                    Log.e("query", query_h);

                    // A row in the academic calendar for this session and date marks a holiday and
                    // skips every later query.
                    PreparedStatement stmt_h = con.prepareStatement(query_h);
                    stmt_h.setString(1, session);
                    stmt_h.setString(2, todayDate);
                    ResultSet rs_h = stmt_h.executeQuery();
                    if (rs_h.next()) {

                        holiday =true;
                    }
                    stmt_h.close();
                    rs_h.close();

                    if (!holiday) {

                        //to check if todays attendance already entered for students
                        String query_TAP = " SELECT [DayAttID] FROM StudentAttendance Where ClassID = ? And Dates = ? ";
                        Log.e("query", query_TAP);
                        // This lookup uses ClassId and the device's yyyy/MM/dd string, unlike the
                        // other today checks, which use SectionId and the server date.
                        PreparedStatement stmt_TAP = con.prepareStatement(query_TAP);
                        stmt_TAP.setString(1, ClassId);
                        stmt_TAP.setString(2, todayDate);
                        ResultSet rs_TAP = stmt_TAP.executeQuery();
                        if (rs_TAP.next()) {

                            todayAttendanceEntered = false;
                            DayAttID = rs_TAP.getString("DayAttID");
                        }
                        stmt_TAP.close();
                        rs_TAP.close();

                        if (!todayAttendanceEntered) {

                            String query_DayAttID = " Select Nos From GBL_PARAMTABLE Where Code = 'ATT' ";
                            Log.e("query", query_DayAttID);

                            // Reads the ATT counter from the parameter table; this method reads it
                            // but does not update it.
                            Statement stmt_DayAttID = con.createStatement();
                            ResultSet rs_DayAttID = stmt_DayAttID.executeQuery(query_DayAttID);
                            if (rs_DayAttID.next()) {
                                // e.g. Nos 57 gives "ATT57". With no row, _DayAttID keeps its
                                // earlier value.
                                _DayAttID = "ATT".concat(String.valueOf(rs_DayAttID.getInt("Nos")));
                            }

                            //Query to get all students
                            String query = " select * from vwStudentDetails where Status = '1' AND SectionID = ? And SesID  = ? ORDER BY sName";
                            Log.e("query", query);

                            // Active students (Status '1') of the section in the current session,
                            // sorted by sName.
                            PreparedStatement stmt = con.prepareStatement(query);
                            stmt.setString(1, SectionId);
                            stmt.setString(2, session);
                            ResultSet rs = stmt.executeQuery();

                            // rs.next() is called once to detect an empty result, and the do-while
                            // then reads that first row before advancing.
                            if (rs.next()) {

                                do {
                                    count++;
                                    ld = new ListData();
                                    ld.setName(rs.getString("sName"));
                                    ld.setAdmID(rs.getString("AdmID"));
                                    ld.setSectionId(rs.getInt("SectionID"));
                                    ld.setClassId(rs.getInt("ClassID"));
                                    ld.setSessionId(rs.getString("SesID"));
                                    // Each student starts with the flag false, so with no marking
                                    // every student goes into the present batch.
                                    ld.setStudentPresent(false);
                                    // A NULL roll number is stored as "0", so the roll number
                                    // string in the list is never null.
                                    if (rs.getString("ClassRollNo") == null) {

                                        ld.setClassRollNo("0");
                                    } else {
                                        ld.setClassRollNo(rs.getString("ClassRollNo"));
                                    }
                                    Log.e("ClassRollNo", String.valueOf(rs.getString("ClassRollNo")));
                                    Log.e("sName", rs.getString("sName"));

                                    allStudentArrayList.add(ld);
                                    isSuccess = true;
                                }
                                while (rs.next());

                            }else{
                                // An empty roster shows "No student(s) found" instead of an empty
                                // list.
                                resultSetEmpty =true;

                            }
                            rs.close();
                        }
                    }
                }

            }catch (Exception ex){
                // Any failure, including one in the holiday or counter query, leaves only the rows
                // read so far in allStudentArrayList and shows the error.
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }
    }
}
