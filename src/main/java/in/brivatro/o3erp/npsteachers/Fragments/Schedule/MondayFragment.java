/*
 * Shows the Monday timetable of the teacher whose id is stored in preferences. onCreateView builds
 * a RecyclerView around todayTeacherScheduleArrayList and, if the device reports a connection,
 * starts getTodaySchedule. The task's onPreExecute reads the employee id and session on the UI
 * thread, and doInBackground runs a parameterised query over JDBC. onPostExecute then stops the
 * progress indicators and either appends the rows to the adapter's list or shows an error
 * snackbar. Fields such as exception, empId, session and con are written on one thread and read on
 * the other, relying on that fixed call order.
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

public class MondayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    ProgressDialog mProgressDialog;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Failure flag written by the background task and consumed, then reset, in onPostExecute; 0
     * means no error is pending.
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
     * Static, so all instances of this class share it. It is refilled from the rainbow array on
     * every onCreateView before any task can read it.
     */
    private static int[] typeColor;
    private ProgressWheel pwOne;
    public MondayFragment() {

    }
    /**
     * Puts both strings into the arguments bundle; onCreate restores them from there after
     * recreation.
     */
    public static MondayFragment newInstance(String param1, String param2) {
        MondayFragment fragment = new MondayFragment();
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
        // Loaded before the task is started, so doInBackground always finds the array set.
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);
        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        /******get Vertical logo from shared prefs and load it in imageview*/
        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // The logo location is read from the "schoolImages" preferences. Glide falls back to the
        // nw_vertical_logo drawable when the load fails.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null"))
                .error(R.drawable.nw_vertical_logo)
                .into(imageView_verticalLogo);
        // The adapter keeps a reference to this list, which the task later clears and fills in
        // place.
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
        // Yields an English three-letter day name for the current moment in the default time zone.
        day = (new SimpleDateFormat("EEE", Locale.ENGLISH)
                .format(today.getTime()));

        // The task runs only when this check passes and a connection is reported. Otherwise a
        // snackbar shows the no-Internet message or the day name.
        if (!day.equalsIgnoreCase("Sunday")) {
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                // A new task object is needed each time because an AsyncTask can be executed only
                // once.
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
     * Fetches Monday rows in three steps: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread that touches no views.
     */
    public class getTodaySchedule extends AsyncTask<String, String, String> {
        String status = "";
        Boolean isSuccess = false;
        /**
         * Row index used to pick a color, starting at 0 for the first row read.
         */
        int i = 0;
        int assignedPeriodNo, TotalPeriods;
        // Filled on the worker thread; onPostExecute moves the rows into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Read on the UI thread ahead of doInBackground, which binds both values into the
            // query. Absent keys give null.
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);
            // Emptied first so a repeated load does not duplicate rows already on screen.
            todayTeacherScheduleArrayList.clear();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // CONN() yields either a connection or null, and the branch below covers both.
                con = connectionClass.CONN();
                // A null connection raises the exception flag, as the catch does, so the user sees
                // the error snackbar rather than an empty list.
                if (con == null) {

                    status = "Error in connection with SQL server";
                    exception = 1;
                } else {

                    status = "Connection with SQL server";
                    // The session and employee id go in as bound parameters, while the day is
                    // fixed to 'mon' in the text. Sorting on Periods gives the display order.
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
                            " FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? AND Days = 'mon' Order by Periods";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    ResultSet rs = stmt.executeQuery();
                    // The first next() tests for any row, and the do-while then reads that row and
                    // each one after it. With no rows, rows stays empty and no flag is set, so an
                    // empty list is shown.
                    if (rs.next()) {
                        do {
                            ListData ld = new ListData();
                            // Example: rows for periods 2, 3 and 6 get typeColor[0], [1] and [2];
                            // the index is the row position, not the period.
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Every row this query returns is flagged as an assigned period.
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
            // The status string reaches onPostExecute, which branches on the exception flag rather
            // than on this value.
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // The blocking dialog, the progress wheel and its container are all cleared before the
            // activity check, so none stays visible after the load.
            mProgressDialog.dismiss();
            pwOne.stopSpinning();
            relativeLayout_ProgressBar.setVisibility(View.GONE);
            // With no activity there is nothing to show a snackbar in, so the rows are discarded.
            if (getActivity() == null) {
                return;
            }
            if(exception == 1){
                // Cleared so the next load does not report this failure again.
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // Appended on the UI thread, which is where the adapter reads the list, then
                // notifyDataSetChanged redraws the RecyclerView.
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();
            }
        }
    }
}
