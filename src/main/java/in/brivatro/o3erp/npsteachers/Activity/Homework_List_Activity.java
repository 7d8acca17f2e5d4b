/*
 * Shows the signed-in teacher the homework entries they posted today in the current session, and
 * lets them delete one by tapping it. onCreate reads the teacher's name and user id from the
 * TeachersDetails preferences for the toolbar and starts getHomeWorkLIst. That task fills the
 * shared MessageVIew list on a background thread and binds it to the ListView when it finishes. A
 * tap stores that row's homework id in HWID; after YES in the confirm dialog, getDeleteHomework
 * removes the row for that id and employee and restarts the activity so the list loads again. Both
 * tasks share the con, mProgressDialog and exception fields.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.Homework_listAdapter;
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

public class Homework_List_Activity extends AppCompatActivity {

    ListData ld;
    ListView listViewPreview;
    /**
     * Rows read from vwHomeWorks, in the same order as the ListView, so the click handler's index
     * i picks the tapped entry.
     */
    ArrayList<ListData> MessageVIew=new ArrayList<>();

    ConnectionClass connectionClass = new ConnectionClass();
    ProgressDialog mProgressDialog;
    /**
     * Set to 1 by the catch block of either task; only getHomeWorkLIst reads and resets it, to
     * choose between the error snackbar and showing the list.
     */
    int exception = 0;
    Connection con;
    View view;
    Homework_listAdapter viewStudentMSGAdapter;
    String session;
    RelativeLayout r_homework;
    /**
     * Homework id of the last tapped row, written on the UI thread before the delete task starts
     * and read by that task in the background.
     */
    String HWID;
    TextView custom_toolbar_TeacherName,custom_toolbar_Username;

    String Message;
    String _Name,_UserId,_Image,completeIconPath,URL,_Prefix;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework__list_);

        listViewPreview = (ListView)findViewById( R.id.list_view);
        custom_toolbar_TeacherName = (TextView)findViewById( R.id.custom_toolbar_TeacherName);
        custom_toolbar_Username = (TextView)findViewById( R.id.custom_toolbar_Username);
        r_homework = (RelativeLayout)findViewById( R.id.r_homework);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("TeachersDetails", 0); // 0 - for private mode
        _Name = pref.getString("User", "null");
        _UserId = pref.getString("UserID", "null");

        _Image         = pref.getString("Image","null");

        // Removes every tilde from the stored image path, so "~/Images/t1.jpg" becomes
        // "/Images/t1.jpg"; the "null" default passes through unchanged.
        URL  =  _Image.replaceAll("\\~", "");
        _Prefix = pref.getString("Prefix", "null.");

        // onPreExecute runs right away on this thread and shows a non-cancelable spinner; the
        // query itself runs in the background.
        new getHomeWorkLIst().execute();

        setActionBarTitle(_Name);
        setActionbarUsername(_UserId);


        //ON ITEM EVENT
        listViewPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The loader stores the HwID column through setAdmID, so getAdmID returns the
                // homework id of the tapped row here.
                HWID =MessageVIew.get(i).getAdmID();

                AlertDialog.Builder builder = new AlertDialog.Builder(Homework_List_Activity.this);
                builder.setTitle("Delete ");
                builder.setMessage("Are you sure?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // The delete uses the HWID captured above; the dialog closes right after
                        // the task starts, and the task shows its own progress dialog.
                        new getDeleteHomework().execute();


                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }


    public void setActionBarTitle(String title){
        custom_toolbar_TeacherName.setText(title);
    }
    public void setActionbarUsername(String Username){
        custom_toolbar_Username.setText(Username);
    }

    /**
     * Loads today's homework for this teacher and session into MessageVIew and binds it to the
     * list.
     */
    public class getHomeWorkLIst extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String EmpID,todayDate,DayAttID;
        Boolean holiday = false,todayAttendanceEntered = false,resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(Homework_List_Activity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Cleared on the main thread before the background fill, so a rerun does not append to
            // the old rows.
            MessageVIew.clear();

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            // May be null when no session has been saved.
            session = prefs.getString("current_Session", null);


            SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE); // 0 - for private mode
            EmpID = pref.getString("EmpID", null);

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            todayDate = dateFormat.format(date);

        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";


                    // GETDATE is evaluated by the database server, so "today" follows the server's
                    // clock, not the device's; Sections is aliased to Classes, the column name
                    // read below.
                    String query = "SELECT HwID , Sections As [Classes] , [SubName] ,  Description  From vwHomeWorks Where CONVERT(Date,HWDate) =  CONVERT(Date,GETDATE())  And EmpID = ? And SesID = ?";

                    Log.e("query",query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, EmpID);
                    stmt.setString(2, session);
                    ResultSet rs = stmt.executeQuery();

                    // The do-while uses the row already fetched by this rs.next() before
                    // advancing; an empty result sets resultSetEmpty and leaves MessageVIew empty.
                    if(rs.next())
                    {
                        do
                        {
                            count++;
                            ld = new ListData();
                            ld.setName(rs.getString("Classes"));
                            // The subject name is stored through setDate and the homework id
                            // through setAdmID, and the click handler reads the id back with
                            // getAdmID.
                            ld.setDate(rs.getString("SubName"));
                            ld.setDescription(rs.getString("Description"));
                            ld.setAdmID(rs.getString("HwID"));
                            MessageVIew.add(ld);
                            isSuccess = true;
                        }
                        while(rs.next());
                    }
                    else
                    {
                        resultSetEmpty = true;
                    }

                    rs.close();
                }
            }
            catch (Exception ex)
            {
                // Rows added before the failure stay in MessageVIew, but the error branch of
                // onPostExecute does not bind them.
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL",ex.toString());
                exception = 1;
            }
            finally
            {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }

            // onPostExecute ignores this status text and decides by the exception field instead.
            return z;
        }

        @Override
        protected void onPostExecute(String r)
        {
            mProgressDialog.dismiss();

            // exception is reset so that a later run starts clean; on error the adapter is left as
            // it was.
            if(exception == 1)
            {
                exception = 0;
                Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
            else {
                listViewPreview.setAdapter(new Homework_listAdapter( getApplicationContext(),MessageVIew));
                // An empty list reveals the r_homework placeholder. This happens when no rows
                // match, and also when CONN returned null, because that path sets no exception.
                if(MessageVIew.size()== 0){
                    r_homework.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.data_not_found), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Deletes the homework whose id is HWID, also matching the current EmpID so only this
     * teacher's entry qualifies, then reloads the screen.
     */
    public class getDeleteHomework extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String EmpID,todayDate,DayAttID;
        Boolean holiday = false,todayAttendanceEntered = false,resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(Homework_List_Activity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);


            SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE); // 0 - for private mode
            EmpID = pref.getString("EmpID", null);

        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";


                    String query = " Delete From HomeWorks Where HWID = ? And EmpID = ?";

                    Log.e("query",query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, HWID);
                    stmt.setString(2, EmpID);
                    // Zero affected rows is not treated as an error.
                    stmt.executeUpdate();
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL",ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }

            return z;
        }

        @Override
        protected void onPostExecute(String r)
        {
            mProgressDialog.dismiss();

            // Finishing and restarting with the same intent recreates the activity, which runs
            // getHomeWorkLIst again. Passing 0,0 to overridePendingTransition around both calls
            // drops the close and open animations, so the reload looks in place. Delete errors are
            // not reported here; the reloaded list shows whether the row is gone.
            Homework_List_Activity.this.finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);


        }
    }
}
