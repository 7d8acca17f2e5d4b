/*
 * Lets a teacher send a text message to chosen students of one of today's classes, storing one row
 * per student in a SQL Server message table. On start it reads the teacher, session and class
 * details from shared preferences. Unless it is Sunday, and if the network is up, it loads today's
 * timetable classes into a spinner. Picking a class loads that section's active students into a
 * checkable list, and the select-all box ticks or clears every row. Submit first checks whether
 * the same text was already stored for that section, and only if not inserts a row per ticked
 * student. The four AsyncTasks chain through their onPostExecute callbacks and share the
 * activity's connection, list, section id and exception-flag fields.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.StudentsListAdapter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import android.support.v7.widget.DividerItemDecoration;
import in.brivatro.o3erp.npsteachers.ListData;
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

public class SendStudentMSGActivity extends AppCompatActivity {

    /**
     * Scratch row object reused by the background loops; each iteration replaces it with a fresh
     * ListData before filling it, so earlier rows already added to a list are not overwritten.
     */
    ListData ld;
    /**
     * todayAttDate and day are fixed once in onCreate, while session and empId are re-read from
     * preferences by several tasks just before they query.
     */
    String todayAttDate, day, session, empId, ClassId, SectionId, _Name, _UserId;
    /**
     * Section id of the class picked in the spinner; the student query, the duplicate check and
     * every insert use it, so a class must have been selected before submit.
     */
    int SD_Id;
    /**
     * Each task's onPreExecute puts a new dialog into this field and its onPostExecute dismisses
     * it.
     */
    ProgressDialog mProgressDialog;
    TextView custom_toolbar_TeacherName, custom_toolbar_TeacherID;
    /**
     * Spinner labels appended from classNameArrayList in the same order, so a spinner position
     * indexes both lists alike.
     */
    ArrayList<String> subjectSpinnerArrayList = new ArrayList<>();
    ArrayList<ListData> classArrayList = new ArrayList<ListData>();

    /**
     * Today's timetable classes with their section ids, filled by getClassSectionDetails.
     */
    ArrayList<ListData> classNameArrayList = new ArrayList<ListData>();

    /**
     * Students of the selected section; the RecyclerView adapter, the select-all box and
     * putStudentsMSG all work on this one list, and each entry's present flag marks it as a
     * recipient.
     */
    ArrayList<ListData> allStudentArrayList = new ArrayList<ListData>();
    /**
     * Ticked students copied out at submit, so the insert loop works from the ticks as they were
     * when the send started.
     */
    ArrayList<ListData> StudentMSGArrayList = new ArrayList<ListData>();
    /**
     * Null until getStudents first finishes; the select-all loops only touch it when
     * allStudentArrayList has rows, and that list is only filled right before this adapter is
     * created.
     */
    StudentsListAdapter attendanceArrayListAdapter;
    Spinner spinner_selectClass;
    RecyclerView recyclerView;
    View view;
    TextView textView_btn_submit;

    CheckBox switch_selectAll;
    private StudentsListAdapter adapter;
    EditText editText_Message;
    /**
     * Trimmed message text captured at submit; it is both the duplicate-check key and the inserted
     * text.
     */
    String  mMessage;

    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Each background call opens a new connection into this field and closes it in its finally
     * block.
     */
    Connection con;

    //This is a flag to handle SQL exception
    int exception = 0;

    /**
     * Sets up the screen from stored ids, works out today's date and weekday, starts the class
     * load and wires the select-all and submit handlers; the tasks it starts depend on the fields
     * set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_sms);

        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_TeacherID = (TextView) findViewById(R.id.custom_toolbar_TeacherID);

        switch_selectAll = (CheckBox) findViewById(R.id.switch_selectAll);
        spinner_selectClass = (Spinner) findViewById(R.id.spinner_selectClass);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_attendanceFragment);
        textView_btn_submit = (TextView) findViewById(R.id.textView_btn_submit);
        editText_Message = (EditText) findViewById(R.id.editText_Message);


        // Each getString returns null when its key was never stored.
        SharedPreferences pref = getApplication().getSharedPreferences("TodayClassTeachersDetails", MODE_PRIVATE);
        ClassId = pref.getString("classId", null);  // getting String
        SectionId = pref.getString("sectionId", null);  // getting String

        SharedPreferences pref1 = getApplicationContext().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
        empId = pref1.getString("EmpID", null);  // getting String
        _Name = pref1.getString("User", null);  // getting String
        _UserId = pref1.getString("UserID", null);  // getting String
        // The toolbar shows the teacher's stored name and user id.
        setActionbarTitle(_Name);
        setActionBarTitle_TeacherID(_UserId);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", MODE_PRIVATE);
        session = prefs.getString("current_Session", null);  // getting String

        // Keeps the keyboard closed on entry so the class list and students are visible first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText_Message.getWindowToken(), 0);

        // Year, month and day separated by slashes; this string becomes the MsgDate of every row
        // inserted later.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        todayAttDate = dateFormat.format(date).toString();
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        // Locale.ENGLISH keeps the abbreviation as Sun, Mon and so on whatever the device
        // language, which both the Sunday test and the timetable Days filter compare against.
        SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.ENGLISH);
        day = df.format(d.getTime());
        Log.e("day", day);
        // On Sunday no class load starts and the snackbar only shows the weekday text, so the
        // spinner stays empty.
        if (!day.equalsIgnoreCase("Sun")) {
            // Method to check whether Internet is connected or not

            boolean isNetworkConnected = CheckNetworkConnection.isConnectionAvailable(getApplicationContext());
            /*
            If Internet connection is available then it will make an AsyncTask call to fetch the
            classes and will populate them in the SpinnerView
            * */
            switch (isNetworkConnected ? 1 : 0) {
                // The class load runs only when a connection is available; otherwise the screen
                // stays empty with a no-internet snackbar.
                case 1:
                    new getClassSectionDetails().execute();
                    break;
                case 0:
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();

            }
        } else {
            Snackbar.make(findViewById(android.R.id.content), day, Snackbar.LENGTH_LONG).show();
        }


        // Sets every student's present flag to the box state and pushes the list to the adapter;
        // updateItems runs once per row, so with 30 students it runs 30 times, and with no
        // students it never runs.
        switch_selectAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //here we are setting the checked state for all the positions in the student list
                if (isChecked) {
                    for (int k = 0; k < allStudentArrayList.size(); k++) {
                        allStudentArrayList.get(k).setStudentPresent(true);
                        Log.d("POSITION  ", "onClick: " + String.valueOf(k));
                        attendanceArrayListAdapter.updateItems(allStudentArrayList);
                    }

                } else if (!isChecked) {
                    for (int l = 0; l < allStudentArrayList.size(); l++) {
                        allStudentArrayList.get(l).setStudentPresent(false);
                        Log.d("POSITION  ", "onClick: " + String.valueOf(l));
                        attendanceArrayListAdapter.updateItems(allStudentArrayList);
                    }
                }
            }
        });



        // Submit only captures the message and starts the duplicate check; the insert task is
        // started from that check's result.
        textView_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mMessage = editText_Message.getText().toString().trim();
                 new getMessageDetails().execute();

            }
        });
    }

    public void setActionbarTitle(String title) {
        custom_toolbar_TeacherName.setText(title);
    }

    public void setActionBarTitle_TeacherID(String tittle) {
        custom_toolbar_TeacherID.setText(tittle);
    }


    /**
     * Builds the spinner from classNameArrayList in query order, which is by ClassID; it must run
     * after getClassSectionDetails has filled that list, which is why that task's onPostExecute
     * calls it.
     */
    private void populateSubjectSpinnerData() {
        for (int k = 0; k < classNameArrayList.size(); k++) {
            subjectSpinnerArrayList.add(classNameArrayList.get(k).getClassName());
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(SendStudentMSGActivity.this, android.R.layout.simple_spinner_item, subjectSpinnerArrayList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_selectClass.setAdapter(spinnerArrayAdapter);
        spinner_selectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also reports the spinner's initial selection once the adapter is set, so
                // the first class's students load without a tap.
                SD_Id = classNameArrayList.get(position).getSectionId();
                Log.d("SD_Id", String.valueOf(SD_Id));
                 // Every selection starts a fresh student load, whose onPostExecute replaces the
                 // previous list.
                 new getStudents().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void selectAll() {
        ld.isStudentPresent();
    }

    /**
     * After the default back handling, MainActivity is started explicitly and this screen is
     * finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(SendStudentMSGActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Loads the teacher's classes for today's weekday in the current session and hands them to the
     * spinner.
     */
    public class getClassSectionDetails extends AsyncTask<String, String, String> {
        String result = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            mProgressDialog = new ProgressDialog(SendStudentMSGActivity.this);
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared on the UI thread before the background loop refills it, so a rerun does not
            // append duplicates.
            classNameArrayList.clear();

            SharedPreferences pref = getApplicationContext().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
            empId = pref.getString("EmpID", null);  // getting String

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", MODE_PRIVATE);
            session = prefs.getString("current_Session", null);  // getting String
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN(); // Connect to database

                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    result = "Connection with SQL server";

                    // Only timetable rows whose Days equals the weekday text from onCreate, such
                    // as Mon, are matched.
                    String query1 = " SELECT [QID] " +
                            ",[Classes] " +
                            ",[ClassID] " +
                            ",[SectionID]  " +
                            "FROM [vwEmpTimeTable] " +
                            "Where  SesID = ? AND EmpID = ? AND Days = ? Order by ClassID";
                    Log.e("query", query1);


                    PreparedStatement stmt1 = con.prepareStatement(query1);
                    stmt1.setString(1, session);
                    stmt1.setString(2, empId);
                    stmt1.setString(3, day);

                    ResultSet rs = stmt1.executeQuery();

                    // The do/while after a first next() adds every row; with no rows the list
                    // stays empty and so does the spinner.
                    if (rs.next()) {

                        do {
                            ld = new ListData();
                            ld.setClassName(rs.getString("Classes"));
                            ld.setSectionId(rs.getInt("SectionID"));
                            classNameArrayList.add(ld);

                        } while (rs.next());
                    }
                    rs.close();

                }
            } catch (SQLException ex) {
                // Only SQLException is caught here, and it is what raises the shared flag.
                isSuccess = false;
                result = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                //We set the exception flag to 1
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();

            // A null connection leaves the flag at 0, so the spinner is still populated, only from
            // an empty list.
            if (exception == 1) {
                //Flush the exception flag
                exception = 0;
                //Display the snackbar
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                populateSubjectSpinnerData();

            }
        }
    }


    /**
     * Loads the active students, those with Status 1, of the selected section in the current
     * session, sorted by name, and rebuilds the list view around them.
     */
    public class getStudents extends AsyncTask<String, String, String> {
        String result = "";
        Boolean isSuccess = false;
        Boolean holiday = false, todayAttendanceEntered = false, resultSetEmpty = false;
        int count = 0;
        String todayDate, DayAttID;
        // Rows read in the background; onPostExecute puts them into the list the screen shows.
        ArrayList<ListData> students = new ArrayList<ListData>();

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(SendStudentMSGActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", MODE_PRIVATE);
            session = prefs.getString("current_Session", null);  // getting String

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            todayDate = dateFormat.format(date).toString();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(); // Connect to database

                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    result = "Connection with SQL server";

                    // SD_Id was set by the spinner listener before this task started; only sName
                    // and AdmID are read from each row.
                    String query = " select * from vwStudentDetails where Status = '1' AND SectionID = ? And SesID  = ? ORDER BY sName";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setInt(1, SD_Id);
                    stmt.setString(2, session);

                    ResultSet rs = stmt.executeQuery();


                    // count ends as the number of students read, and resultSetEmpty marks a
                    // section that has none.
                    if (rs.next()) {
                        do {
                            count++;
                            ld = new ListData();
                            ld.setName(rs.getString("sName"));
                            ld.setAdmID(rs.getString("AdmID"));
                            students.add(ld);
                            isSuccess = true;
                        } while (rs.next());
                    } else {
                        resultSetEmpty = true;
                    }
                    rs.close();
                }
            } catch (Exception ex) {
                // This task catches any Exception, so runtime errors during the read raise the
                // flag as well.
                isSuccess = false;
                result = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                //We set the exception flag to 1
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Cleared in both branches, so a failed load leaves no students to tick or send to.
            allStudentArrayList.clear();

            if (exception == 1) {
                //Flush the exception flag
                exception = 0;
                //Display the snackbar
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                // Rows are only moved into the shared list here on the UI thread, after the
                // background read has finished.
                allStudentArrayList.addAll(students);

                // Layout manager, divider, animator and a new adapter are set again on every load.
                recyclerView.setHasFixedSize(true);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplication());
                recyclerView.setLayoutManager(mLayoutManager);

                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // The adapter is built over allStudentArrayList itself, the same list the
                // select-all box and putStudentsMSG use.
                attendanceArrayListAdapter = new StudentsListAdapter(getApplicationContext(), allStudentArrayList);
                recyclerView.setAdapter(attendanceArrayListAdapter);

            }
        }
    }


    /**
     * Guards against sending the same text twice by looking for an existing message row with the
     * same session, teacher, section and text before any insert.
     */
    public class getMessageDetails extends AsyncTask<String, String, String> {
        String result = "";
        Boolean isSuccess = false, status = false;
        String msgId;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(SendStudentMSGActivity.this);
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences pref = getApplicationContext().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
            empId = pref.getString("EmpID", null);  // getting String

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", MODE_PRIVATE);
            session = prefs.getString("current_Session", null);  // getting String
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN(); // Connect to database

                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    result = "Connection with SQL server";

                    // The match is on the exact trimmed text, so the same words to another
                    // section, or a changed word to the same section, count as new.
                    String query1 = " SELECT Distinct MsgID  FROM [Android_Message] Where  " +
                            "SesID = ? AND EmpID = ? AND SectionID = ? And  MsgText = ?";

                    Log.e("query", query1);
                    PreparedStatement stmt1 = con.prepareStatement(query1);
                    stmt1.setString(1, session);
                    stmt1.setString(2, empId);
                    stmt1.setInt(3, SD_Id);
                    stmt1.setString(4, mMessage);
                    ResultSet rs = stmt1.executeQuery();

                    // Only the first MsgID is read; msgId stays null when nothing matches or when
                    // no connection was made.
                    if (rs.next()) {
                        msgId = rs.getString("MsgID");
                    }
                    rs.close();
                }
            } catch (SQLException ex) {
                isSuccess = false;
                result = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                //We set the exception flag to 1
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Three outcomes follow: a failure shows the error, no match starts the inserts, and a
            // match shows a toast and stores nothing; sending the same text to the same section
            // twice in a session stops at the toast the second time.
            mProgressDialog.dismiss();

            if (exception == 1) {
                //Flush the exception flag
                exception = 0;
                //Display the snackbar
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if(msgId==null) {
                //result is Equals to NULL from Server DataBase
                new putStudentsMSG().execute();
            }
            else {
                //If it gets result then the message is already posted
                Toast.makeText(SendStudentMSGActivity.this, "Message already posted", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Inserts one Android_Message row per ticked student and, when every insert went through and
     * the network is up, returns to MainActivity.
     */
    public class putStudentsMSG extends AsyncTask<String, String, String> {
        String result = "";
        Boolean isSuccess = false;
        String _AdmID, todayDate;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(SendStudentMSGActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Rebuilt from the current ticks on every submit.
            StudentMSGArrayList.clear();

            SharedPreferences prefs = getApplication().getSharedPreferences("Current_Session", MODE_PRIVATE);
            session = prefs.getString("current_Session", null);  // getting String

            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            todayDate = dateFormat.format(date).toString();

            // Copies name and AdmID of each ticked student; with three of ten students ticked,
            // three rows will be inserted.
            for (int k = 0; k < allStudentArrayList.size(); k++) {
                if (allStudentArrayList.get(k).isStudentPresent()) {
                    ld = new ListData();
                    ld.setName(allStudentArrayList.get(k).getName());
                    ld.setAdmID(allStudentArrayList.get(k).getAdmID());
                    StudentMSGArrayList.add(ld);
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Each student gets its own connection, opened and closed within the iteration, so an
            // exception for one student does not stop the loop for the next.
            for (int x = 0; x < StudentMSGArrayList.size(); x++) {
                _AdmID = StudentMSGArrayList.get(x).getAdmID();
                Log.e("StudentPresent_setAb"," putAbsentStudentsData ");
                Log.e("_Class_AdmID",_AdmID);
                try {
                    con = connectionClass.CONN(); // Connect to Database
                    if (con == null) {
                        result = "Error in connection with SQL server";
                    } else {
                        result = "Connection with SQL server";

                        // OrgID is fixed at 1 and EntryBy repeats EmpID; MsgDate is todayAttDate
                        // from onCreate, not the moment of sending.
                        String query = "INSERT INTO Android_Message (SectionID,MsgDate,EmpID,AdmID,MsgText,SesID,EntryBy,OrgID) Values (?,?,?,?,?,?,?,1)";

                        Log.e("query",query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setInt(1, SD_Id);
                        stmt.setString(2, todayAttDate);
                        stmt.setString(3, empId);
                        stmt.setString(4, _AdmID);
                        stmt.setString(5, mMessage);
                        stmt.setString(6, session);
                        stmt.setString(7, empId);

                        int rs = stmt.executeUpdate();

                        // isSuccess becomes true after an insert that affected a row and false
                        // after an iteration that threw, so it follows the latest iteration, while
                        // the exception flag stays 1 once any iteration failed.
                        if (rs>0) {
                            isSuccess = true;
                        }
                        stmt.close();
                    }
                    // Closing here and again in finally is harmless, since closing an already
                    // closed JDBC connection does nothing.
                    con.close();
                } catch (Exception ex) {
                    isSuccess = false;
                    result = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    //We set the exception flag to 1
                    exception = 1;
                } finally {
                    // Closing the connection also closes its statements and result sets.
                    try { if (con != null) con.close(); } catch (SQLException ignored) { }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any failed insert reports an error even if other rows were stored, because the
            // exception flag outlives later successes.
            mProgressDialog.dismiss();

            // A send that inserted nothing, e.g. with no student checked, is reported as a failure too.
            if (exception == 1 || !isSuccess) {
                //Flush the exception flag
                exception = 0;
                //Display the snackbar
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                //To check whether Internet is available
                boolean isNetworkConnected = CheckNetworkConnection.isConnectionAvailable(getApplication());
                // The rows are already inserted by this point; the network check only decides
                // between leaving the screen and showing the no-internet snackbar.
                switch (isNetworkConnected ? 1 : 0) {

                    //If internet is available then go back to the main screen
                    case 1:

                        // MainActivity is opened and this screen finished before the success toast
                        // is shown.
                        Intent i = new Intent(SendStudentMSGActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                        Toast.makeText(SendStudentMSGActivity.this, "Submit sucsessfully", Toast.LENGTH_SHORT).show();

                        break;

                    // If internet is not available then showing snackbar with
                    //appropriate message
                    case 0:
                        Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

}
