/*
 * Lets the teacher submit a free-text requirement, stored as a new row in the Requirements table
 * along with the employee, organisation and current session from shared preferences. onCreate
 * reads those values and wires two buttons. Submit validates the text and runs
 * getClassSectionDetails, and the floating button opens RequirementStatus. The task shows a
 * blocking spinner and inserts on a background thread; on success it clears the field and closes
 * the screen.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class Requirement extends AppCompatActivity {

    FloatingActionButton fab;
    Button button_Submit;
    EditText editText_requirement;
    ConnectionClass connectionClass = new ConnectionClass();
    ProgressDialog mProgressDialog;
    /**
     * Set to 1 in the task's catch block and reset in onPostExecute after the error toast.
     */
    int exception = 0;
    Connection con;
    String empId, orgId;
    String Description_txt, session;
    TextView custom_toolbar_TeacherName, custom_toolbar_Username;
    String _Name, _UserId, _Image, completeIconPath, URL, _Prefix;
    String userId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirement);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        button_Submit = (Button) findViewById(R.id.button_Submit);
        editText_requirement = (EditText) findViewById(R.id.editText_requirement);
        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_Username = (TextView) findViewById(R.id.custom_toolbar_Username);


        SharedPreferences pref = getApplication().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE); // 0 - for private mode
        empId = pref.getString("EmpID", null);
        orgId = pref.getString("OrgID", null);
        _Name = pref.getString("User", "null");
        _UserId = pref.getString("UserID", "null");
        _Image = pref.getString("Image", "null");

        // Removes every tilde from the stored image path, as in the homework list screen.
        URL = _Image.replaceAll("\\~", "");
        _Prefix = pref.getString("Prefix", "null.");

        setActionBarTitle(_Name);
        setActionbarUsername(_UserId);

        SharedPreferences prefs = getApplication().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
        // Read once here, so a session changed elsewhere while this screen is open is not seen
        // until the screen is recreated.
        session = prefs.getString("current_Session", null);


        Log.d("req!!", "onCreate: " + empId + " " + orgId + " " + session);

        button_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is what gets stored, while the length check below counts the
                // untrimmed text, surrounding spaces included.
                Description_txt = editText_requirement.getText().toString().trim();
                int length = editText_requirement.getText().length();


                if (editText_requirement.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Requirement.this, " Requirement description cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (length <=14) {
                    Toast.makeText(Requirement.this, "Please enter minimum 15 latter", Toast.LENGTH_SHORT).show();
                } else {
                    // The background task reads Description_txt, so it must be set before execute,
                    // as it is above.
                    new getClassSectionDetails().execute();
                }

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Requirement.this, RequirementStatus.class);
                startActivity(i);
            }
        });


    }

    public void setActionBarTitle(String title) {
        custom_toolbar_TeacherName.setText(title);
    }

    public void setActionbarUsername(String Username) {
        custom_toolbar_Username.setText(Username);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class getClassSectionDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(Requirement.this);
            mProgressDialog.setMessage("Loading please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";

                    // EntryBy receives the same empId as EmpID, and ReqDescription is always an
                    // empty literal.
                    String query_ = "INSERT INTO Requirements ([EmpID],[Description],[SesID],[OrgID],[EntryBy],[ReqDescription]) Values (" +
                            "?,?,?,?,? , '' )";

                    Log.e("query11111", query_);
                    // the description is user text, so it is passed as a parameter
                    PreparedStatement stmt_ = con.prepareStatement(query_);
                    stmt_.setString(1, empId);
                    stmt_.setString(2, Description_txt);
                    stmt_.setString(3, session);
                    stmt_.setString(4, orgId);
                    stmt_.setString(5, empId);
                    int rs_ = stmt_.executeUpdate();
                    // isSuccess records whether a row was written, but onPostExecute decides only
                    // by the exception field.
                    if (rs_ > 0) {
                        isSuccess = true;
                    }
                    stmt_.close();
                }
                // Runs on both branches; when CONN returned null this call throws, which lands in
                // the catch block and ends in the "Network Error" toast.
                con.close();
            } catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception = 1;
            }

            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();
            // Only an exception counts as failure; otherwise the text is cleared and the activity
            // finishes, returning to the previous screen.
            if (exception == 1) {
                exception = 0;
                Toast.makeText(Requirement.this, "Network Error", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Requirement.this, "Successfully submitted", Toast.LENGTH_SHORT).show();
                editText_requirement.setText("");
                finish();
            }
        }
    }


}
