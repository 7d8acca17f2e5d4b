/*
 * Finds the class-section that the logged-in teacher teaches today and lets them confirm it before
 * attendance opens. On any day except Sunday, and only with a network connection, onCreateView
 * starts getClassSectionDetails. That task looks up today's class-teacher row by employee ID,
 * English day abbreviation and session, then reads the section's display name. It puts at most one
 * ListData into classArrayList. onPostExecute shows an error, shows a not-class-teacher message
 * when sectionId is 0, or fills the spinner. Picking a spinner item arms the submit button, which
 * saves the class ID, section ID and name to TodayClassTeachersDetails preferences and replaces
 * the container with AttendanceFragment on the back stack.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectClassSection extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Connection con;
    String day, class_;
    RelativeLayout relativeLayout_ProgressBar;
    Spinner spinner_selectClass, spinner_selectSection;
    String empId;
    /**
     * sectionId and classid_ are filled from query results, and sectionId keeps its default 0 when
     * no row sets it. classId and sectionId are set again from the spinner selection.
     */
    int classId, sectionId, classid_;
    Button button_submit;
    String classSectionName, session;
    String p1;
    private ProgressWheel pwOne;
    private String mParam1;
    private String mParam2;
    View view;
    LinearLayout linearLayout;
    /**
     * Spinner labels are appended in the same order as classArrayList, so a spinner position is
     * also an index into classArrayList.
     */
    ArrayList<String> classSpinnerArrayList = new ArrayList<String>();
    ArrayList<String> sectionSpinnerArrayList = new ArrayList<String>();

    ListData ld;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Set to 1 by the background task on an SQL error, then read and reset by onPostExecute.
     */
    int exception = 0;

    ArrayList<ListData> classArrayList = new ArrayList<ListData>();
    ArrayList<ListData> sectionArrayList = new ArrayList<ListData>();

    public SelectClassSection() {
    }

    public static SelectClassSection newInstance(String param1, String param2) {
        SelectClassSection fragment = new SelectClassSection();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_class_section, container, false);
        spinner_selectClass = (Spinner) view.findViewById(R.id.spinner_selectClass);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        button_submit = (Button) view.findViewById(R.id.button_submit);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        // Shown initially but hidden by onPreExecute while loading; it gets a click listener only
        // after a spinner item is selected.
        button_submit.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Abbreviated English day name, e.g. "Sun"
        day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.getTime());

        // On Sunday no query runs, the spinner stays empty and the submit button has no listener.
        if(!day.equalsIgnoreCase("Sun")){
        if(CheckNetworkConnection.isConnectionAvailable(getActivity())){
            new getClassSectionDetails().execute();
        }
        else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
        }
        }else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Sunday Today\n Please Enjoy", Snackbar.LENGTH_LONG).show();
        }
        return view;
    }

    public class getClassSectionDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
            linearLayout.setVisibility(View.GONE);
            button_submit.setVisibility(View.GONE);
            relativeLayout_ProgressBar.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // Cleared so that a rerun (e.g. on returning with Back) does not append to the
            // previous entries.
            classArrayList.clear();
            classSpinnerArrayList.clear();
            // empId and session are read here on the main thread because doInBackground binds them
            // as query parameters.
            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = pref.getString("EmpID", null);
            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            session = prefs.getString("current_Session", null);

        }

        @Override
        protected void onPostExecute(String r) {
            // The loading views are restored before the detach check, so the UI state is reset
            // even when the method returns early.
            pwOne.stopSpinning();
            relativeLayout_ProgressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            button_submit.setVisibility(View.VISIBLE);
            // getActivity is null if the fragment detached during the query; returning avoids null
            // dereferences in the Snackbar calls below.
            if (getActivity() == null) {
                return;
            }
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else {
                // sectionId is assigned only from query results, so 0 means no class-teacher row
                // or section row supplied a value.
                if (sectionId == 0)
                {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry but you are not class teacher for today", Snackbar.LENGTH_LONG).show();
                    button_submit.setVisibility(View.GONE);
                } else {
                    pupulateClassSpinnerData();
                }
            }


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    z = "Connection with SQL server";
                    // All three values are bound as parameters. If several rows match, the loop
                    // below overwrites the fields, so the last row's values are kept.
                    String query = "Select Classes,P1,ClassID,EmpID,SectionID From vwClassTeacher Where EmpID= ? And Days = ? And SesID = ?";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    stmt.setString(2, day);
                    stmt.setString(3, session);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        do {
                            sectionId = rs.getInt("SectionID");
                            classid_ = rs.getInt("ClassID");
                            p1 = rs.getString("P1");
                            class_ = rs.getString("Classes");
                            Log.e("SectionID", String.valueOf(rs.getInt("SectionID")));
                            Log.e("ClassID", String.valueOf(rs.getInt("ClassID")));
                            Log.e("Classes", String.valueOf(rs.getString("Classes")));
                            Log.e("P1", String.valueOf(rs.getString("P1")));
                            Log.e("EmpID", String.valueOf(rs.getString("EmpID")));
                        } while (rs.next());
                    }
                    rs.close();

                    // Uses the sectionId left by the first query, and only the first row of the
                    // DisOrder ordering is read below.
                    String query_ = "SELECT SectionID, CS FROM vwClassSection where Status=1 And SectionID = " + sectionId + " Order By DisOrder";
                    Log.e("query", query_);
                    Statement stmt_ = con.createStatement();
                    ResultSet rs_ = stmt_.executeQuery(query_);
                    if (rs_.next()) {
                        // CS becomes the spinner label, and SectionID is re-read from this row.
                        classSectionName = rs_.getString("CS");
                        sectionId = rs_.getInt("SectionID");
                        Log.e("CS", String.valueOf(rs_.getString("CS")));

                        ListData ld = new ListData();
                        ld.setClassName(classSectionName);
                        ld.setSectionId(sectionId);
                        // Combines the class ID from the first query with the section from the
                        // second into a single spinner entry.
                        ld.setClassId(classid_);
                        classArrayList.add(ld);

                        isSuccess = true;
                    }
                    rs_.close();

                }
            } catch (SQLException ex) {
                // Only SQLException is caught here; setting exception = 1 makes onPostExecute show
                // the error snackbar instead of filling the spinner.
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

    }

    /**
     * Builds the spinner labels from classArrayList's names and installs the selection listener
     * that arms the submit button.
     */
    private void pupulateClassSpinnerData() {
        for (int i = 0; i < classArrayList.size(); i++) {
            classSpinnerArrayList.add(classArrayList.get(i).getClassName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classSpinnerArrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_selectClass.setAdapter(dataAdapter);

        // Android reports the initially shown item through onItemSelected after the adapter is
        // set, which arms the submit button without a user tap.
        spinner_selectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes classArrayList directly, because the labels were built from it
                // in order.
                classSectionName = parent.getItemAtPosition(position).toString();
                classId = classArrayList.get(position).getClassId();
                sectionId = classArrayList.get(position).getSectionId();

                // A new click listener replaces the old one on every selection. It reads classId,
                // sectionId and classSectionName when clicked, so the latest selection is used.
                button_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences pref = getActivity().getSharedPreferences("TodayClassTeachersDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Stored as strings because PunchDetailFragment reads classId and
                        // sectionId back with getString.
                        editor.putString("classId", String.valueOf(classId));
                        editor.putString("sectionId", String.valueOf(sectionId));
                        editor.putString("classSectionName", String.valueOf(classSectionName));
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the next fragment reads the new values right away.
                        editor.apply();

                        FragmentManager fragManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AttendanceFragment attendanceFragment = new AttendanceFragment();
                        // replace plus addToBackStack lets Back return here, which re-creates this
                        // view and runs the lookup again.
                        fragTransaction.replace(R.id.container, attendanceFragment);
                        fragTransaction.addToBackStack("fragback");
                        fragTransaction.commit();

                    }
                });


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only logs; the previous click listener on the submit button stays in place.
                Log.e("SelectClassSpinner", "Kindly select");

            }
        });


    }
}
