/*
 * Lets the signed-in teacher set a new password for their own account. The button handler requires
 * a non-empty first field and a live network, then starts the changePassword task. That task reads
 * the UserID stored in the "TeachersDetails" preferences, compares the two fields on the
 * background thread, and runs one parameterised UPDATE against SQL Server. The task's isSuccess
 * field and the fragment-level exception flag carry the outcome to onPostExecute. That method then
 * shows an error Snackbar, opens TabsActivity after updating preferences, or asks the user to try
 * again.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.Activity.TabsActivity;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ChangePasswordFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    EditText editText_ChangePasswordFragment_Password, editText_ChangePasswordFragment_ConfirmPassword;
    String password, confirmPassword;
    RelativeLayout relativeLayout_ChangePasswordFragment_ProgressBar;
    LinearLayout linearLayout_ChangePasswordFragment;
    Button button_ChangePasswordFragment_ChangePassword;
    private ProgressWheel pwOne;
    String UserID;
    View view;
    /**
     * Set to 1 by doInBackground when any exception is caught and reset to 0 by onPostExecute once
     * the error Snackbar is shown, so the next run starts clear.
     */
    int exception = 0;
    AlertDialog alertDialog;
    ConnectionClass connectionClass = new ConnectionClass();
    int AdmId, ClassId;
    String SesId;

    /**
     * Puts the two strings into the fragment's argument Bundle, which Android keeps when the
     * fragment is recreated.
     */
    public static ChangePasswordFragment newInstance(String param1, String param2) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChangePasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-arg constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        editText_ChangePasswordFragment_Password = (EditText) view.findViewById(R.id.editText_ChangePasswordFragment_Password);
        editText_ChangePasswordFragment_ConfirmPassword = (EditText) view.findViewById(R.id.editText_ChangePasswordFragment_ConfirmPassword);
        linearLayout_ChangePasswordFragment = (LinearLayout) view.findViewById(R.id.linearLayout_ChangePasswordFragment);
        relativeLayout_ChangePasswordFragment_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ChangePasswordFragment_ProgressBar);
        button_ChangePasswordFragment_ChangePassword = (Button) view.findViewById(R.id.button_ChangePasswordFragment_ChangePassword);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);


        button_ChangePasswordFragment_ChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so input made only of spaces counts as empty and " abc
                // " is treated as "abc".
                password = editText_ChangePasswordFragment_Password.getText().toString().trim();
                confirmPassword = editText_ChangePasswordFragment_ConfirmPassword.getText().toString().trim();

                // Only emptiness is checked here. A mismatch is caught later in doInBackground,
                // where it leaves isSuccess false and ends in the "Kindly Try Again" toast.
                if (password.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Password ", Toast.LENGTH_SHORT).show();
                } else if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    new changePassword().execute();
                } else {
                    // Indefinite Snackbar; tapping its action dismisses it, and the empty listener
                    // adds nothing further.
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).
                            show();
                }
            }
        });

        return view;
    }

    /**
     * Started with no arguments; onPostExecute decides what to show from isSuccess and the
     * exception flag, not from the returned string.
     */
    public class changePassword extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Replaced by the affected-row count from executeUpdate; success depends on isSuccess, not
         * on this starting value.
         */
        int rs = 1;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the form is hidden and the
            // spinner shown for the whole request.
            linearLayout_ChangePasswordFragment.setVisibility(View.GONE);
            relativeLayout_ChangePasswordFragment_ProgressBar.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", 0);  // MODE_PRIVATE
            UserID = pref.getString("UserID", null);
            Log.e("TeachersDetails_UserID", UserID);

            // Reads the fields again at task start so the values compared are those on screen at
            // that moment.
            password = editText_ChangePasswordFragment_Password.getText().toString().trim();
            confirmPassword = editText_ChangePasswordFragment_ConfirmPassword.getText().toString().trim();
        }

        @Override
        protected String doInBackground(String... params) {
            // Case-sensitive comparison after trimming: "Abc" and "abc" do not match, and no
            // database call is made.
            if (!password.equals(confirmPassword)) {
                z = "Password and Confirm Password did not match";
            } else {
                Connection con = null;
                try {
                    con = connectionClass.CONN();
                    if (con == null) {
                        z = "Error in connection with SQL server";
                    } else {

                        z = "Connection with SQL server";

                        // The update applies only if the user's organisation has a DOE at least
                        // one day boundary after today. DATEDIFF(d, getdate(), DOE) is 1 for
                        // tomorrow and 0 for today, so on the expiry day no row changes. UserID is
                        // bound twice, once for the outer WHERE and once for the nested lookup of
                        // the user's OrgID.
                        String query = "Update AcademicUserDetails SET AndroidPass = ? where UserID = ?  And  OrgID = (Select OrgID From AcademicOrganizationDetails Where DATEDIFF(d,getdate(),DOE) > 0 And OrgID = (Select OrgID From AcademicUserDetails Where UserID = ?)) ";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, password);
                        stmt.setString(2, UserID);
                        stmt.setString(3, UserID);
                        rs = stmt.executeUpdate();
                        Log.e("rs_MSSQL_RESULT", String.valueOf(rs));
                        // Requires exactly one updated row; zero rows (unknown user or expired
                        // organisation) leaves isSuccess false.
                        if (rs == 1) {
                            isSuccess = true;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including a failed prepare or update, is reported only through
                    // the exception flag.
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
            // The form is restored before the activity check, so the spinner stops even if the
            // fragment has been detached.
            pwOne.stopSpinning();
            relativeLayout_ChangePasswordFragment_ProgressBar.setVisibility(View.GONE);
            linearLayout_ChangePasswordFragment.setVisibility(View.VISIBLE);
            // getActivity() is null if the fragment was detached while the task ran; returning
            // avoids using a missing activity.
            if (getActivity() == null) {
                return;
            }
            // The exception case takes precedence over isSuccess.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).
                        show();
            } else if (isSuccess) {
                Toast.makeText(getActivity(), "Password Changed Successfully", Toast.LENGTH_LONG).show();
                // Passing null to putString removes "Parent_Mobile"; apply() writes the changes
                // asynchronously.
                SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", 0); // MODE_PRIVATE
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("Parent_Mobile", null);
                editor.putInt("Checked_Remember_me",1);
                editor.apply();
                // Opens TabsActivity and finishes the current host activity; the toast after
                // finish() still uses that activity as its context.
                Intent goToTabs = new Intent(getActivity(), TabsActivity.class);
                startActivity(goToTabs);
                getActivity().finish();
                Toast.makeText(getActivity(), "Kindly Login Again", Toast.LENGTH_SHORT).show();


            } else {
                Toast.makeText(getActivity(), "Kindly Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
