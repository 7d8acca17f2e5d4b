/*
 * Lets a teacher set a new password after OTP checking. The submit button checks the two fields,
 * then changePassword updates the password column of every teacher user linked to the mobile
 * number passed in the intent. onPostExecute reads the exception flag and the task's isSuccess to
 * pick one of three outcomes. These are a Snackbar for a SQL error, the login screen on success,
 * or a retry toast when no row changed or no connection opened.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Reached from OTP_Activity: stores a new password for the teacher account with the verified
 * mobile number, then goes back to login.
 */
public class ForgetPasswordActivity extends AppCompatActivity {
    EditText editText_ForgetPassword_Password, editText_ForgetPassword_ConfirmPassword;
    String MobileNumber, password;
    ConnectionClass connectionClass = new ConnectionClass();
    ProgressDialog mProgressDialog;
    int exception = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Null when the intent has no such extra; the update then matches no employee and the user
        // sees the retry message.
        MobileNumber = getIntent().getStringExtra("MobileNumber");
        editText_ForgetPassword_Password = (EditText) findViewById(R.id.editText_ForgetPassword_Password);
        editText_ForgetPassword_ConfirmPassword = (EditText) findViewById(R.id.editText_ForgetPassword_ConfirmPassword);
        Button button_ForgetPassword_Submit = (Button) findViewById(R.id.button_ForgetPassword_Submit);

        button_ForgetPassword_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed before comparing, so " abc " and "abc" count as the same
                // password and only "abc" is stored.
                password = editText_ForgetPassword_Password.getText().toString().trim();
                if (password.isEmpty()) {
                    Toast.makeText(ForgetPasswordActivity.this, "Please Enter Password ", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(editText_ForgetPassword_ConfirmPassword.getText().toString().trim())) {
                    Toast.makeText(ForgetPasswordActivity.this, "Password and Confirm Password did not match", Toast.LENGTH_SHORT).show();
                } else {
                    new changePassword().execute();
                }
            }
        });
    }

    public class changePassword extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ForgetPasswordActivity.this);
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    // With no connection, exception stays 0 and isSuccess stays false, so the user
                    // sees "Kindly Try Again".
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Rows change only for user type 'E' whose UserID is the Email of an employee
                    // with this mobile. If several employees share the number, all of them get the
                    // new password.
                    String query = "UPDATE AcademicUserDetails SET AndroidPass = ? WHERE UserType = 'E' AND UserID IN (SELECT Email FROM EmployeeDetails WHERE Mobile = ?)";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, password);
                    stmt.setString(2, MobileNumber);
                    // Zero changed rows, as for an unknown number, leave isSuccess false and end
                    // in the retry toast rather than an error.
                    isSuccess = stmt.executeUpdate() > 0;
                    stmt.close();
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
            } else if (isSuccess) {
                Toast.makeText(ForgetPasswordActivity.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                Intent goToTabs = new Intent(ForgetPasswordActivity.this, TabsActivity.class);
                // Clearing the task drops the OTP and reset screens from the back stack, so Back
                // from the login tabs cannot return to them.
                goToTabs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goToTabs);
                finish();
            } else {
                Toast.makeText(ForgetPasswordActivity.this, "Kindly Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
