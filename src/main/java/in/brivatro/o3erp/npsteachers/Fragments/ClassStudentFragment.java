/*
 * Shows the list of active students in today's class section for the teacher. onCreateView reads
 * the section and class ids from "TodayClassTeachersDetails"; if either is missing or "0" it swaps
 * in DashboardFragment, otherwise it starts getStudents when a network is available. getStudents
 * first looks for an AcademicCalendar row with the current session and today's date; only when
 * none exists does it load the section's students, ordered by name, into allStudentArrayList. The
 * adapter was built on that same list, so onPostExecute just sets the class label and calls
 * notifyDataSetChanged. The exception, holiday and resultSetEmpty flags choose which message
 * appears instead.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.AttendanceArrayListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.ClassStudentArrayListAdapter;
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
import java.util.Date;

public class ClassStudentFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Opened afresh in each doInBackground run and closed in its finally block.
     */
    Connection con;
    RecyclerView recyclerView;
    TextView textView_Class;
    Button button_submit;
    View view;
    ProgressDialog mProgressDialog;
    ConnectionClass connectionClass = new ConnectionClass();
    ListData ld;
    /**
     * Owned by the fragment and shared with the adapter: getStudents clears it in onPreExecute,
     * fills it in the background, and the adapter is notified afterwards.
     */
    ArrayList<ListData> allStudentArrayList = new ArrayList<>();
    /**
     * Set to 1 when doInBackground catches an exception; onPostExecute resets it to 0 after
     * showing the error.
     */
    int exception = 0;
    RelativeLayout relativeLayout_ProgressBar;
    /**
     * SectionId binds the student query; ClassId is used only in the class-teacher guard in
     * onCreateView.
     */
    String ClassId, SectionId, User, OrgID;
    private ProgressWheel pwOne;
    String session;
    String _Month, _DayAttID, _ClassRollNo;
    ClassStudentArrayListAdapter classStudentArrayListAdapter;
    AttendanceArrayListAdapter attendanceArrayListAdapter;
    String dayOfWeek, todayAttDate;


    public static ClassStudentFragment newInstance(String param1, String param2) {
        ClassStudentFragment fragment = new ClassStudentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ClassStudentFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_class_student, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences("TodayClassTeachersDetails", 0); // MODE_PRIVATE
        SectionId = pref.getString("sectionId", null);
        ClassId = pref.getString("classId", null);

        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        textView_Class = (TextView) view.findViewById(R.id.textView_Class);
        button_submit = (Button) view.findViewById(R.id.button_submit);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter wraps allStudentArrayList itself, so rows added later show up after
        // notifyDataSetChanged without passing a new list.
        classStudentArrayListAdapter = new ClassStudentArrayListAdapter(allStudentArrayList, getActivity());
        // The RecyclerView's size does not change with its content, so item changes do not trigger
        // a new layout pass for the view itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(classStudentArrayListAdapter);

        SharedPreferences prefs_ = getActivity().getSharedPreferences("TeachersDetails", 0); // MODE_PRIVATE
        OrgID = prefs_.getString("OrgID", null);
        User = prefs_.getString("User", null);


        // Nulls are tested first, so equalsIgnoreCase is never called on null. For example, a
        // stored sectionId of "0" means no class today, and the dashboard replaces this screen.
        if (SectionId == null || SectionId.equalsIgnoreCase("0") || ClassId == null || ClassId.equalsIgnoreCase("0")) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "You are not class teacher for today", Snackbar.LENGTH_LONG).show();
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            DashboardFragment dashboardFragment = new DashboardFragment();
            // Replaces whatever is in the host's R.id.container; this method still returns its
            // inflated view.
            fragTransaction.replace(R.id.container, dashboardFragment);
            fragTransaction.commit();
        } else {
            // When offline, only a Snackbar appears and the list stays empty; the load is not
            // retried.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                new getStudents().execute();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
            }
        }

        return view;
    }

    public class getStudents extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean holiday = false;
        String class_, todayDate;
        Boolean resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while the query runs; it is dismissed
            // in onPostExecute.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared before each load so repeated runs do not append duplicate students.
            allStudentArrayList.clear();
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", 0);
            session = prefs.getString("current_Session", null);


            // The pattern gives a four-digit year, two-digit month and two-digit day joined by
            // slashes, in the device's default time zone. This string is bound as text and
            // compared with HDates.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            todayDate = dateFormat.format(date);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                // When no connection is returned, none of the flags is set, so onPostExecute takes
                // its last branch with an empty list.
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    z = "Connection with SQL server";

                    String query_h = " SELECT [Description],[HDates] FROM [AcademicCalendar] Where SesID = ? And HDates = ? ";
                    Log.e("query", query_h);


                    PreparedStatement stmt_h = con.prepareStatement(query_h);
                    stmt_h.setString(1, session);
                    stmt_h.setString(2, todayDate);
                    ResultSet rs_h = stmt_h.executeQuery();
                    // Any matching calendar row marks today as a holiday, and the student query is
                    // skipped.
                    if (rs_h.next()){
                        holiday = true;
                    }
                    stmt_h.close();
                    rs_h.close();


                    if (!holiday) {
                        // Only students with Status '1' in the chosen section and session are
                        // loaded, sorted by sName.
                        String query = " select * from vwStudentDetails where Status = '1' AND SectionID = ? And SesID  =? ORDER BY sName";
                        Log.e("query", query);


                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, SectionId);
                        stmt.setString(2, session);
                        ResultSet rs = stmt.executeQuery();
                        // The first row is read before the loop to build the class label from
                        // columns 3 and 4 joined by a space. The do-while then processes that same
                        // row first, so no student is skipped.
                        if (rs.next()) {
                            // A null in column 3 or 4 throws NullPointerException, which the catch
                            // turns into the exception message.
                            class_ = (rs.getString(3)).concat(" ").concat(rs.getString(4));
                            do {
                                count++;
                                // A new ListData is made for each row because the list stores
                                // references; reusing one object would leave every entry pointing
                                // to the last student.
                                ld = new ListData();
                                ld.setName(rs.getString("sName"));
                                ld.setAdmID(rs.getString("AdmID"));
                                ld.setSectionId(rs.getInt("SectionID"));
                                ld.setClassId(rs.getInt("ClassID"));
                                ld.setSessionId(rs.getString("SesID"));
                                ld.setClassName((rs.getString(3)).concat(" ").concat(rs.getString(4)));
                                // Every loaded student starts marked present.
                                ld.setStudentPresent(true);

                                // A missing roll number is stored as "0" so the field is never
                                // null.
                                if (rs.getString("ClassRollNo") == null) {
                                    ld.setClassRollNo("0");
                                } else {
                                    ld.setClassRollNo(rs.getString("ClassRollNo"));
                                }
                                Log.e("==", "==============================================================================");
                                // Columns 1 to 25 are read by index, so the view must return at
                                // least 25 columns. Otherwise getString throws and the load ends
                                // in the exception branch.
                                Log.e("sName", String.valueOf(rs.getString(1)));
                                Log.e("sName", String.valueOf(rs.getString(2)));
                                Log.e("sName", String.valueOf(rs.getString(3)));
                                Log.e("sName", String.valueOf(rs.getString(4)));
                                Log.e("sName", String.valueOf(rs.getString(5)));
                                Log.e("sName", String.valueOf(rs.getString(6)));
                                Log.e("sName", String.valueOf(rs.getString(7)));
                                Log.e("sName", String.valueOf(rs.getString(8)));
                                Log.e("sName", String.valueOf(rs.getString(9)));
                                Log.e("sName", String.valueOf(rs.getString(10)));
                                Log.e("sName", String.valueOf(rs.getString(11)));
                                Log.e("sName", String.valueOf(rs.getString(12)));
                                Log.e("sName", String.valueOf(rs.getString(13)));
                                Log.e("sName", String.valueOf(rs.getString(14)));
                                Log.e("sName", String.valueOf(rs.getString(15)));
                                Log.e("sName", String.valueOf(rs.getString(16)));
                                Log.e("sName", String.valueOf(rs.getString(17)));
                                Log.e("sName", String.valueOf(rs.getString(18)));
                                Log.e("sName", String.valueOf(rs.getString(19)));
                                Log.e("sName", String.valueOf(rs.getString(20)));
                                Log.e("sName", String.valueOf(rs.getString(21)));
                                Log.e("sName", String.valueOf(rs.getString(22)));
                                Log.e("sName", String.valueOf(rs.getString(23)));
                                Log.e("sName", String.valueOf(rs.getString(24)));
                                Log.e("sName", String.valueOf(rs.getString(25)));
                                // Rows are added on the background thread; the adapter is told
                                // about them only in onPostExecute on the UI thread.
                                allStudentArrayList.add(ld);
                                isSuccess = true;
                            } while (rs.next());
                        } else {
                            // No rows for the section and session leads to the "No student(s)
                            // found" message instead of an empty list.
                            resultSetEmpty = true;
                        }

                        rs.close();
                    }
                }
            } catch (Exception ex) {
                // Rows added before the failure stay in allStudentArrayList, but the adapter is
                // not notified on this path.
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
        protected void onPostExecute(String r) {
            // The dialog is dismissed before the activity check so it never stays on screen after
            // the task ends.
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            // Messages are chosen in a fixed order: exception first, then holiday, then an empty
            // result, and otherwise the loaded list is shown.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (holiday) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "It's Holiday Today", Snackbar.LENGTH_LONG).show();
            } else if (resultSetEmpty) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "No student(s) found", Snackbar.LENGTH_LONG).show();
            } else {
                // class_ comes from the first student row, so every student in the list shares
                // this label.
                textView_Class.setText(class_);
                classStudentArrayListAdapter.notifyDataSetChanged();
            }
        }
    }

}
