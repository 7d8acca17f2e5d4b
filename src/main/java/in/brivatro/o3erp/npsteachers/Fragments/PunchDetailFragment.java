/*
 * Shows the logged-in employee's machine attendance records for the current month as a searchable
 * list. onCreateView reads stored class, section and employee values from shared preferences,
 * loads the school logo and wires the search view. When the network is available it also starts
 * getPuchDetail. That task queries the database off the main thread and fills allStudentArrayList
 * with one ListData per row. onPostExecute then binds a PunchDetailsAdapter over that list, and
 * search text is passed to the adapter's filter once the adapter exists. The delete and submit
 * buttons each open a YES/NO confirmation dialog.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.PunchDetailsAdapter;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PunchDetailFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RelativeLayout relativeLayout_ProgressBar;
    private ProgressWheel pwOne;
    private Context mContext;
    View view;
    /**
     * Despite the name, this holds attendance rows. getPuchDetail fills it, and the same list
     * object is handed to PunchDetailsAdapter, so it must not be cleared while the adapter is
     * showing it without refreshing the adapter.
     */
    ArrayList<ListData> allStudentArrayList = new ArrayList<ListData>();
    ArrayList<ListData> absentStudentArrayList = new ArrayList<ListData>();
    ArrayList<ListData> presentStudentArrayList = new ArrayList<ListData>();
    EditText edittext_search;
    RecyclerView recyclerView;
    PunchDetailsAdapter punchDetailsAdapter;
    Connection con,con_demo;
    ListData ld;
    ProgressDialog prgDialog;
    Button button_submit;
    ConnectionClass connectionClass = new ConnectionClass();
    String User, OrgID,_day, EmpID;
    TextView textView3,textView_delete,textView_search;
    SearchView searchView;
    /**
     * Shared error flag: the background task sets it to 1 on failure, and onPostExecute resets it
     * to 0 after showing the error snackbar, so each failure is reported once.
     */
    int exception = 0;
    RequestParams params = new RequestParams();
    private Calendar calendar;
    private DatePicker datePicker;
    private int yearStart, monthStart, dayStart, dayOfWeek_int;
    private int _Month;
    ProgressDialog mProgressDialog;
    String session, ClassId, SectionId;
    int sectionID;
    String _DayAttID,todayAttDate;
    TextView textView_SelectAttendanceDate;
    LinearLayout linearLayout_search_bar,linearLayout_rollnumber;

    public PunchDetailFragment() {
    }


    /**
     * Putting the values in the arguments Bundle lets them survive the fragment being re-created
     * by the system, which the no-argument constructor alone would not.
     */
    public static PunchDetailFragment newInstance(String param1, String param2) {
        PunchDetailFragment fragment = new PunchDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and then both
        // mParam fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_puch_detail, container, false);
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setCancelable(false);
         // classId and sectionId are written by SelectClassSection's submit handler as strings;
         // they are null if that screen has not stored them yet.
         SharedPreferences pref = getActivity().getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
        ClassId = pref.getString("classId", null);
        SectionId = pref.getString("sectionId", null);
        textView_delete = (TextView) view.findViewById(R.id.textView_delete);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        linearLayout_search_bar = (LinearLayout) view.findViewById(R.id.textView_ClasstextView_Class2);
        linearLayout_rollnumber = (LinearLayout) view.findViewById(R.id.textView_ClasstextView_Class22);
        button_submit = (Button) view.findViewById(R.id.button_submit);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);

        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // When no logo URL is stored, the literal string "null" is loaded, which Glide cannot
        // resolve, so the error drawable nw_vertical_logo is shown instead.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null"))
                .error(R.drawable.nw_vertical_logo)
                .into(imageView_verticalLogo);

        // Must run after searchView has been looked up above, since setupSearchView dereferences
        // it.
        setupSearchView();
        SharedPreferences prefs_ = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
        OrgID = prefs_.getString("OrgID", null);
        User = prefs_.getString("User", null);
        // EmpID is the value the background query binds as its only parameter.
        EmpID = prefs_.getString("EmpID", null);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added: March gives 2 + 1 = 3.
        _Month = cal.get(Calendar.MONTH) + 1;
        _day= String.valueOf(cal.get(Calendar.DATE));
        Log.e("day   ", _day);
        // When offline only the snackbar appears, punchDetailsAdapter stays null, and
        // onQueryTextChange then ignores typed text.
        if(CheckNetworkConnection.isConnectionAvailable(getActivity())){
            new getPuchDetail().execute();
        }
        else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
        }

            textView_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is built on the host activity, so this listener relies on the
                    // fragment still being attached when tapped.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Delete todays attendance ");
                    builder.setMessage("Are you sure?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                    // Connectivity is checked again on each tap because it may have changed since
                    // the view was created.
                    if(CheckNetworkConnection.isConnectionAvailable(getActivity())){
                    // The pattern yields a four-digit year, two-digit month and two-digit day
                    // joined by slashes, using the device clock and default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date();
                    todayAttDate  = dateFormat.format(date);
                    DateFormat dateFormat1 = new SimpleDateFormat("MMMM");
                    // MMMM gives the full month name in the default locale, for example "March",
                    // which is uppercased to "MARCH".
                    String monthString  = dateFormat1.format(date).toUpperCase();
                    Log.e("MONTH : ", monthString);

                        Log.e("_DayAttID : ", String.valueOf(_DayAttID));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Submit today attendance ");
                    builder.setMessage("Are you sure?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                        }
                    else{
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();

        }
                }
            });

       return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter exists only once the punch details have been loaded
        if (punchDetailsAdapter != null) {
            punchDetailsAdapter.filter(newText);
        }
        // Returning true tells SearchView the change was handled here.
        return true;
    }

    private void setupSearchView() {
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Search Here");
    }

    /**
     * Runs the attendance query on a background thread. doInBackground returns the status text z,
     * which AsyncTask passes to onPostExecute as r.
     */
    public class getPuchDetail extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String DayAttID,todayDate;
        Boolean holiday = false;
        Boolean todayAttendanceEntered = false;
        Boolean resultSetEmpty = false;
        /**
         * Incremented once per row read in doInBackground.
         */
        int count = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Non-cancelable, so the user stays on the spinner until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Cleared on the main thread before doInBackground runs, so a repeated load does not
            // append duplicate rows.
            allStudentArrayList.clear();

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            todayDate  = dateFormat.format(date);

        }

        @Override
        protected void onPostExecute(String r) {
            // Dismissed before the detach check so the dialog closes even if the fragment has left
            // its activity.
            mProgressDialog.dismiss();
            // getActivity is null if the fragment was detached during the query; returning early
            // avoids null dereferences in the Snackbar and adapter code below.
            if (getActivity() == null) {
                return;
            }

            // After the error snackbar, the code still binds the list, which holds any rows read
            // before the failure.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
            // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size,
            // so it can skip re-measuring.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives the list itself, so filtering and display work on the rows
            // collected by doInBackground.
            punchDetailsAdapter = new PunchDetailsAdapter(getActivity(), allStudentArrayList);
            recyclerView.setAdapter(punchDetailsAdapter);

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN();
                // A null connection only records a message in z. No query runs and exception stays
                // 0, so onPostExecute shows an empty list without the error snackbar.
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                   // Month and Year are compared with the server's GetDate, so only the server's
                   // current calendar month is returned, newest first; the date comes back as text
                   // in convert style 103 under the alias atDates.
                   String query = " select convert(varchar,mDate,103) as atDates , [AttStatus] From EmpAttByMachine Where Month(mDate) = Month(GetDate()) And Year(mDate) = Year(GetDate())  And EmpID = ? Order by mDate desc";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    // EmpID is bound through the PreparedStatement rather than spliced into the
                    // SQL text.
                    stmt.setString(1, EmpID);
                    ResultSet rs = stmt.executeQuery();
                    // The first next() both detects an empty result, which sets resultSetEmpty,
                    // and positions on row one, which the do-while then consumes before advancing.
                    if (rs.next()) {
                        do {
                            count++;
                            // A fresh ListData is created per row; reusing one object would make
                            // every list entry the same record.
                            ld = new ListData();
                            // The status goes into the name field and the formatted date into the
                            // admission-ID field of ListData.
                            ld.setName(rs.getString("AttStatus"));
                            ld.setAdmID(rs.getString("atDates"));
                            Log.e("atDates",rs.getString("atDates"));
                            Log.e("AttStatus",rs.getString("AttStatus"));
                            allStudentArrayList.add(ld);
                            isSuccess = true;

                        } while (rs.next());

                    } else {
                        resultSetEmpty = true;
                    }
                    rs.close();


                }
            } catch (Exception ex) {
                // Catching Exception also covers runtime errors; exception = 1 makes onPostExecute
                // show the error snackbar.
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
