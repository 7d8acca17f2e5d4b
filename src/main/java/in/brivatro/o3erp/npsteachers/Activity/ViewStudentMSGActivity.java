/*
 * Lists the messages the logged-in teacher has sent to class sections in the current session, and
 * deletes one on request. onCreate fills the toolbar from saved preferences and starts
 * getStudentsMsgVIew, which queries SQL Server in the background, fills MessageVIew and binds it
 * to the list. Tapping a row stores its text and class - section in Message and ClassSection.
 * After the teacher confirms, getDeleteMessage removes the matching rows and restarts this
 * activity, so the list is loaded again from the database.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.ViewStudentMSGAdapter;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewStudentMSGActivity extends AppCompatActivity {

    ViewStudentMSGAdapter viewStudentMSGAdapter;
    ListView listViewPreview;
    View view;
    ConnectionClass connectionClass;
    String _Name,_UserId;
    /**
     * Shared by both tasks: each one opens it at the start of doInBackground and closes it in its
     * finally block.
     */
    Connection con;
    ListData ld;
    /**
     * Reassigned by each task's onPreExecute and dismissed in its onPostExecute, so it holds the
     * dialog of whichever task started last.
     */
    ProgressDialog mProgressDialog;
    String session;
    /**
     * Set to 1 by either task's catch block. Only getStudentsMsgVIew reads it: it shows the error
     * Snackbar and resets the flag to 0.
     */
    int exception = 0;
    TextView custom_toolbar_TeacherName, custom_toolbar_TeacherID;
    RelativeLayout r_student_msg;
    /**
     * Rows in display order. The adapter gets this same list, so a clicked position i picks that
     * row's own ListData.
     */
    ArrayList<ListData> MessageVIew = new ArrayList<>();
    public ViewStudentMSGActivity() {
        connectionClass = new ConnectionClass();
    }

    /**
     * Written by the item click handler and read by getDeleteMessage, so they must be set before
     * that task runs.
     */
    String Message, ClassSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_student_msg);

        listViewPreview = (ListView) findViewById(R.id.listViewPreview);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_TeacherID = (TextView) findViewById(R.id.custom_toolbar_TeacherID);
        r_student_msg = (RelativeLayout) findViewById(R.id.r_student_msg);

        // Name and user ID only fill the toolbar; a missing key gives null.
        SharedPreferences pref1 = getApplicationContext().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
        _Name = pref1.getString("User", null);
        _UserId = pref1.getString("UserID", null);
        ActionBarTitle(_Name);
        ActionBarID(_UserId);

        // Runs on every creation, including the restart done after a delete.
        new getStudentsMsgVIew().execute();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ViewStudentMSGActivity.this,SendStudentMSGActivity.class);
                startActivity(i);
                // This list is finished when the send screen opens, so it is not kept on the back
                // stack.
                finish();
            }
        });

        // Tapping a message asks whether to delete it
        listViewPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                 // The delete matches the row's text and class - section, with EmpID and the
                 // listed session, so the same text sent to other classes or sessions stays.
                 Message = MessageVIew.get(i).getDescription();
                 ClassSection = MessageVIew.get(i).getName();

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewStudentMSGActivity.this);
                builder.setTitle("Delete ");
                builder.setMessage("Are you sure?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the tapped row's message; the task reads session and EmpID from
                        // preferences again before it queries.
                        new getDeleteMessage().execute();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public void ActionBarTitle(String title)
    {
        custom_toolbar_TeacherName.setText(title);
    }

    public void ActionBarID(String Id)
    {
        custom_toolbar_TeacherID.setText(Id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens MainActivity and finishes this screen.
        Intent i = new Intent(ViewStudentMSGActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Deletes the stored messages that match the tapped row, then rebuilds the screen whatever the
     * outcome.
     */
    public class getDeleteMessage extends AsyncTask<String, String, String> {
        String DayAttID;
        String EmpID;
        String todayDate;
        String z = "";
        Boolean isSuccess = false;
        Boolean holiday = false;
        Boolean todayAttendanceEntered = false;
        Boolean resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ViewStudentMSGActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "Current_Session", MODE_PRIVATE);
            // Session and employee ID are read from preferences on the UI thread, before the
            // background query needs them; a missing key binds null.
            session = prefs.getString("current_Session", null);

            SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
            EmpID = pref.getString("EmpID", null);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";

                    // Example: a row labelled "5 - B" maps to every SectionID in vwAndroid_Message
                    // whose Classes "5" and Section "B" join to that label. The message text,
                    // EmpID and SesID then narrow which rows are deleted.
                    String query = " Delete From Android_Message Where MsgText = ? And EmpID = ? And SesID = ?" +
                            " And SectionID In (Select SectionID From vwAndroid_Message Where Classes + ' - ' + Section = ?)";

                    Log.e("query", query);
                    // Values are bound as parameters rather than joined into the SQL text.
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Message);
                    stmt.setString(2, EmpID);
                    stmt.setString(3, session);
                    stmt.setString(4, ClassSection);
                    // The count of deleted rows is not read. One tap can remove several rows when
                    // the same text was stored more than once for matching sections.
                    stmt.executeUpdate();
                }
            } catch (Exception ex) {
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

            // The result string is not examined. The activity finishes and relaunches with its own
            // intent, with no transition animation, so onCreate loads the list again.
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);

        }
    }

    /**
     * Loads this teacher's messages for the current session into MessageVIew, then shows the list,
     * an empty state or an error.
     */
    public class getStudentsMsgVIew extends AsyncTask<String, String, String> {
        String DayAttID;
        String EmpID;
        String z = "";
        Boolean isSuccess = false;
        String todayDate;
        Boolean holiday = false;
        Boolean todayAttendanceEntered = false;
        Boolean resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ViewStudentMSGActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared before the query so that a rerun does not append to old rows.
            MessageVIew.clear();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "Current_Session", MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

            SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", MODE_PRIVATE);
            EmpID = pref.getString("EmpID", null);

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            todayDate = dateFormat.format(date);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";

                    // Distinct runs over every selected column, so one text sent to two sections
                    // gives two rows, each with its own CS label, e.g. "5 - A" and "5 - B". The
                    // newest MsgDate comes first.
                    String query = " Select Distinct empName ,sPhoto, MsgDate,MsgText , Classes + ' - ' + Section As CS From vwAndroid_Message where Status = 1 AND EmpID = ?" +
                            " And SesID  = ? ORDER BY MsgDate desc";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, EmpID);
                    stmt.setString(2, session);
                    ResultSet rs = stmt.executeQuery();

                    // The first next() decides whether the result is empty. The do-while then
                    // keeps that first row instead of skipping it.
                    if (rs.next()) {
                        do {
                            count++;
                            ld = new ListData();
                            ld.setName(rs.getString("CS"));
                            ld.setDate(rs.getString("MsgDate"));
                            ld.setDescription(rs.getString("MsgText"));
                            ld.setImageUrl(rs.getString("sPhoto"));

                            MessageVIew.add(ld);
                            isSuccess = true;
                        } while (rs.next());
                    } else {
                        resultSetEmpty = true;
                    }
                    rs.close();
                }
            } catch (Exception ex) {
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

            // An exception takes priority over the empty check, since a failed query can also
            // leave MessageVIew empty.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (MessageVIew.size() == 0) {
                // Made visible only when no rows came back.
                r_student_msg.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.data_not_found), Snackbar.LENGTH_LONG).show();
            } else {
                // Each load sets a new adapter over the same MessageVIew list.
                listViewPreview.setAdapter(new ViewStudentMSGAdapter(getApplicationContext(), MessageVIew));
            }
        }
    }
}
