/*
 * Shows today's attendance for one section, read-only. onCreate reads the section id from the
 * TodayClassTeachersDetails preferences and starts getAttendanceStatus. That task clears the
 * shared list on the UI thread, fills it from the database in the background, and hands it to
 * AttendanceStatusAdapter when done. The exception flag carries a SQL failure from the background
 * thread to onPostExecute, which then shows a Snackbar instead of the list.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.AttendanceStatusAdapter;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Opened by AttendanceFragment when today's attendance is already taken: each student's name,
 * roll number and status for the class-teacher section.
 */
public class AttendanceStatusActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Owned by the task: cleared in onPreExecute, filled in doInBackground, then given to the
     * adapter, so each run starts from an empty list.
     */
    ArrayList<ListData> statusArrayList = new ArrayList<>();
    ConnectionClass connectionClass = new ConnectionClass();
    ProgressDialog mProgressDialog;
    String SectionId;
    /**
     * Set to 1 by a SQLException in the background and set back to 0 once the Snackbar is shown,
     * so a later run does not report an old failure.
     */
    int exception = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_status);
        listView = (ListView) findViewById(R.id.list_view);
        // Null when the preference is missing; the query then binds SQL NULL and matches no row.
        SectionId = getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE).getString("sectionId", null);
        new getAttendanceStatus().execute();
    }

    public class getAttendanceStatus extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(AttendanceStatusActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            statusArrayList.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    // A null connection is not treated as an exception: the flag stays 0, so
                    // onPostExecute sets an adapter over the empty list.
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // AttendanceFragment writes the section id into the ClassID column.
                    String query = "SELECT s.sName, s.ClassRollNo, a.AttStatus FROM StudentAttendance a JOIN vwStudentDetails s ON s.AdmID = a.AdmID AND s.SesID = a.SesID " +
                            "WHERE a.ClassID = ? AND CONVERT(Date,a.Dates) = CONVERT(Date,GETDATE())";
                    // Today is the server's date from GETDATE(), not the device's, and both sides
                    // are cut to a date so any time of day matches. The join on AdmID and SesID
                    // keeps only rows that have a matching student record in that session.
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, SectionId);
                    ResultSet rs = stmt.executeQuery();
                    // One ListData per attendance row, in whatever order the database returns,
                    // since the query has no ORDER BY.
                    while (rs.next()) {
                        ListData ld = new ListData();
                        ld.setName(rs.getString("sName"));
                        ld.setClassRollNo(rs.getString("ClassRollNo"));
                        ld.setStatus(rs.getString("AttStatus"));
                        statusArrayList.add(ld);
                    }
                    rs.close();
                    con.close();
                }
            } catch (SQLException ex) {
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();
            if (exception == 1) {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                listView.setAdapter(new AttendanceStatusAdapter(AttendanceStatusActivity.this, statusArrayList));
            }
        }
    }
}
