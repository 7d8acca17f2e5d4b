/*
 * Shows the Tuesday timetable of the employee whose id is stored in preferences, as a list of
 * colored rows. onCreateView sets up a RecyclerView over a list field and loads a logo. If the day
 * check passes and a network is available, it starts the inner AsyncTask. The task reads the
 * employee id and session on the UI thread and runs a timetable query for 'tue' on a worker
 * thread, building one ListData per row. Back on the UI thread it appends those rows to the
 * adapter's list and notifies the adapter. The worker reports failure to the UI step through the
 * fragment's exception field.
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

public class TuesdayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ProgressDialog mProgressDialog;
    private static int[] typeColor;
    RelativeLayout relativeLayout_ProgressBar;
    /**
     * Both values come from the arguments bundle in onCreate and are only stored here.
     */
    private String mParam1;
    private String mParam2;
    private ProgressWheel pwOne;

    Connection con;
    ConnectionClass connectionClass = new ConnectionClass();
    String empId, session;

    String day;
    /**
     * The background task sets this to 1 on any exception or a null connection. onPostExecute
     * resets it to 0 after reporting, so one failure does not carry into the next run.
     */
    int exception = 0;
    RecyclerView recyclerView;
    TodayScheduleArrayListAdapter todayScheduleArrayListAdapter;
    ListData ld;
    ArrayList<ListData> todayTeacherScheduleArrayList = new ArrayList<ListData>();
    ArrayList<ListData> todayScheduleArrayList = new ArrayList<ListData>();


    public TuesdayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TuesdayFragment.
     */
    public static TuesdayFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle under param1 and param2, so onCreate can
        // read them back when the system recreates the fragment.
        TuesdayFragment fragment = new TuesdayFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_today_schedule, container, false);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        // The array is static, so every instance of this class shares it. It must be loaded here,
        // before the task starts, because the task indexes it once per row.
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);

        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        SharedPreferences pref_SchoolImages= getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // If no logo URL is stored, the literal text "null" is handed to Glide, and the error
        // drawable is shown if that load fails.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo","null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);


        // The adapter is built over the list that the task clears and refills in place. The task
        // changes that list and then notifies this adapter, so the list field should not be
        // swapped for a new object.
        todayScheduleArrayListAdapter = new TodayScheduleArrayListAdapter(todayTeacherScheduleArrayList, getActivity());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(todayScheduleArrayListAdapter);


        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        // The "EEE" pattern with Locale.ENGLISH gives a short English day name such as "Tue",
        // whatever the device language.
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(d.getTime());

        // The task starts only when the day text is not "Sunday" (case ignored) and a connection
        // is available. Otherwise a snackbar shows either the no-internet message or the day text.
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
     * As an inner class, the task reads and writes the fragment's con, empId, session, exception,
     * mProgressDialog and list fields.
     */
    public class getTodaySchedule extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Row counter and color index together. It starts at 0 for each new task instance, so
         * every run colors rows from the first array entry.
         */
        int i =0;
        // Filled on the worker thread; onPostExecute moves the rows into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        int assignedPeriodNo, TotalPeriods;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so empId and session are
            // set before the query binds them. The dialog cannot be cancelled and stays up until
            // onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
           // The list is cleared before each run, so a repeated load does not append duplicates.
           todayTeacherScheduleArrayList.clear();

            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            // Either value is null when nothing is stored, and the null is then bound as the query
            // parameter.
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                // A null connection counts as an exception, so onPostExecute shows the error
                // snackbar.
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";

                    // Session and employee id are bound as parameters, while the day is fixed as
                    // 'tue' in the query text. Ordering by Periods makes list order and color
                    // order follow the period number.
                    String query = " SELECT [QID] ,[Days] ,[EmpID] ,[EmpName] ,[SubID] ,[Subject] ,[Classes] ,[ClassID] ,[SectionID] ,[SesID] ,[Periods] ,[TimeSlot] " +
                            " FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? AND Days = 'tue' Order by Periods";
                    Log.e("query", query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    ResultSet rs = stmt.executeQuery();


                    // The first row is read by the if. With no rows the loop is skipped, isSuccess
                    // stays false and rows stays empty.
                    if (rs.next()) {
                        do {
                            ListData ld = new ListData();
                            // Example: the third row gets typeColor[2]. If there are more rows
                            // than colors, this index throws, the catch sets the flag, and none of
                            // the rows are shown.
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Every row returned by this query is marked as an assigned period.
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
                // Any exception lands here, including SQL errors and a row index past the color
                // array. It sets the flag that onPostExecute checks.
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
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has already detached.
            mProgressDialog.dismiss();
            // getActivity() is null once the fragment has detached. Returning here skips the
            // snackbar and the list update, and the fetched rows are dropped.
            if (getActivity() == null) {
                return;
            }
            // With no rows and no error, this takes the else branch and appends nothing, so the
            // cleared list shows empty.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();

            } else {

                // The rows read on the background thread go into the adapter's list here, and the
                // adapter learns of them at once.
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();


            }
        }
    }


}
