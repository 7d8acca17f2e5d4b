/*
 * Shows the Friday timetable of the teacher whose id is stored in preferences. When the view is
 * created, it sets up a RecyclerView whose adapter wraps todayTeacherScheduleArrayList. If a
 * network connection is available, it then starts the getTodaySchedule task. That task reads the
 * employee id and session on the UI thread and queries the timetable view over JDBC on a worker
 * thread. It then hands the built rows back to the UI thread, which appends them to the adapter's
 * list or shows an error snackbar. The fields exception, empId, session and con are shared between
 * the UI thread and the task.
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

public class FridayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ProgressDialog mProgressDialog;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Error flag that the background task sets and onPostExecute reads and then clears; 1 means
     * the last load failed.
     */
    int exception=0;
    Connection con;
    String day, session,empId;
    RelativeLayout relativeLayout_ProgressBar;
    ArrayList<ListData> todayTeacherScheduleArrayList = new ArrayList<>();
    ArrayList<ListData> todayScheduleArrayList = new ArrayList<>();
    ListData ld;
    RecyclerView recyclerView;
    TodayScheduleArrayListAdapter todayScheduleArrayListAdapter;
    /**
     * Static, so every instance of this class shares it. It is reassigned from the rainbow array
     * each time a view is created, and the task indexes it by row position.
     */
    private static int[] typeColor;
    private ProgressWheel pwOne;
    public FridayFragment() {

    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back from there.
     */
    public static FridayFragment newInstance(String param1, String param2) {
        FridayFragment fragment = new FridayFragment();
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
        pwOne=(ProgressWheel) view.findViewById(R.id.progressBarTwo);
        recyclerView =(RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);
        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        /******get Vertical logo from shared prefs and load it in imageview*/
        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // The logo location comes from the "schoolImages" preferences. If the load fails, Glide
        // shows the bundled nw_vertical_logo drawable instead.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null"))
                .error(R.drawable.nw_vertical_logo)
                .into(imageView_verticalLogo);

        // The adapter holds this exact list, so the task clears and refills it in place rather
        // than replacing it.
        todayScheduleArrayListAdapter = new TodayScheduleArrayListAdapter(todayTeacherScheduleArrayList,getActivity());

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(todayScheduleArrayListAdapter);

        /******get the day-name using timestamp************/
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        // Formats the current moment as an English three-letter day name, using the default time
        // zone.
        day = (new SimpleDateFormat("EEE", Locale.ENGLISH)
                .format(today.getTime()));
        // The task starts only when this comparison fails and the device reports a connection.
        // Otherwise a snackbar shows either the no-Internet text or the day name.
        if (!day.equalsIgnoreCase("Sunday")) {
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                // A fresh task is created each time, since an AsyncTask instance can be executed
                // only once.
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
     * Runs in the AsyncTask order onPreExecute, doInBackground, onPostExecute. Only doInBackground
     * is off the UI thread, so it collects rows locally and leaves every view change to
     * onPostExecute.
     */
    public class getTodaySchedule extends AsyncTask<String, String, String> {
        String status = "";
        Boolean isSuccess = false;
        /**
         * Counts rows as they are read and indexes typeColor, so the first row gets typeColor[0],
         * the second typeColor[1], and so on.
         */
        int i = 0;
        // Filled on the worker thread; onPostExecute moves the rows into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();
        int assignedPeriodNo, TotalPeriods;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Preferences are read here on the UI thread, before doInBackground binds them as
            // query parameters. A missing key leaves the value null.
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);
            // Emptying the shared list before loading stops a rerun from showing earlier rows
            // twice.
            todayTeacherScheduleArrayList.clear();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // CONN() either returns a connection or null, and both outcomes are handled below.
                con = connectionClass.CONN();
                // A null connection sets the exception flag, as the catch does, so the error
                // snackbar appears.
                if (con == null) {

                    status = "Error in connection with SQL server";
                    exception = 1;
                } else {

                    status = "Connection with SQL server";
                    // The session and employee id are bound as parameters, while the day is fixed
                    // to 'fri' in the text. Ordering by Periods keeps the list in period order.
                    String query = " SELECT [QID] " +
                            " ,[Days] " +
                            " ,[EmpID] " +
                            " ,[EmpName] " +
                            " ,[SubID] " +
                            " ,[Subject] " +
                            " ,[Classes] " +
                            " ,[ClassID] " +
                            " ,[SectionID] " +
                            " ,[SesID] " +
                            " ,[Periods] " +
                            " ,[TimeSlot]  " +
                            " FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? AND Days = 'fri' Order by Periods";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    ResultSet rs = stmt.executeQuery();
                    // The do-while after a first next() visits each row exactly once. An empty
                    // result skips the loop, leaves rows empty and never sets the flag, so the UI
                    // shows an empty list without an error.
                    if (rs.next()) {
                        do {
                            ListData ld = new ListData();
                            // Example: three rows for periods 1, 2 and 4 take typeColor[0], [1]
                            // and [2], because the color follows row position, not the period
                            // number.
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Every row from this query is marked as an assigned period.
                            ld.setPeriodAssigned(true);
                            rows.add(ld);

                            Log.e("=================", "==============================================");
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
                isSuccess = false;
                status= "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            // The status text goes to onPostExecute, which decides what to show from the exception
            // flag instead.
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the activity check so the non-cancelable dialog is not left on
            // screen.
            mProgressDialog.dismiss();
            // A detached fragment has no activity to build a snackbar from, so the loaded rows are
            // dropped.
            if (getActivity() == null) {
                return;
            }
            if(exception == 1){
                // Reset so the next run starts with a clear flag.
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // Rows are added on the UI thread, where the adapter reads the list, and
                // notifyDataSetChanged makes the RecyclerView redraw them.
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();
            }
        }

    }

}
