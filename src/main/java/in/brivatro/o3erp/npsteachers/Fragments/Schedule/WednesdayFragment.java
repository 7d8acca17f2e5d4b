/*
 * Shows the Wednesday timetable of the employee whose id is stored in preferences, as a list of
 * colored rows. When the view is built it wires a RecyclerView to a list field, loads a logo, and,
 * if the day check and network check pass, starts the inner AsyncTask. On the UI thread the task
 * shows a spinner, reads the employee id and session, and clears the list. It then queries rows
 * for 'wed' on a worker thread, making one ListData per row. Back on the UI thread the rows are
 * appended and the adapter is notified. Failures reach the UI step through the fragment's
 * exception field.
 */
package in.brivatro.o3erp.npsteachers.Fragments.Schedule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.TodayScheduleArrayListAdapter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WednesdayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ProgressDialog mProgressDialog;
    private static int[] typeColor;
    RelativeLayout relativeLayout_ProgressBar;
    /**
     * Filled from the arguments bundle in onCreate and only stored.
     */
    private String mParam1;
    private String mParam2;
    private ProgressWheel pwOne;

    Connection con;
    ConnectionClass connectionClass = new ConnectionClass();
    String empId, session;

    String day;
    /**
     * Raised to 1 inside doInBackground when anything throws or no connection opens.
     * onPostExecute clears it after showing the error, so later runs start from 0.
     */
    int exception = 0;
    RecyclerView recyclerView;
    TodayScheduleArrayListAdapter todayScheduleArrayListAdapter;
    ListData ld;
    ArrayList<ListData> todayTeacherScheduleArrayList = new ArrayList<ListData>();
    ArrayList<ListData> todayScheduleArrayList = new ArrayList<ListData>();

    public WednesdayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WednesdayFragment.
     */
    public static WednesdayFragment newInstance(String param1, String param2) {
        // The strings are stored in the arguments bundle under param1 and param2, which onCreate
        // reads back, including after the system recreates the fragment.
        WednesdayFragment fragment = new WednesdayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_schedule, container, false);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        // This is a static array shared by all instances. It is loaded before the task starts
        // because the task indexes it once for each row it reads.
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);

        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        SharedPreferences pref_SchoolImages= getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // When the logo key is absent, the literal text "null" is passed to Glide, and the error
        // drawable is shown if the load fails.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo","null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);


        // The adapter wraps the list field that the task clears and refills in place. The task
        // notifies this same adapter after adding rows, so the field must keep the same list
        // object.
        todayScheduleArrayListAdapter = new TodayScheduleArrayListAdapter(todayTeacherScheduleArrayList, getActivity());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(todayScheduleArrayListAdapter);


        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        // "EEE" with Locale.ENGLISH yields a short English day name such as "Wed", independent of
        // the device language.
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(d.getTime());

        // The query runs only if the day text is not "Sunday" (case ignored) and the network is
        // up. Otherwise a snackbar shows the no-internet message or the day text.
        if(!day.equalsIgnoreCase("Sunday")){
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new getTodaySchedule().execute();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }
        }else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), day, Snackbar.LENGTH_LONG).show();
        }

        return view;
    }


    /**
     * As an inner class, the task uses the fragment's con, empId, session, exception,
     * mProgressDialog and list fields.
     */
    public class getTodaySchedule extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Counts rows and picks each row's color. It is 0 for each new task, so every run starts
         * at the first color.
         */
        int i =0;
        // Filled on the worker thread; onPostExecute moves the rows into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        int assignedPeriodNo, TotalPeriods;

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, which is what puts empId and
            // session in place before they are bound. The spinner cannot be cancelled and closes
            // only in onPostExecute.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            // Null when nothing is stored, and that null is then bound into the query.
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

            // Clearing before each run keeps a repeated load from duplicating rows. The adapter
            // only hears of the change in onPostExecute.
            todayTeacherScheduleArrayList.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                // A null connection sets the message and the exception flag, so the post step shows
                // the error snackbar.
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";

                    // Session and employee id are bound parameters, and the day is fixed as 'wed'
                    // in the text. Sorting by Periods sets both list order and color order.
                    String query = " SELECT [QID] ,[Days] ,[EmpID] ,[EmpName] ,[SubID] ,[Subject] ,[Classes] ,[ClassID] ,[SectionID] ,[SesID] ,[Periods] ,[TimeSlot] " +
                            " FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? AND Days = 'wed' Order by Periods";
                    Log.e("query", query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    ResultSet rs = stmt.executeQuery();


                    // The if consumes the first row. With an empty result the loop never runs and
                    // rows stays empty.
                    if (rs.next()) {
                        do {
                            ListData ld = new ListData();
                            // Example: the first row uses typeColor[0] and the fourth uses
                            // typeColor[3]. A row count larger than the array makes this throw,
                            // which the catch turns into the error snackbar with no rows shown.
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Each row from this query is marked as an assigned period.
                            ld.setPeriodAssigned(true);


                                rows.add(ld);

                            Log.e("=================","==============================================");
                            Log.e("rs.getString(Subject)", rs.getString("Subject"));
                            Log.e("rs.getString(TimeSlot)", rs.getString("TimeSlot"));
                            Log.e("rs.getString(Periods)", rs.getString("Periods"));
                            Log.e("SectionID", String.valueOf(rs.getInt("SectionID")));
                            Log.e("ClassID", String.valueOf(rs.getInt("ClassID")));
                            i++;

                        } while (rs.next());

                        isSuccess = true;
                    }


                    rs.close();

                }

            } catch (Exception ex) {
                // Any exception, including SQL errors or the color index running past the array,
                // ends here and raises the flag checked on the UI thread.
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

        @Override
        protected void onPostExecute(String s) {
            // Dismissing before the activity check closes the dialog even if the fragment has
            // detached.
            mProgressDialog.dismiss();
            // A detached fragment has no activity. Returning skips the snackbar and the list
            // update, and the fetched rows are discarded.
            if (getActivity() == null) {
                return;
            }
            // A run that found no rows and hit no error takes the else branch, appends nothing,
            // and leaves the cleared list empty.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();

            } else {

                // Rows read on the background thread join the adapter's list here, and this call
                // is the only point where the adapter redraws with them.
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();


            }
        }
    }


}
