/*
 * Shows the logged-in employee's requirements for the current session, filtered by the status
 * picked in a spinner. Each spinner selection stores the chosen status in RStatus and starts a new
 * background task. The task queries the database with session, empId and RStatus and builds one
 * ListData per row. It then hands the rows back on the UI thread, where they replace the contents
 * of the list the RecyclerView adapter was built with. The activity and task share the RStatus,
 * con, ld and exception fields, so the status must be set before execute() is called.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.RequirementStatusArrayListAdapter;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RequirementStatus  extends AppCompatActivity {

    Connection con;
    /**
     * Error flag shared with the task: doInBackground sets it to 1 on any exception, and
     * onPostExecute reads it and resets it to 0.
     */
    int exception=0;
    ConnectionClass connectionClass = new ConnectionClass();
    TextView custom_toolbar_TeacherName, custom_toolbar_Username;
    ArrayList<ListData> allStudentArrayList = new ArrayList<>();
    ListData ld;
    String empId,orgId,session,_Name,_UserId,_Image,URL,_Prefix,RStatus;
    /**
     * Order matters: positions 0, 1 and 2 in the spinner listener map to these same strings, which
     * are sent unchanged as the RStatus query parameter.
     */
    String[] Status = {"Pending","Fulfill","Rejected"};
    ProgressDialog mProgressDialog;

    String userId;
    String Description_txt;
    String completeIconPath;
    RequirementStatusArrayListAdapter requirementStatusArrayListAdapter;Spinner spinerStatus;
    private static final int VERTICAL_ITEM_SPACE = 3*16;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirement_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_Username = (TextView) findViewById(R.id.custom_toolbar_Username);

        // empId and session default to null when missing, so the query would then bind null
        // parameters; the display fields default to the text "null".
        SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", 0); // 0 - for private mode
        empId=pref.getString("EmpID", null);
        orgId=pref.getString("OrgID", null);
        _Name = pref.getString("User", "null");
        _UserId = pref.getString("UserID", "null");
        _Image = pref.getString("Image", "null");
        // Removes every tilde from the stored image path, e.g. "~/img/a.jpg" becomes "/img/a.jpg".
        URL = _Image.replaceAll("\\~", "");
        _Prefix = pref.getString("Prefix", "null.");
        setActionBarTitle(_Name);
        setActionbarUsername(_UserId);
        SharedPreferences pref1 = getApplication().getSharedPreferences("Current_Session", 0); // 0 - for private mode
        session= pref1.getString("current_Session", null);
        spinerStatus= (Spinner)findViewById(R.id.spinerStatus);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_requirement);
        // The task clears and refills this same list object on the UI thread and then notifies
        // the adapter, so the list is never replaced.
        requirementStatusArrayListAdapter = new RequirementStatusArrayListAdapter(allStudentArrayList, getApplication());
        // Item changes do not resize the RecyclerView itself, so layout is not redone on each
        // notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(requirementStatusArrayListAdapter);

        ArrayAdapter aa = new ArrayAdapter(RequirementStatus.this,android.R.layout.simple_spinner_item,Status);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerStatus.setAdapter(aa);
        spinerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Every branch sets RStatus before execute(), because the task reads that field
                // when it builds the query.
                if (i==0)
                {
                    RStatus ="Pending";
                    new getHomeworkValidatin().execute();
                }
                else if (i==1)
                {
                    RStatus ="Fulfill";
                    new getHomeworkValidatin().execute();
                }
                else if (i==2)
                {
                    RStatus ="Rejected";
                    new getHomeworkValidatin().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setActionBarTitle(String title) {
        custom_toolbar_TeacherName.setText(title);
    }

    public void setActionbarUsername(String Username) {
        custom_toolbar_Username.setText(Username);
    }

    /**
     * Runs the status query off the UI thread and updates the list on completion; each instance
     * can execute only once, so a new one is created per selection.
     */
    public class getHomeworkValidatin extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean todayAttendanceEntered = false;
       String class_, todayDate;
        Boolean holiday = false;
        Boolean resultSetEmpty = false;
        int count=0;
        // Rows read in the background; onPostExecute puts them into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog is stored in an activity field and is not cancelable, so it blocks input
            // until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(RequirementStatus.this);
            mProgressDialog.setMessage("Loading please wait...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null connection does not throw, so exception stays 0 and onPostExecute clears
                // the list and adds zero rows, leaving the screen empty rather than showing the
                // error toast.
                con = connectionClass.CONN();        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    z = "Connection with SQL server";
                    // SQL Server style 103 formats RQDate as dd/mm/yyyy text; the three
                    // placeholders are bound below in the order session, empId, RStatus.
                    String query = " Select CONVERT(varchar,RQDate,103) as RQDate ,ReqDescription, Description , RStatus   From vwRequirements Where SesID=? and EmpID=? And RStatus =?";
                    Log.e("query!!", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, session);
                    stmt.setString(2, empId);
                    stmt.setString(3, RStatus);
                    ResultSet rs = stmt.executeQuery();
                    // The first rs.next() both tests for rows and moves to the first one, so the
                    // do-while processes that row before advancing.
                    if (rs.next()) {
                        do {
                            count++;

                            ld = new ListData();
                            ld.setDate(rs.getString("RQDate"));
                            ld.setDescription(rs.getString("Description"));
                            String req=rs.getString("ReqDescription");
                            Log.d("req!",String.valueOf(req));
                            // A null ReqDescription is stored as an empty string, so the adapter
                            // always gets a non-null task description.
                            if(req==null)
                            {
                                ld.setTaskDescription("");
                            }
                            else
                            {  ld.setTaskDescription(req);
                            }


                            ld.setStatus(rs.getString("RStatus"));
                            Log.e("==", "==============================================================================");
                            // Columns 1 to 3 by position are RQDate, ReqDescription and
                            // Description, in the select order.
                            Log.e("sName", rs.getString(1));
                            Log.e("sName", String.valueOf(rs.getString(2)));
                            Log.e("sName", rs.getString(3));




                            // ld is an activity field, but a fresh ListData is assigned on each
                            // pass, so each row added is a distinct object.
                            rows.add(ld);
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

            // On failure the displayed list is left as it was, and the flag is reset so the next
            // task starts clear.
            if (exception == 1) {
                exception = 0;
                Toast.makeText(getApplicationContext(), "Something went wrong, we are working on it, please try after some time", Toast.LENGTH_SHORT).show();
            } else {
                // Clearing and refilling the list the adapter already holds, then notifying it,
                // runs on the UI thread, where adapter data may be changed.
                allStudentArrayList.clear();
                allStudentArrayList.addAll(rows);
                requirementStatusArrayListAdapter.notifyDataSetChanged();

            }

        }

    }

}
