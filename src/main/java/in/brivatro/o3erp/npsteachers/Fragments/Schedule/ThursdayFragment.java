/*
 * Shows one teacher's Thursday timetable in a list. onCreateView wires a RecyclerView to
 * todayTeacherScheduleArrayList, loads the school logo and starts the inner AsyncTask when the day
 * check and the network check both pass. The task takes the employee ID and session from shared
 * preferences on the main thread and queries vwEmpTimeTable for Days 'thu', ordered by Periods, on
 * a worker thread. It collects the rows in its own list, and onPostExecute copies them into the
 * adapter's list. A failure reaches the UI only through the fragment field exception, which
 * onPostExecute turns into a Snackbar and resets.
 */
package in.brivatro.o3erp.npsteachers.Fragments.Schedule;

import android.app.ProgressDialog;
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

public class ThursdayFragment extends Fragment {

    /**
     * Keys for the two strings that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerView;
    TodayScheduleArrayListAdapter todayScheduleArrayListAdapter;

    ProgressDialog mProgressDialog;
    ListData ld;
    private String mParam1;
    private String mParam2;
    /**
     * con is opened by doInBackground through this object and closed in that method's finally
     * block.
     */
    ConnectionClass connectionClass = new ConnectionClass();
    Connection con;

    RelativeLayout relativeLayout_ProgressBar;
    String empId, session;
    /**
     * A static array shared by every ThursdayFragment; it is refilled from the rainbow resource on
     * each onCreateView and read by row index in the task.
     */
    private static int[] typeColor;
    /**
     * Shared with the adapter. Only the main-thread callbacks clear or fill it, and
     * notifyDataSetChanged then redraws it.
     */
    ArrayList<ListData> todayTeacherScheduleArrayList = new ArrayList<>();
    ArrayList<ListData> todayScheduleArrayList = new ArrayList<>();
    private ProgressWheel pwOne;


    /**
     * Failure flag: 1 after a null connection or a caught exception in doInBackground, and put
     * back to 0 once onPostExecute reports it.
     */
    int exception=0;
    String day;

    public ThursdayFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so they are kept when the system recreates the
     * fragment.
     */
    public static ThursdayFragment newInstance(String param1, String param2) {
        ThursdayFragment fragment = new ThursdayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the bare constructor was used; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_today_schedule, container, false);

        relativeLayout_ProgressBar=(RelativeLayout)view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view_attendanceFragment);
        // Loaded here because the task indexes typeColor for every row it builds.
        typeColor = getActivity().getResources().getIntArray(R.array.rainbow);

        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);

        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        // A missing logo URL is passed on as the text "null"; if loading fails, Glide shows
        // nw_vertical_logo.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);

        // The adapter keeps a reference to this list, so the task must mutate it rather than
        // assign a new one.
        todayScheduleArrayListAdapter = new TodayScheduleArrayListAdapter(todayTeacherScheduleArrayList, getActivity());

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(todayScheduleArrayListAdapter);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Formats the current date as a short English weekday, e.g. "Thu".
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.getTime());
        // The fetch runs unless that text equals "Sunday" ignoring case; otherwise only the day
        // text is shown.
        if(!day.equalsIgnoreCase("Sunday")){

            // With no network the task is not started, and the list remains empty.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new getTodaySchedule().execute();
            }
            else{
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }

        }

        else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), day, Snackbar.LENGTH_LONG).show();
        }

        return view;
    }

    public class getTodaySchedule extends AsyncTask<String,String,String> {
        int TotalPeriods,assignedPeriodNo;
        String z = "";
        Boolean isSuccess = false;
        int i=0;
        // Filled on the worker thread; onPostExecute moves the rows into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails",getActivity().MODE_PRIVATE);
            // Read here on the main thread, with null when the key is missing. empId and session
            // are the second and first query parameters.
            empId = pref.getString("EmpID",null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session",getActivity().MODE_PRIVATE);
            session = prefs.getString("current_Session",null);
            // Emptied before the query so each run shows only its own rows.
            todayTeacherScheduleArrayList.clear();
        }

        @Override
        protected void onPostExecute(String r){

            // Dismissed first, so the dialog goes away even when the fragment is already detached.
            mProgressDialog.dismiss();
            // After detaching, getActivity() is null, and the Snackbar or resource lookups below
            // would throw.
            if (getActivity() == null) {
                return;
            }

            // A failed run leaves the list empty, since onPreExecute already cleared it.
            if(exception==1){
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
            else{
                // This also runs when no rows matched. The list is then left empty and no message
                // is shown.
                todayTeacherScheduleArrayList.addAll(rows);
                todayScheduleArrayListAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A null result from CONN() is treated as a failure without an exception.
                con = connectionClass.CONN(); // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                }
                else
                {
                    z = "Connection with SQL server";

                    // Days is fixed to 'thu'. Parameter 1 is SesID (session) and parameter 2 is
                    // EmpID (empId), and rows come back ordered by Periods.
                    String query = " SELECT [QID] ,[Days] ,[EmpID] ,[EmpName] ,[SubID] ,[Subject] ,[Classes] " +
                            ",[ClassID] ,[SectionID] ,[SesID] ,[Periods] ,[TimeSlot]  FROM [vwEmpTimeTable] Where " +
                            " SesID = ? AND EmpID = ? AND Days = 'thu' Order by Periods";

                    Log.e("query", query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    ResultSet rs = stmt.executeQuery();

                    // The first next() checks for any row, and do/while reads the rest; an empty
                    // result adds nothing and leaves isSuccess false.
                    if (rs.next())
                    {
                        do {
                            ListData ld=new ListData();
                            // Colours follow row order: row 0 gets typeColor[0], row 1 gets
                            // typeColor[1], and so on.
                            ld.setColor(typeColor[i]);
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            // Each row from this query counts as an assigned period.
                            ld.setPeriodAssigned(true);

                            rows.add(ld);

                            Log.e("=================","==============================================");
                            Log.e("rs.getString(Subject)", rs.getString("Subject"));
                            Log.e("rs.getString(TimeSlot)", rs.getString("TimeSlot"));
                            Log.e("rs.getString(Periods)", rs.getString("Periods"));
                            Log.e("SectionID", String.valueOf(rs.getInt("SectionID")));
                            Log.e("ClassID", String.valueOf(rs.getInt("ClassID")));

                            i++;
                        }while (rs.next());
                        isSuccess = true;
                    }

                    rs.close();
                }
            }
            catch (Exception ex) {
                // Any exception is caught here. Rows built before it stay in rows, but
                // onPostExecute skips them because exception is 1.
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            // Returned to onPostExecute as r, which does not read it.
            return z;
        }
    }
}
