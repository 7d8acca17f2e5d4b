/*
 * Loads the signed-in teacher's periods for the current weekday from a remote SQL server over JDBC
 * and shows them in a grid. The load runs in getClassSectionDetails, which reads the employee and
 * session ids from shared preferences before its background query. It binds the grid only after a
 * load succeeds. Tapping a period stores its class, section and subject ids in fields, then
 * getHomeworkValidatin checks whether homework already exists for today. If none exists, a dialog
 * opens whose buttons save those ids to the "TodayHomeworkDetails1" preferences and start the
 * camera, gallery or text upload activity. The two tasks share the connection field and the
 * exception flag.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import in.brivatro.o3erp.npsteachers.Activity.CameraImageUploadActivity;
import in.brivatro.o3erp.npsteachers.Activity.GalleryImageUploadActivity;
import in.brivatro.o3erp.npsteachers.Activity.Homework_List_Activity;
import in.brivatro.o3erp.npsteachers.Activity.UploadActivity;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.HomeWorkListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.HomeworkItemAdapter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ModelClass.selectClassItem;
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
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AssignHomework#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AssignHomework extends Fragment {
    View view;
    LayoutInflater factory;
    View deleteDialogView;
    AlertDialog deleteDialog;
    ImageView GalleryBtn;
    ImageView imgBtn;
    EditText Et_Text;
    ProgressDialog mProgressDialog;
    private HomeworkItemAdapter m_adapter;
    private ProgressWheel pwOne;
    private Runnable viewParts;
    ListData ld;
    /**
     * Each task opens its own connection into this field and closes it in finally. execute() runs
     * the tasks on AsyncTask's serial executor, so one task's connection is closed before the
     * other task reassigns the field.
     */
    Connection con;
    /**
     * The device's current date as yyyy/MM/dd, bound as a string to HWDate in the homework check.
     */
    String todayAttDate;
    /**
     * Read from the "TeachersDetails" preferences in getClassSectionDetails.onPreExecute. It is
     * null if the key is absent, and it is filled before any homework check can run.
     */
    String empId;
    String session;
    /**
     * classId, sectionId and SubjectId are set by a grid tap. The homework check and the three
     * dialog buttons read them.
     */
    int classSubId;
    int sectionId;
    int classId;
    int SubjectId;

    /**
     * Three-letter English weekday such as "Mon", compared with the Days column of the timetable
     * view and with "Sun".
     */
    String day;
    Button dialogBtn;
    String homeworkDescription,update_value,Update_status;
    String DayAttID;
    Context context;
    ArrayList<ListData> classSpinnerArrayList = new ArrayList<>();
    ArrayList<String> subjectSpinnerArrayList = new ArrayList<>();
    /**
     * Grid data, one entry per timetable row. It is cleared on the main thread and filled on the
     * background thread of getClassSectionDetails.
     */
    ArrayList<ListData> classArrayList = new ArrayList<>();
    ArrayList<ListData> subjectArrayList = new ArrayList<>();
    int[] img = {R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon};
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Spinner spinner_selectClass;
    Spinner spinner_selectSubject;
    String classSectionName,class_;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * 1 means the last task failed to connect or hit an SQLException. Each onPostExecute that sees
     * 1 shows an error and resets it to 0.
     */
    int exception = 0;
    private ArrayList<selectClassItem> m_parts = new ArrayList<>();
    HomeWorkListAdapter homeWorkListAdapter;
    GridView ListselectClass;

    private String mParam1;
    private String mParam2;

    public AssignHomework() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AssignHomework.
     */
    public static AssignHomework newInstance(String param1, String param2) {
        // Arguments in a Bundle are restored when the system recreates the fragment, unlike
        // constructor parameters.
        AssignHomework fragment = new AssignHomework();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor and no
        // setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assign_homework, container, false);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        spinner_selectClass = (Spinner) view.findViewById(R.id.spinner_selectClass);
        ListselectClass = (GridView) view.findViewById(R.id.list_select_class);
        ImageView back = (ImageView) view.findViewById(R.id.imageView);
        SharedPreferences schoolIdDetail = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = new Date();
        // Formatted with the default locale, so this string follows the device's date at the
        // moment the view is created.
        todayAttDate = dateFormat.format(date1);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Locale.ENGLISH keeps the abbreviation as "Mon", "Tue" and so on on any device language,
        // which the Days filter and the "Sun" check rely on.
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.getTime());
        Log.e("day", day);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the homework list screen with a slide animation.
                Intent i = new Intent(getActivity(), Homework_List_Activity.class);
                startActivity(i);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        // On Sunday only a snackbar with the day name appears and no load starts, so the grid
        // stays empty.
        if (day.equalsIgnoreCase("Sun")) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), day, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // The load starts only when a network connection is available. Otherwise a snackbar
            // reports the missing connection.
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
// initiating get class section details task
                new getClassSectionDetails().execute();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
        return view;
    }
   /**
    * Runs on the main thread from a successful load. The grid position is used directly as an
    * index into classArrayList, so the adapter must list items in the same order.
    */
   private void populateClassSpinnerData() {
       homeWorkListAdapter = new HomeWorkListAdapter(getActivity(),classArrayList);
       ListselectClass.setAdapter(homeWorkListAdapter);
    ListselectClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // The item's text is used only in the log line below.
            classSectionName = adapterView.getItemAtPosition(position).toString();
            classId = classArrayList.get(position).getClassId();
            sectionId = classArrayList.get(position).getSectionId();
            SubjectId = classArrayList.get(position).getSubjectId();
            Log.d("homework!!!!",classSectionName + ","+ classId + "," + sectionId + ","+ SubjectId );
            // A new dialog is built on every tap, so deleteDialog always refers to the one for the
            // latest tapped period.
            factory = LayoutInflater.from(getContext());
            deleteDialogView = factory.inflate(R.layout.dialog_item, null);
            deleteDialog = new AlertDialog.Builder(getContext()).create();
            deleteDialog.setView(deleteDialogView);
            dialogBtn = deleteDialogView.findViewById(R.id.btn_dialog);
            // These local views, not the fields of the same names, are the ones the listeners
            // below capture.
            EditText Et_Text = deleteDialogView.findViewById(R.id.Et_Text);
            ImageView imgBtn = deleteDialogView.findViewById(R.id.camera_btn);
            ImageView GalleryBtn = deleteDialogView.findViewById(R.id.gallery_btn);

            // onPostExecute is posted to the main thread and runs after this handler returns. So
            // all three button listeners are set before the check can show the dialog.
            new AssignHomework.getHomeworkValidatin().execute();
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ids are written with apply after startActivity. The new activity is
                    // created only after this handler returns, and apply updates the in-memory
                    // preferences at once, so that activity can read them.
                    deleteDialog.dismiss();
                    Intent uploadImage = new Intent(getContext(), CameraImageUploadActivity.class);
                    getActivity().startActivity(uploadImage);
                    SharedPreferences pref = getActivity().getSharedPreferences("TodayHomeworkDetails1", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("classId", String.valueOf(classId));
                    editor.putString("sectionId", String.valueOf(sectionId));
                    editor.putString("SubjectId", String.valueOf(SubjectId));
                    editor.apply();

                }
            });
            GalleryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                    Intent myIntent = new Intent(getActivity(), GalleryImageUploadActivity.class);
                    // The gallery path passes an empty description. Only the text button sends
                    // typed text.
                    myIntent.putExtra("Description", "");
                    startActivity(myIntent);
                    SharedPreferences pref = getActivity().getSharedPreferences("TodayHomeworkDetails1", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("classId", String.valueOf(classId));
                    editor.putString("sectionId", String.valueOf(sectionId));
                    editor.putString("SubjectId", String.valueOf(SubjectId));
                    editor.apply();

                }
            });
            dialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the image buttons, this one saves the ids before starting the
                    // activity. Text that is blank after trimming is still sent, as "".
                    deleteDialog.dismiss();
                    SharedPreferences pref = getActivity().getSharedPreferences("TodayHomeworkDetails1", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("classId", String.valueOf(classId));
                    editor.putString("sectionId", String.valueOf(sectionId));
                    editor.putString("SubjectId", String.valueOf(SubjectId));
                    editor.apply();
                    // Read from the local Et_Text in the dialog that this tap built.
                    homeworkDescription = Et_Text.getText().toString().trim();
                    Log.d("TAG", "onClick: " + homeworkDescription);
                    Intent myIntent = new Intent(getActivity(), UploadActivity.class);
                    myIntent.putExtra("Description", homeworkDescription);
                    startActivity(myIntent);
                }
            });
        }
    });
    }
    /**
     * Shown when homework already exists for the chosen class, section, subject and date. The
     * message is fixed text, and OK only closes the dialog, since AlertDialog buttons dismiss it
     * by default.
     */
    private void showAlert(String z) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Homework Assigned").setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * This checks on a background thread whether today's homework exists for the selected class,
     * then shows the alert or the entry dialog, or reports a failed check.
     */
    public class getHomeworkValidatin extends AsyncTask<String, String, String> {
        /**
         * Status text returned from doInBackground and passed to onPostExecute as r.
         */
        String z = "";
        Boolean isSuccess = false;
        /**
         * Set to true when at least one homework row matches. Only existence matters, not how many
         * rows match.
         */
        Boolean todayAttendanceEntered = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(); // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";

                    // The five placeholders are bound in order: class id, today's date string,
                    // section id, SubjectId bound to SubMapID, and employee id.
                    String query_TAP = " SELECT HWID FROM HomeWorks Where ClassID = ? And HWDate = ? and SectionID= ? and SubMapID=? and EmpId=?";
                    Log.e("query", query_TAP);
                    PreparedStatement stmt_TAP = con.prepareStatement(query_TAP);
                    stmt_TAP.setInt(1, classId);
                    stmt_TAP.setString(2, todayAttDate);
                    stmt_TAP.setInt(3, sectionId);
                    stmt_TAP.setInt(4, SubjectId);
                    stmt_TAP.setString(5, empId);
                    ResultSet rs_TAP = stmt_TAP.executeQuery();
                    // Only the first row is checked. One match is enough to block a second entry
                    // for the same period today.
                    if (rs_TAP.next()) {
                        todayAttendanceEntered = true;
                    } else {
                        todayAttendanceEntered = false;
                    }
                    stmt_TAP.close();
                    rs_TAP.close();
                }
            } catch (SQLException ex) {

                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                // This flag is shared with getClassSectionDetails; onPostExecute below reads and
                // resets it, and reports the failure instead of opening the entry dialog.
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            // If the fragment has been detached, getActivity is null and nothing is shown.
            if (getActivity() == null) {
                return;
            }
            // A null connection or an SQL error both set exception, which is reported rather than
            // leading to the entry dialog.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (todayAttendanceEntered.equals(true)) {
                showAlert(r);
            } else {
                // Shows the dialog built by the tap that started this check.
                deleteDialog.show();
            }

        }
    }

    /**
     * Fetches the teacher's periods for the current weekday and session into classArrayList, then
     * binds the grid on success.
     */
    public class getClassSectionDetails extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            // The non-cancelable spinner blocks the screen until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Clearing here before the background fill keeps a repeated load from appending
            // duplicate rows.
            classArrayList.clear();
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", getActivity().MODE_PRIVATE);
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", getActivity().MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN(); // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";

                    // Filters the timetable view by session, employee and weekday, ordered by
                    // Periods, so the grid shows periods in that order.
                    String query = " SELECT [QID] ,[Days] ,[EmpID] ,[EmpName] ,[SubID] ,[Subject] ,[Classes] ,[ClassID] ,[SectionID] ,[SesID] ,[Periods] ,[TimeSlot]  FROM [vwEmpTimeTable] Where  SesID = ? AND EmpID = ? AND Days = ? Order by Periods";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    stmt.setString(3, day);
                    ResultSet rs = stmt.executeQuery();

                    // The if with do-while handles each row exactly once. An empty result adds
                    // nothing and leaves the list empty.
                    if (rs.next()) {
                        do {
                            // A new ListData for each row. A class taught in two periods today
                            // therefore appears twice in the grid.
                            ld = new ListData();
                            ld.setSubject(rs.getString("Subject"));
                            ld.setSubjectId(rs.getInt("SubID"));
                            ld.setTimeslots(rs.getString("TimeSlot"));
                            ld.setPeriods(rs.getString("Periods"));
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            ld.setPeriodAssigned(true);
                            classArrayList.add(ld);

                            Log.e("=================", "==============================================");
                            Log.e("rs.getString(Subject)", rs.getString("Subject"));
                            Log.e("rs.getString(TimeSlot)", rs.getString("TimeSlot"));
                            Log.e("rs.getString(Periods)", rs.getString("Periods"));
                            Log.e("SectionID", String.valueOf(rs.getInt("SectionID")));
                            Log.e("ClassID", String.valueOf(rs.getInt("ClassID")));


                        } while (rs.next());
                    }

                    rs.close();

                }


            } catch (SQLException ex) {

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
            // Dismissed before the detached check, so the spinner does not remain when the
            // fragment is gone.
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // Resetting to 0 lets the next load start clean. A failed load leaves the value 1
            // until this line runs.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();

            } else {
                // The grid is bound only after a load without errors. An empty result still binds,
                // and the grid shows no items.
                populateClassSpinnerData();
            }
        }
    }
}
