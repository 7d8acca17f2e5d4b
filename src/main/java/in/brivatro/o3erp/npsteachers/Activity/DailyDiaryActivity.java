/*
 * Records a teacher's daily diary entry. The screen first loads the teacher's classes, then
 * sections, subjects, chapters and topics from a SQL Server database, one level at a time, and
 * finally inserts the filled form into DailyDairy. Each spinner's selection listener stores the
 * chosen id in a field and starts the AsyncTask for the next level. That task's onPostExecute sets
 * the level's adapter, which fires the next listener. The tasks share the con field, the id
 * fields, the list fields and the exception flag. Submission goes through DialogBox, which
 * validates the three text fields, asks for confirmation and then starts SubmitDetails.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.ChapterListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.HomeClassListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.SectionListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.SubjectListAdapter;
import in.brivatro.o3erp.npsteachers.AdaptersAndView.SubjectTopicListAdapter;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The current choice at each level lives in ClassID, SectionID, SubjectID, ChapterID and TPID. The
 * tasks read these fields on their worker threads, so a level's id is set before its child query
 * runs.
 */
public class DailyDiaryActivity extends AppCompatActivity
{

    ImageView IB_Date;
    /**
     * Static so the static DatePickerFragment can write editTextDate. Despite their names,
     * Spiner_Excepted and Spiner_Attempt are text boxes that display the expected-days and attempt
     * values.
     */
    static EditText editTextDate, Spiner_Excepted, Spiner_Attempt, Editx_ContainCover, Editx_ProblemSolved, Editx_ProblemUnsolved;
    Spinner spiner_class, spiner_section, Spiner_Subject, Spiner_Chapter, Spiner_Topic, Spiner_TopicDone, Spiner_MaterialUsed;

    /**
     * WeekOfDay is a short day name such as "Mon" in an English locale, compared with the
     * timetable's Days column. FormattedDate is yyyy/MM/dd. getClass fills empId and session from
     * SharedPreferences.
     */
    String ContainCover, ProblemSolved, ProblemUnsolved, WeekOfDay, ExceptedDays,AttemptDays, empId, session, MaterialUsed,FormattedDate;
    /**
     * getClass, getClassSubject and SubmitDetails each store a new dialog here, and later tasks
     * dismiss whichever dialog the field holds at that moment.
     */
    ProgressDialog mProgressDialog;

    private Button button_Submit;
    /**
     * Set by the spinner listeners and bound into the next level's query.
     */
    int ClassID, SubjectID, SectionID, ChapterID, TPID;
    /**
     * One scratch reference used by every result loop; each row gets a fresh ListData before it is
     * added to a list.
     */
    ListData ld;
    /**
     * One result list per level. Each load task puts a new list here in onPreExecute, fills it in
     * doInBackground and wraps it in an adapter in onPostExecute.
     */
    ArrayList<ListData> classArrayList = new ArrayList<ListData>();
    ArrayList<ListData> subjectArrayList = new ArrayList<ListData>();
    ArrayList<ListData> sectionArrayList = new ArrayList<ListData>();
    ArrayList<ListData> chapterArrayList = new ArrayList<ListData>();
    ArrayList<ListData> TopicArrayList = new ArrayList<ListData>();
    /**
     * These collect every value read, but the display and the insert use only the ExceptedDays and
     * AttemptDays fields, which hold the last row read.
     */
    ArrayList<String> ExceptedDaysArrayList = new ArrayList<String>();
    ArrayList<String> AttemptDaysArrayList = new ArrayList<String>();

    /**
     * A task's SQLException handler sets exception to 1, and that task's onPostExecute resets it
     * to 0 before showing the error Snackbar.
     */
    int day, exception = 0;
    /**
     * Each task stores a fresh connection from ConnectionClass.CONN() here and closes it in its
     * own finally block.
     */
    Connection con;
    ConnectionClass connectionClass = new ConnectionClass();

    String TopicsDoneValue;


    /**
     * Choices for the material and completion spinners. The selected label itself, such as "Notes"
     * or "40%", is what the insert stores in MaterialUsed and TPDonePer.
     */
    String[] MalterialUsed = {"PPT", "Digital Containts", "Notes", "Workshop", "Site visit", "Video", "Audio", "Books", "Others"};
    String[] TopicsDone = {"0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_diary);

        IB_Date = (ImageView) findViewById(R.id.IB_Date);


        editTextDate = (EditText) findViewById(R.id.editTextDate);

        spiner_class = (Spinner) findViewById(R.id.spiner_class);
        spiner_section = (Spinner) findViewById(R.id.spiner_section);
        Spiner_Subject = (Spinner) findViewById(R.id.Spiner_Subject);
        Spiner_Chapter = (Spinner) findViewById(R.id.Spiner_Chapter);
        Spiner_Topic = (Spinner) findViewById(R.id.Spiner_Topic);
        Spiner_TopicDone = (Spinner) findViewById(R.id.Spiner_TopicDone);

        Spiner_MaterialUsed = (Spinner) findViewById(R.id.Spiner_MaterialUsed);
        Spiner_Excepted = (EditText) findViewById(R.id.Spiner_Excepted);
        Spiner_Attempt = (EditText) findViewById(R.id.Spiner_Attempt);

        Editx_ContainCover = (EditText) findViewById(R.id.Editx_ContainCover);
        Editx_ProblemSolved = (EditText) findViewById(R.id.Editx_ProblemSolved);
        Editx_ProblemUnsolved = (EditText) findViewById(R.id.Editx_ProblemUnsolved);
        button_Submit = (Button) findViewById(R.id.button_Submit);

        // Tapping the calendar icon opens the date picker and the time picker one after the other.
        // Only the date picker's callback writes form state.
        IB_Date.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showTruitonDatePickerDialog(v);
                showTruitonTimePickerDialog(v);
            }
        });

        // Today's date is formatted, then parsed back with the same pattern into a Date at
        // midnight, and the day name is taken from that Date. The parse reads text the same
        // formatter just wrote.
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date dt1 = null;
        FormattedDate = df.format(c);
        try {
            dt1 = df.parse(FormattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // SimpleDateFormat without a locale uses the default locale, so on a Monday "EEE" gives
        // "Mon" in English. The section and subject queries match this text against Days.
        SimpleDateFormat format2 = new SimpleDateFormat("EEE");
        WeekOfDay = format2.format(dt1);

        // Showing the date and starting getClass begins the load chain. The lower spinners are
        // filled only through the class selection that follows.
        if (FormattedDate != null) {
            editTextDate.setText(FormattedDate);
            new getClass().execute();
        }

        // When the adapter is set, position 0 is selected and reported to the listener registered
        // below, so TopicsDoneValue is "0%" before any user choice.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, TopicsDone);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spiner_TopicDone.setAdapter(dataAdapter);

        // In the same way MaterialUsed starts as "PPT", the first entry.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, MalterialUsed);

        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spiner_MaterialUsed.setAdapter(dataAdapter1);


        spiner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Setting an adapter on the spinner selects position 0, which fires this listener.
                // So loading classes alone is enough to load sections, and through them subjects,
                // for the first class. Each listener reads the pick from the spinner's own adapter,
                // since a reload puts a new list in the field before its adapter is set.
                ClassID = ((ListData) parent.getItemAtPosition(position)).getClassId();
                new getClassSection().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reloading subjects here also reloads chapters and topics, through the subject listener
        // and the ones after it.
        spiner_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SectionID = ((ListData) parent.getItemAtPosition(position)).getSectionId();
                // Subjects are those of today's timetable for this class and section.
                new getClassSubject().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Chapters are filtered by subject, session and class, not by section.
        Spiner_Subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SubjectID = ((ListData) parent.getItemAtPosition(position)).getSubjectId();
                Log.d("SubjectID!", String.valueOf(SubjectID));
                new getClassSectionChapter().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Loading topics reaches the topic listener, which then fetches the expected and attempt
        // values.
        Spiner_Chapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ChapterID = ((ListData) parent.getItemAtPosition(position)).getChapterID();
                new getClassSectionChapterTopic().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Last level: TPID fixes the topic whose planned hours and next attempt number are fetched
        // and later inserted.
        Spiner_Topic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TPID = ((ListData) parent.getItemAtPosition(position)).getTPID();
                new getClassSectionChapterTopicExceptedDays().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The three texts are copied into fields at click time. DialogBox validates the same views
        // and shows the confirmation only if none is empty.
        button_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 ContainCover = Editx_ContainCover.getText().toString();
                 ProblemSolved = Editx_ProblemSolved.getText().toString();
                 ProblemUnsolved = Editx_ProblemUnsolved.getText().toString();
                DialogBox("Status");
            }

        });


        // Stores the label text, for example "70%", not the position index.
        Spiner_TopicDone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TopicsDoneValue = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        Spiner_MaterialUsed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MaterialUsed = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });


    }

    /**
     * Shows DatePickerFragment, whose onDateSet writes the date box and the activity's date
     * strings.
     */
    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    public void showTruitonTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }


    /**
     * A time dialog preset to the current hour and minute, in 24-hour mode when the device setting
     * asks for it.
     */
    public static class TimePickerFragment extends DialogFragment implements
            TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * A date dialog preset to today. It works only when hosted by DailyDiaryActivity, because
     * onDateSet casts getActivity() to that class.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based, so month index 0 is shown as 1. The text is
            // day/month/year with no zero padding, unlike the yyyy/MM/dd set in onCreate.
            // FormattedDate and WeekOfDay take the picked date, as onCreate formats them.
            editTextDate.setText(day + "/" + (month + 1) + "/" + year);
            // The picked day at midnight. GregorianCalendar takes the same zero-based month, so
            // month index 2 with day 5 gives a yyyy/03/05 string plus that day's weekday.
            Date picked = new GregorianCalendar(year, month, day).getTime();
            // Only the strings change here. Sections and subjects already loaded for the earlier
            // day stay until a class or section selection reruns their queries.
            DailyDiaryActivity diary = (DailyDiaryActivity) getActivity();
            diary.FormattedDate = new SimpleDateFormat("yyyy/MM/dd").format(picked);
            diary.WeekOfDay = new SimpleDateFormat("EEE").format(picked);


        }


    }

    /**
     * First task of the chain. It loads the classes that are active in the topics planner, mapped
     * to subjects in the session and present in the teacher's timetable for the session, ordered
     * by DisOrder. It then sets them on the class spinner, whose first selection starts the
     * section load.
     */
    public class getClass extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(DailyDiaryActivity.this);
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // New lists for the reload: a repeat run appends no duplicates, and the spinners keep
            // their old lists until the new adapters are set.
            classArrayList = new ArrayList<ListData>();
            subjectArrayList = new ArrayList<ListData>();
            // Read on the UI thread and reused by every later task. If a key is missing, the field
            // is left null.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("TeachersDetails", 0); // 0 - for private mode
            empId = pref.getString("EmpID", null); // getting String
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", 0); // 0 - for private mode
            session = prefs.getString("current_Session", null); // getting String
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Placeholders, in order: session, employee id, session again. Distinct keeps
                    // one row per class.
                    String query = "Select Distinct ClassID,Classes,DisOrder From vwTopicsPlanner Where Status =1 And"+
                            " ClassID In (Select Distinct ClassID From vwSubjectMapping Where SesID = ?"+
                            " and ClassID In (Select Distinct ClassID " +
                            " From vwEmpTimeTable where EmpID = ? And SesID = ?)) Order By DisOrder";
                    Log.d("query!!",query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    stmt.setString(3, session);
                    ResultSet rs = stmt.executeQuery();

                    // The if plus do-while reads every row. An empty result adds nothing and
                    // leaves an empty list.
                    if (rs.next()) {
                        do {
                            ld = new ListData();
                            ld.setClassId(rs.getInt("ClassID"));
                            ld.setClassName(rs.getString("Classes"));
                            classArrayList.add(ld);

                            Log.e("rs.getString(Subject)", rs.getString("Classes"));
                        }

                        while (rs.next());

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
            // z only reports the outcome, and onPostExecute decides by the exception flag. A null
            // connection therefore ends with an empty list and no Snackbar.
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            // The dialog from onPreExecute is dismissed before the adapter is set, so the section
            // task started by the selection runs without one.
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                // An empty result still sets an empty adapter, which selects nothing. No section
                // load follows, and the lower spinners keep their previous lists.
                HomeClassListAdapter adapter = new HomeClassListAdapter(getApplication(), classArrayList);
                spiner_class.setAdapter(adapter);
            }

        }
    }

    /**
     * Loads the active sections the teacher has in the chosen class on the day named by WeekOfDay
     * and sets them on the section spinner. No progress dialog is shown.
     */
    public class getClassSection extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            sectionArrayList = new ArrayList<ListData>();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Placeholders, in order: employee id, session, class id, day name. A day with
                    // no timetable rows for the class gives an empty section spinner.
                    String query2 = "Select SectionID,Section From Sections Where Status=1 And SectionID in " +
                            "(Select Distinct SectionID From vwEmpTimeTable where EmpID = ? And SesID = ? And ClassID = ? And Days = ?)";
                    Log.d("!query2", query2);

                    PreparedStatement stmt2 = con.prepareStatement(query2);
                    stmt2.setString(1, empId);
                    stmt2.setString(2, session);
                    stmt2.setInt(3, ClassID);
                    stmt2.setString(4, WeekOfDay);
                    ResultSet rs2 = stmt2.executeQuery();

                    if (rs2.next()) {
                        do {
                            ld = new ListData();
                            ld.setSectionId(rs2.getInt("SectionID"));
                            ld.setSection(rs2.getString("Section"));
                            sectionArrayList.add(ld);

                            Log.e("rs.Section)", rs2.getString("Section"));
                        }

                        while (rs2.next());

                    }

                    rs2.close();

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
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                SectionListAdapter adapter = new SectionListAdapter(getApplication(), sectionArrayList);
                spiner_section.setAdapter(adapter);
            }


        }
    }


    /**
     * Loads, under a progress dialog, the planner's subjects for the chosen class that the
     * teacher's timetable assigns on WeekOfDay to that class and section.
     */
    public class getClassSubject extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(DailyDiaryActivity.this);
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            subjectArrayList = new ArrayList<ListData>();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // ClassID is bound twice, once for the planner and once in the timetable
                    // subquery, which is why there are six placeholders. The timetable's SubID is
                    // matched against the planner's SubjectID.
                    String query = "Select Distinct SubjectID,SubName From vwTopicsPlanner " +
                            "where ClassID = ? And SubjectID in (Select Distinct SubID  From vwEmpTimeTable " +
                            "where EmpID = ? And SesID = ? And Days = ? And ClassID = ? And SectionID = ?)";
                    Log.d("!SUBquery", query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setInt(1, ClassID);
                    stmt.setString(2, empId);
                    stmt.setString(3, session);
                    stmt.setString(4, WeekOfDay);
                    stmt.setInt(5, ClassID);
                    stmt.setInt(6, SectionID);
                    ResultSet rs = stmt.executeQuery();

                    if (rs.next()) {
                        do {
                            ld = new ListData();
                            ld.setSubjectId(rs.getInt("SubjectID"));
                            ld.setSubjectName(rs.getString("SubName"));
                            subjectArrayList.add(ld);

                            Log.e("rs.getSectionID)", rs.getString("SubjectID"));
                        }

                        while (rs.next());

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
            // Dismissed before the adapter is set, so the chapter and topic loads that follow
            // start without a dialog of their own.
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                SubjectListAdapter adapter = new SubjectListAdapter(getApplication(), subjectArrayList);
                Spiner_Subject.setAdapter(adapter);
            }


        }
    }


    /**
     * Loads the chapters planned for the chosen subject in this session and class and sets them on
     * the chapter spinner, whose selection loads topics.
     */
    public class getClassSectionChapter extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            chapterArrayList = new ArrayList<ListData>();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Placeholders: subject id, session, class id. Distinct collapses repeated
                    // planner rows to one per chapter.
                    String query2 = "Select Distinct ChID,Chapters From vwTopicsPlanner where " +
                            "SubjectID = ? And SesID = ? And ClassID = ?";
                    Log.d("!query2chapter", query2);


                    PreparedStatement stmt2 = con.prepareStatement(query2);
                    stmt2.setInt(1, SubjectID);
                    stmt2.setString(2, session);
                    stmt2.setInt(3, ClassID);
                    ResultSet rs2 = stmt2.executeQuery();

                    if (rs2.next()) {
                        do {
                            ld = new ListData();
                            ld.setChapterID(rs2.getInt("ChID"));
                            ld.setChapter(rs2.getString("Chapters"));
                            chapterArrayList.add(ld);
                        }

                        while (rs2.next());

                    }

                    rs2.close();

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
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                ChapterListAdapter adapter = new ChapterListAdapter(getApplication(), chapterArrayList);
                Spiner_Chapter.setAdapter(adapter);
            }


        }
    }

    /**
     * Loads the topics of the chosen chapter for the session and class, upper-cased by the query,
     * and sets them on the topic spinner.
     */
    public class getClassSectionChapterTopic extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            TopicArrayList = new ArrayList<ListData>();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Placeholders: chapter id, session, class id. TPID identifies the planner row
                    // whose hours and attempts are read next.
                    String query2 = "Select TPID,Upper(Topics) AS Topics From vwTopicsPlanner where " +
                            "ChID = ? And SesID = ? And ClassId = ?";
                    Log.d("!Topic", query2);


                    PreparedStatement stmt2 = con.prepareStatement(query2);
                    stmt2.setInt(1, ChapterID);
                    stmt2.setString(2, session);
                    stmt2.setInt(3, ClassID);
                    ResultSet rs2 = stmt2.executeQuery();

                    if (rs2.next()) {
                        do {
                            ld = new ListData();
                            ld.setTPID(rs2.getInt("TPID"));
                            ld.setTopic(rs2.getString("Topics"));
                            TopicArrayList.add(ld);

                            Log.e("rs.Topics)", rs2.getString("Topics"));
                            Log.e("rs.TPID", rs2.getString("TPID"));
                        }

                        while (rs2.next());

                    }

                    rs2.close();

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
            // This task shows no dialog of its own; it dismisses whichever one mProgressDialog
            // holds.
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .show();
            } else {
                SubjectTopicListAdapter adapter = new SubjectTopicListAdapter(getApplication(), TopicArrayList);
                Spiner_Topic.setAdapter(adapter);
            }


        }
    }

    /**
     * Final task of the chain. It reads the planned hours for the chosen topic and the next
     * attempt number for that topic in this session, and writes both into the two display boxes.
     */
    public class getClassSectionChapterTopicExceptedDays extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            ExceptedDaysArrayList.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // TPID is an int, so the concatenated text is a plain number. Each ComHour row
                    // overwrites ExceptedDays, leaving the last row's value.
                    String query2 = "Select ComHour From TopicsPlanner Where TPID =" + TPID;
                    Log.d("!Topic", query2);


                    Statement stmt2 = con.createStatement();
                    ResultSet rs2 = stmt2.executeQuery(query2);


                    if (rs2.next()) {
                        do {
                            ExceptedDays = rs2.getString("ComHour");
                            ExceptedDaysArrayList.add(ExceptedDays);

                        }

                        while (rs2.next());

                    }


                    // The next attempt is one past the highest recorded for this topic and
                    // session. With no earlier entry, ISNULL(NULL,0)+1 = 1; with a highest of 3,
                    // the result is 4. The aggregate returns a single row.
                    String query1 = "Select ISNULL(MAX(AttemptDays),0)+1 as ADAys From DailyDairy Where TPID = ? And SesID = ?";
                    Log.d("!query1", query1);


                    PreparedStatement stmt1 = con.prepareStatement(query1);
                    stmt1.setInt(1, TPID);
                    stmt1.setString(2, session);
                    ResultSet rs1 = stmt1.executeQuery();


                    if (rs1.next()) {
                        do {
                            AttemptDays = rs1.getString("ADAys");
                            AttemptDaysArrayList.add(AttemptDays);

                        }

                        while (rs1.next());

                    }

                    // Both result sets are read on the one connection before either is closed, and
                    // the finally block then closes the connection.
                    rs2.close();
                    rs1.close();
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
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                // Only the text is shown. SubmitDetails binds the ExceptedDays and AttemptDays
                // fields, not these boxes, so editing the boxes does not change what is saved.
                Spiner_Excepted.setText(ExceptedDays);
                Spiner_Attempt.setText(AttemptDays);

            }
        }
    }


    /**
     * Reads the highest recorded attempt for the current topic without adding one. It reads first
     * within the session, into ExceptedDays, then across all sessions, into AttemptDays, and shows
     * both values. With no earlier entries, both read 0.
     */
    public class getAttemptDays extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            ExceptedDaysArrayList.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    String query2 = "Select ISNULL(MAX(AttemptDays),0) as ADAys From DailyDairy Where TPID = ? And SesID = ?";
                    Log.d("!Attempt", query2);


                    PreparedStatement stmt2 = con.prepareStatement(query2);
                    stmt2.setInt(1, TPID);
                    stmt2.setString(2, session);
                    ResultSet rs2 = stmt2.executeQuery();


                    if (rs2.next()) {
                        do {
                            ExceptedDays = rs2.getString("ADAys");
                            ExceptedDaysArrayList.add(ExceptedDays);

                        }

                        while (rs2.next());

                    }


                    String query1 = "Select ISNULL(MAX(AttemptDays),0) as ADAys From DailyDairy Where TPID =" + TPID;
                    Log.d("!query1", query1);


                    Statement stmt1 = con.createStatement();
                    ResultSet rs1 = stmt1.executeQuery(query1);


                    if (rs1.next()) {
                        do {
                            AttemptDays = rs1.getString("ADAys");
                            AttemptDaysArrayList.add(AttemptDays);

                        }

                        while (rs1.next());

                    }

                    rs2.close();
                    rs1.close();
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
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                Spiner_Excepted.setText(ExceptedDays);
                Spiner_Attempt.setText(AttemptDays);

            }
        }
    }

    /**
     * Inserts one DailyDairy row from the current field values. Success closes the activity; a
     * failure leaves the form open.
     */
    public class SubmitDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(DailyDiaryActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The connection is opened outside the try here. A null connection skips the insert
            // and leaves isSuccess false.
            con = connectionClass.CONN();
            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                z = "Connection with SQL server";

                try {

                    // Values are bound as parameters so typed text cannot alter the statement
                    String query = "INSERT INTO DailyDairy (DDate,ClassID,SectionID,SubjectID,EmpID,ChID,TPID,ContainCover,ProblemSolved," +
                            "ProblemUnsolved,MaterialUsed,SesID,OrgID,EntryBy,EntryDate,UpdateDate,Status,TPDonePer,ExceptedDays,AttemptDays)" +
                            " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,1,?,?,?,1,?,?,?)";
                    Log.d("!!QQQ",query);

                    // OrgID and Status are the literal 1 in VALUES, so the twenty columns take
                    // eighteen placeholders, bound 1 to 18 below in column order.
                    PreparedStatement stmt = con.prepareStatement(query);
                    // FormattedDate (yyyy/MM/dd, today or the picked date) fills DDate, and
                    // today's date EntryDate and UpdateDate; empId fills both EmpID and EntryBy.
                    String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                    stmt.setString(1, FormattedDate);
                    stmt.setInt(2, ClassID);
                    stmt.setInt(3, SectionID);
                    stmt.setInt(4, SubjectID);
                    stmt.setString(5, empId);
                    stmt.setInt(6, ChapterID);
                    stmt.setInt(7, TPID);
                    stmt.setString(8, ContainCover);
                    stmt.setString(9, ProblemSolved);
                    stmt.setString(10, ProblemUnsolved);
                    stmt.setString(11, MaterialUsed);
                    stmt.setString(12, session);
                    stmt.setString(13, empId);
                    stmt.setString(14, today);
                    stmt.setString(15, today);
                    // TopicsDoneValue is the label text, such as "60%". ExceptedDays and
                    // AttemptDays are the strings the topic task read last.
                    stmt.setString(16, TopicsDoneValue);
                    stmt.setString(17, ExceptedDays);
                    stmt.setString(18, AttemptDays);

                    stmt.executeUpdate();

                    // Set only after executeUpdate returns without an exception; onPostExecute
                    // uses it to choose between closing the screen and showing an error.
                    isSuccess = true;


                } catch (SQLException e) {
                    // A failed insert is caught here without setting the exception flag, so it
                    // reaches onPostExecute as isSuccess false.
                    e.printStackTrace();
                } finally {
                    // Closing the connection also closes its statements and result sets.
                    try { if (con != null) con.close(); } catch (SQLException ignored) { }
                }

            }

            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();
            // In the shown code only the load tasks set this flag, and each clears it in its own
            // onPostExecute. An insert failure is reported by the isSuccess branch below.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            } else {

                if (isSuccess) {
                    Toast.makeText(getApplicationContext(), "Record Submitted", Toast.LENGTH_SHORT).show();
                    // Closes the diary screen once the row is saved.
                    finish();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }


            }


        }
    }

    /**
     * If none of the three text fields is empty, shows the confirmation dialog, whose Yes button
     * starts SubmitDetails. Returns the Status argument unchanged whether or not the dialog opens.
     */
    public String DialogBox(String Status) {
        Boolean isinputEmpty = validateUserInput();
        if (!isinputEmpty) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialogbox_submit, (ViewGroup) findViewById(R.id.layout_root));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            final AlertDialog alertDialog = builder.create();
            TextView text = (TextView) layout.findViewById(R.id.tv_yes);
            Button btnYes = (Button) layout.findViewById(R.id.btnYs);
            Button btnNo = (Button) layout.findViewById(R.id.btnNo);
            ImageView image = (ImageView) layout.findViewById(R.id.imageView_getImage);
            image.setImageResource(R.drawable.app_icon);
            text.setText("Do you want to Submit?");
            alertDialog.show();
            // Yes closes this dialog before starting the insert, whose own progress dialog then
            // covers the screen.
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    new SubmitDetails().execute();

                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        return Status;
    }

    /**
     * Returns true when a required text field is empty. It checks Contain Cover, Problem Solved
     * and Problem Unsolved in that order and stops at the first empty one, which gets an error
     * message and focus. Fields checked before it have their errors cleared.
     */
    @SuppressLint("ResourceType")
    public Boolean validateUserInput() {
        Boolean isAnyFieldsEmpty = false;

        // equalsIgnoreCase against "" is true only for empty text, so any character, even a space,
        // counts as filled.
        if (Editx_ContainCover.getText().toString() != null && !Editx_ContainCover.getText().toString().equalsIgnoreCase("")) {
            Editx_ContainCover.setError(null);
            isAnyFieldsEmpty = false;
        } else {
            Editx_ContainCover.setError("Empty Contain Cover");
            Editx_ContainCover.setFocusable(true);
            Editx_ContainCover.requestFocusFromTouch();
            isAnyFieldsEmpty = true;
            return isAnyFieldsEmpty;
        }


        if (Editx_ProblemSolved.getText().toString() != null && !Editx_ProblemSolved.getText().toString().equalsIgnoreCase("")) {
            Editx_ProblemSolved.setError(null);
            isAnyFieldsEmpty = false;
        } else {
            Editx_ProblemSolved.setError("Empty Problem Solved");
            Editx_ProblemSolved.setFocusable(true);
            Editx_ProblemSolved.requestFocusFromTouch();
            isAnyFieldsEmpty = true;
            return isAnyFieldsEmpty;
        }


        if (Editx_ProblemUnsolved.getText().toString() != null && !Editx_ProblemUnsolved.getText().toString().equalsIgnoreCase("")) {
            Editx_ProblemUnsolved.setError(null);
            isAnyFieldsEmpty = false;
        } else {
            Editx_ProblemUnsolved.setError("Empty Problem Unsolved");
            Editx_ProblemUnsolved.requestFocusFromTouch();
            isAnyFieldsEmpty = true;
            return isAnyFieldsEmpty;
        }

        // Reached only when all three fields hold text, so the result here is false.
        return isAnyFieldsEmpty;
    }
}
