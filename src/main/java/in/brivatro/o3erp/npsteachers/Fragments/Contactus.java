/*
 * Loads the school's contact details from the SQL Server database and shows them, letting the user
 * tap either phone number to open the dialer with it. onCreateView binds the views and the two tap
 * handlers, then starts the getContactDetails task only when a network connection is available.
 * That task shows the spinner, runs the query on a background thread into its own fields, then on
 * the UI thread fills the text views and saves the website to preferences. The background step and
 * the UI step share state through the fragment's exception flag, set on SQL failure and cleared
 * once reported.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Contactus extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * CONN() on this helper yields the live connection, or null when none could be made; con keeps
     * it so the task's finally block can close it.
     */
    ConnectionClass connectionClass = new ConnectionClass();
    Connection con;
    RelativeLayout relativeLayout_ContactusFragment_ProgressBar;
    ListData ld;
    AlertDialog alertDialog;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    View view;
    private ProgressWheel pwOne;

    TextView textView_ContactusFragment_Phone, textView_ContactusFragment_Website, textView_ContactusFragment_Email;
    TextView textView_ContactusFragment_Cell, textView_ContactusFragment_Address;
    /**
     * Set to 1 by doInBackground when the query throws, read by onPostExecute to choose the error
     * snackbar, and reset there to 0 so a later load starts clean.
     */
    int exception = 0;
    public Contactus() {
        // Required empty public constructor
    }

    public static Contactus newInstance(String param1, String param2) {

        Contactus fragment = new Contactus();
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_contactus, container, false);
        textView_ContactusFragment_Phone = (TextView) view.findViewById(R.id.textView_ContactusFragment_Phone);
        textView_ContactusFragment_Website = (TextView) view.findViewById(R.id.textView_ContactusFragment_Website);
        textView_ContactusFragment_Email = (TextView) view.findViewById(R.id.textView_ContactusFragment_Email);
        textView_ContactusFragment_Cell = (TextView) view.findViewById(R.id.textView_ContactusFragment_Cell);
        textView_ContactusFragment_Address = (TextView) view.findViewById(R.id.textView_ContactusFragment_Address);
        relativeLayout_ContactusFragment_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ContactusFragment_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);

        // Passes the number currently shown in the view to ACTION_DIAL, which only opens the
        // dialer prefilled; the user still has to place the call.
        textView_ContactusFragment_Phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ContactNumber = textView_ContactusFragment_Phone.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ContactNumber));
                startActivity(intent);
            }
        });

        textView_ContactusFragment_Cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ContactNumber = textView_ContactusFragment_Cell.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ContactNumber));
                startActivity(intent);
            }
        });
        // Without a connection no task runs, so the text views keep whatever the layout gives them
        // and an indefinite snackbar explains why.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            getContactDetails getContactDetails = new getContactDetails();
            getContactDetails.execute();
        } else {
            // The empty listener still gives the snackbar a Dismiss button, since a Snackbar
            // closes itself when its action is tapped.
            Snackbar.make(view, getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        return view;

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground off it, so the query
     * results travel between them through the five string fields below.
     */
    public class getContactDetails extends AsyncTask<String, String, String> {

        String ContactusFragment_Phone, ContactusFragment_Website, ContactusFragment_Email;
        String ContactusFragment_Cell, ContactusFragment_Address;
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            relativeLayout_ContactusFragment_ProgressBar.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
        }

        @Override
        protected String doInBackground(String... params) {


            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    // Address, City and State are joined with commas in SQL, so "12 Main St",
                    // "Pune", "MH" come back as sAddress "12 Main St,Pune,MH"; only rows whose DOE
                    // is now or later are returned.
                    String query = "Select Email,WebSite ,Phone,Cell , Address +','+ City +','+ State  As sAddress  From AcademicOrganizationDetails Where DOE >= GETDATE() ";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // Each row overwrites the fields, so with several matching rows the last one
                    // is shown; with no rows the fields stay null and isSuccess stays false.
                    if (rs.next()) {
                        do {
                            ContactusFragment_Phone = rs.getString("Phone");
                            ContactusFragment_Website = rs.getString("WebSite");
                            ContactusFragment_Email = rs.getString("Email");
                            ContactusFragment_Cell = rs.getString("Cell");
                            ContactusFragment_Address = rs.getString("sAddress");
                            isSuccess = true;
                        } while (rs.next());
                    }
                    rs.close();
                }
            } catch (SQLException ex) {
                // Only SQLException is caught here; it marks the failure through the shared
                // exception flag rather than the returned string.
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL_news", ex.toString());
                exception = 1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            pwOne.stopSpinning();
            relativeLayout_ContactusFragment_ProgressBar.setVisibility(View.GONE);
            // The spinner is stopped first, then the method returns if the fragment has been
            // detached during the query, because the code below needs getActivity() for resources
            // and preferences.
            if (getActivity() == null) {
                return;
            }
            // On failure the text views are left untouched and only the error snackbar is shown.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(view, getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {

                textView_ContactusFragment_Phone.setText(ContactusFragment_Phone);
                textView_ContactusFragment_Website.setText(Html.fromHtml("<a href=\""+ContactusFragment_Website+"\">"+ContactusFragment_Website+"</a> "));
               textView_ContactusFragment_Email.setText(ContactusFragment_Email);
                textView_ContactusFragment_Cell.setText(ContactusFragment_Cell);
                textView_ContactusFragment_Address.setText(ContactusFragment_Address);

                // The raw website string, not the HTML, is kept under "Website" in the private
                // "School_Details" file; apply() writes it to disk asynchronously.
                SharedPreferences pref = getActivity().getSharedPreferences("School_Details", getActivity().MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("Website", ContactusFragment_Website);
                editor.apply();

            }
        }
    }

}
