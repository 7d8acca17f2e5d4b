/*
 * Shows the signed-in teacher's timetable for the current weekday as a list. onCreateView sets up
 * the RecyclerView around the fragment's own list and works out the short English day name. Unless
 * it is Sunday, and only when a network is available, it then starts getTodaySchedule. That task
 * reads the employee and session ids from shared preferences on the UI thread and queries the
 * timetable view over JDBC on a worker thread into a private row list. It then hands those rows to
 * the adapter's list in onPostExecute. The exception field carries a worker failure back to the UI
 * step, which resets it.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class TodayScheduleFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Colours from the rainbow array resource, loaded in onCreateView. The task gives row i the
     * colour at index i, so the first period gets index 0 and the second gets index 1. Because the
     * field is static, every instance of this fragment shares the array loaded most recently.
     */
    private static int[] typeColor;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerView;
    TodayScheduleArrayListAdapter todayScheduleArrayListAdapter;
    ConnectionClass connectionClass = new ConnectionClass();
    RelativeLayout relativeLayout_ProgressBar;
    private ProgressWheel pwOne;
    ProgressDialog mProgressDialog;
    Connection con;
    /**
     * Set on the UI thread before doInBackground binds them as query parameters: day in
     * onCreateView, and empId and session in onPreExecute.
     */
    String empId, session, day;
    /**
     * Set to 1 when the worker could not connect or threw. onPostExecute then shows an error
     * message and puts the flag back to 0 so the next load starts clean.
     */
    int exception = 0;
    /**
     * The list the adapter displays. It is cleared in onPreExecute and filled in onPostExecute,
     * both on the UI thread, so the worker thread never touches it.
     */
    ArrayList<ListData> todayTeacherScheduleArrayList = new ArrayList<>();
    ListData ld;
    ArrayList<ListData> todayScheduleArrayList = new ArrayList<>();

    public TodayScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TodayScheduleFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static TodayScheduleFragment newInstance(String param1, String param2) {
        TodayScheduleFragment fragment = new TodayScheduleFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_schedule, container, false);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);
        // The adapter is bound to the same list the task fills on the UI thread, so the task only
        // needs to call notifyDataSetChanged to show new rows.
        todayScheduleArrayListAdapter = new TodayScheduleArrayListAdapter(todayTeacherScheduleArrayList, getActivity());
        recyclerView.setHasFixedSize(true);
// use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(todayScheduleArrayListAdapter);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // short English day name, e.g. "Tue", as stored in the timetable
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.getTime());
        Toast.makeText(getContext(), day, Toast.LENGTH_SHORT).show();
        // On Sunday no query runs and the snackbar shows only the day name. On other days the load
        // also needs a network connection. Without one, a no-internet snackbar appears and the
        // list stays empty.
        if (!day.equalsIgnoreCase("Sun")) {
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new getTodaySchedule().execute();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), day, Snackbar.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Loads today's periods in three steps. onPreExecute shows a blocking spinner and reads the
     * ids, doInBackground runs the query, and onPostExecute dismisses the spinner and then
     * publishes the rows or an error.
     */
    public class getTodaySchedule extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Row counter for the current run, used to pick each row's colour. It starts at 0 on every
         * load because each load creates a new task object.
         */
        int i = 0;
        int assignedPeriodNo, TotalPeriods;
        // Rows read on the worker thread; onPostExecute puts them into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Read here on the UI thread just before the worker starts. A missing key yields null.
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null); // getting String
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);
            // Emptied so that a second load does not leave the previous day's rows in front of the
            // new ones.
            todayTeacherScheduleArrayList.clear();
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // CONN returns null when no connection could be made, and that case is reported
                // the same way as an exception.
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";
                    // Filters the timetable view by session, employee and weekday name and sorts
                    // by period. For example, session S, employee E and day "Tue" return that
                    // teacher's Tuesday periods in period order.
                    String query = " SELECT [QID] ,[Days] ,[EmpID] ,[EmpName] ,[SubID] ,[Subject] ,[Classes] ,[ClassID] ,[SectionID] ,[SesID] ,[Periods] ,[TimeSlot]  FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? " +
                            "AND Days = ? Order by Periods";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    stmt.setString(3, day);
                    ResultSet rs = stmt.executeQuery();
                    // An empty result skips the loop and leaves isSuccess false and exception 0.
                    // onPostExecute then publishes an empty list.
                    if (rs.next()) {
                        do {
                            ListData ld = new ListData();
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Every row from this view is one of the teacher's own periods, so the
                            // flag is set to true for each of them.
                            ld.setPeriodAssigned(true);
                            rows.add(ld);
                            Log.e("=================" , "==============================================");
                            Log.e("rs.getString(Subject)" ,rs.getString("Subject"));
                            Log.e("rs.getString(TimeSlot)" ,rs.getString("TimeSlot"));
                            Log.e("rs.getString(Periods)" , rs.getString("Periods"));
                            Log.e("SectionID" , String.valueOf(rs.getInt("SectionID")));
                            Log.e("ClassID",  String.valueOf(rs.getInt("ClassID")));
                            i++;
                        } while (rs.next());

                        isSuccess = true;
                    }
                    rs.close();
                }
            } catch (Exception ex) {
                // Any failure, JDBC or otherwise, is logged and reported through the exception
                // flag. Rows read before the failure stay in rows, but onPostExecute does not copy
                // them when the flag is set.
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
        protected void onPostExecute(String result) {
            // Dismissed first so the spinner is always removed, even when the fragment has been
            // detached and the rest of the method is skipped.
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // On error the list stays as cleared in onPreExecute. Otherwise the worker's rows are
            // copied into the adapter's list on the UI thread and the adapter is then notified, so
            // the list is never changed off the main thread.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();
            }
        }
    }
}
