/*
 * Signs a teacher in by checking the entered user ID and password against the SQL Server database,
 * then opens the main screen. LoginMethod validates the two fields and starts DoLogin when both
 * pass and a network is available. DoLogin copies the field values on the UI thread, runs two
 * queries in the background, and writes the matched user's details and employee ID to the
 * "TeachersDetails" preferences. Back on the UI thread it reports a failure, or stores the
 * remember-me flag when asked and replaces the current activity with MainActivity. The background
 * step reports SQL and null-pointer failures through the shared exception field, which
 * onPostExecute clears.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.Activity.SendForgetPasswordOTP;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoginFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    View view;
    ConnectionClass connectionClass = new ConnectionClass();
    EditText editText_LoginFragment_Username, editText_Loginfragment_Password;
    Button button_LoginFragment_Login;
    ImageView imageView_LoginFragment_Login;
    RelativeLayout relativeLayout_LoginFragment_ProgressBar;
    TextView textView_LoginFragment_ForgotPassword;
    CheckBox checkBox_LoginFragment_Remember;
    int exception = 0;

    /**
     * Filled in onPreExecute on the UI thread, so doInBackground reads plain strings instead of
     * touching the EditText views from a worker thread.
     */
    String _UserId, _Password;
    private ProgressWheel pwOne;

    int aDMID;
    /**
     * LoginMethod sets these two validation flags, and both must be 1 before DoLogin starts; the
     * two check_DB flags are only ever reset to 0 in this file.
     */
    int check_username = 0;
    int check_password = 0;
    int check_DB_Username = 0;
    int check_DB_Password = 0;
    String EmpID, securePassword;
    int rs = 0;
    int classId, sectionId;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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

       view = inflater.inflate(R.layout.fragment_login, container, false);
        editText_LoginFragment_Username = (EditText) view.findViewById(R.id.editText_LoginFragment_Username);
        editText_Loginfragment_Password = (EditText) view.findViewById(R.id.editText_Loginfragment_Password);
        button_LoginFragment_Login = (Button) view.findViewById(R.id.button_LoginFragment_Login);
        imageView_LoginFragment_Login = (ImageView) view.findViewById(R.id.imageView_LoginFragment_Login);
        checkBox_LoginFragment_Remember = (CheckBox) view.findViewById(R.id.checkBox_LoginFragment_Remember);
        textView_LoginFragment_ForgotPassword = (TextView) view.findViewById(R.id.textView_LoginFragment_ForgotPassword);
        relativeLayout_LoginFragment_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_LoginFragment_ProgressBar);
        relativeLayout_LoginFragment_ProgressBar.setVisibility(View.GONE);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);

        textView_LoginFragment_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), SendForgetPasswordOTP.class);
                startActivity(i);
            }
        });
        button_LoginFragment_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginMethod();
            }
        });

        imageView_LoginFragment_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginMethod();

            }
        });

        return view;

    }

    /**
     * Both fields are checked on every tap, so when both fail the user sees two toasts, one for
     * each field.
     */
    public void LoginMethod() {

        // The username passes only when its trimmed length is above 2: "ab" shows the
        // minimum-length toast and sets the flag to 0, while "abc" sets it to 1.
        if (editText_LoginFragment_Username.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "User ID cannot be left empty", Toast.LENGTH_SHORT).show();

        } else if (editText_LoginFragment_Username.getText().toString().trim().length() > 2) {
            check_username = 1;
        } else {
            Toast.makeText(getActivity(), "User ID requires min 3 characters", Toast.LENGTH_SHORT).show();
            check_username = 0;
        }

        // The password passes once its trimmed length is above 1.
        if (editText_Loginfragment_Password.getText().toString().trim().isEmpty()) {

            Toast.makeText(getActivity(), "Password cannot be left empty", Toast.LENGTH_SHORT).show();
        } else if (editText_Loginfragment_Password.getText().toString().trim().length() > 1) {
            check_password = 1;
        } else {
            Toast.makeText(getActivity(), "Password requires min 3 characters", Toast.LENGTH_SHORT).show();
            check_password = 0;
        }

        // With both flags set the login task starts if the network is up; otherwise the generic
        // toast is shown and the DB flags are cleared.
        if (check_username == 1 && check_password == 1) {

          if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                DoLogin dologin = new DoLogin();
                dologin.execute("");
            } else {
                Snackbar.make(view,getActivity().getResources().getString(R.string.no_Internet),Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                }).show();
           }
        } else {
            Toast.makeText(getActivity(), "No User Found!!!!!!", Toast.LENGTH_SHORT).show();
            check_DB_Username = 0;
            check_DB_Password = 0;
        }

    }


    /**
     * The task's String result holds a status message in z, which onPostExecute compares to choose
     * the toast; isSuccess records whether the credentials matched.
     */
    public class DoLogin extends AsyncTask<String, String, String> {
        String z = "", reversemd5;
        Boolean isSuccess = false;


        @Override
        protected void onPreExecute() {
            pwOne.startSpinning();
            relativeLayout_LoginFragment_ProgressBar.setVisibility(View.VISIBLE);
            // Reading the views here is required because onPreExecute is the last step that runs
            // on the UI thread before the background query.
            _UserId = editText_LoginFragment_Username.getText().toString().trim();
            _Password = editText_Loginfragment_Password.getText().toString().trim();
        }

        @Override
        protected String doInBackground(String... params) {

            // Empty input skips the database entirely and leaves isSuccess false, so onPostExecute
            // shows the generic failure toast.
            if (_Password.trim().equals("") || _UserId.trim().equals("")) {
                z = "Please Enter User ID Or Password";

            }

            else {
                Connection con = null;
                try {
                    con = connectionClass.CONN();


                    if (con == null) {
                        z = "Error in connection with SQL Server";
                    } else {

                        z = "Connection with SQL Server";
                        // The user ID is bound twice, once to find the user row and once in the
                        // sub-select that finds that user's OrgID; a match also needs UserType
                        // 'E', Status 1, and an organisation whose DOE is at least one day after
                        // today, because DATEDIFF(d, getdate(), DOE) must exceed 0.
                        String query = " Select * From AcademicUserDetails Where UserType = 'E' And Status=1 And UserID = ? And AndroidPass = ? " +
                                "And OrgID = (Select OrgID From AcademicOrganizationDetails Where DATEDIFF(d,getdate(),DOE) > 0 And OrgID = (Select OrgID From AcademicUserDetails Where UserID = ?)) ";
                        Log.e("query", query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, _UserId);
                        stmt.setString(2, _Password);
                        stmt.setString(3, _UserId);
                        ResultSet rs = stmt.executeQuery();

                        // Only the first matching row is read; its values go to preferences
                        // straight from the background thread, which throws if the fragment has
                        // already been detached.
                        if (rs.next()) {
                            isSuccess = true;
                            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", getActivity().MODE_PRIVATE); // 0 - for private mode
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("OrgID", rs.getString("OrgID"));
                            editor.putString("UserID", rs.getString("UserID"));
                            // Columns 4 and 8 are read by position from Select *, so their meaning
                            // depends on the column order of AcademicUserDetails.
                            editor.putString("User", rs.getString(4));
                            String UPhoto = rs.getString(8);
                            // A null or empty photo column falls back to a path built from the
                            // user ID, so user "t123" gets "~/AdmImg/t123".
                            if (UPhoto == null || UPhoto.isEmpty()) {
                                editor.putString("Image", "~/AdmImg/"+rs.getString("UserID"));
                            }
                               else{
                                editor.putString("Image", rs.getString(8));
                            }
                            String mr ="Mr.";
                            String mrs ="Mrs.";
                            String miss = "Miss";
                            String text =rs.getString(4);
                            // The prefix comes from the name text in column 4: "Mrs. Example"
                            // fails the "Mr." check because "s" follows "Mr", then matches "Mrs.";
                            // a name with none of the three gets "Mr.".
                            if (text.contains(mr)) {
                                editor.putString("Prefix", "Mr.");
                            }
                            else if (text.contains(mrs))
                            {
                                editor.putString("Prefix", "Mrs.");
                            }

                            else if (text.contains(miss))
                            {
                                editor.putString("Prefix", "Miss");
                            }
                            else{
                            editor.putString("Prefix", "Mr.");
                            }
                            editor.apply();
                        }
                         else {
                            z = "Invalid User ID or Password";
                            isSuccess = false;
                        }
                        rs.close();


                        // This query runs whether or not the credentials matched, looking up an
                        // active employee whose Email equals the entered user ID; EmpID is stored
                        // only when a row is found.
                        String query_ = "Select EmpID from vwEmployeeDetails where Status = 1 And Email=? ";
                        Log.e("query", query_);
                        PreparedStatement stmt_ = con.prepareStatement(query_);
                        stmt_.setString(1, _UserId);
                        ResultSet rs_ = stmt_.executeQuery();
                        if (rs_.next()) {
                            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", getActivity().MODE_PRIVATE); // 0 - for private mode
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("EmpID", rs_.getString("EmpID"));
                            editor.apply();
                            Log.e("EmpID!!", rs_.getString("EmpID"));
                        }

                        rs_.close();
                    }

                } catch (SQLException | NullPointerException ex) {
                    // A NullPointerException is reported the same way as an SQL failure, for
                    // example from a null name in column 4 or from getActivity() returning null
                    // after detachment.
                    isSuccess = false;
                    z = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    exception = 1;
                } finally {
                    // Closing the connection also closes its statements and result sets.
                    try { if (con != null) con.close(); } catch (SQLException ignored) { }
                }


            }
            return z;
        }


        @Override
        protected void onPostExecute(String r) {
            pwOne.stopSpinning();
            relativeLayout_LoginFragment_ProgressBar.setVisibility(View.GONE);
            // After stopping the spinner, a detached fragment returns early, since every branch
            // below needs getActivity().
            if (getActivity() == null) {
                return;
            }
             if (exception == 1) {
                exception = 0;
                Snackbar.make(view, getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
             else {

                if (isSuccess) {


                    // The remember-me value is written only when the box is ticked; nothing here
                    // clears it when the box is left unticked.
                    if (checkBox_LoginFragment_Remember.isChecked()) {

                        SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", getActivity().MODE_PRIVATE); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("Checked_Remember_me", 1111);
                        editor.apply();
                        Snackbar.make(view, "Checked", Snackbar.LENGTH_LONG).show();

                    }
                    // Finishing the host activity after starting MainActivity removes the login
                    // screen from the back stack.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();


                } else {
                    // Only the no-match case shows the invalid-credentials toast; other
                    // non-exception failures, such as no connection or empty input, show the
                    // generic toast.
                    if(z== "Invalid User ID or Password"){
                        Toast.makeText(getActivity(), "Invalid User ID or Password ",Toast.LENGTH_SHORT).show();
                    }
                    else{
                    Toast.makeText(getActivity(), "PostExecute_Else", Toast.LENGTH_SHORT).show();}
                    check_DB_Username = 0;
                    check_DB_Password = 0;

                }
            }
        }
    }

}
