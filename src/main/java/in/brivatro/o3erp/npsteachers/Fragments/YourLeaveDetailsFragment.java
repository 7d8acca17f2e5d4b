/*
 * Shows the teacher's leave balances for the current session, one row per leave type with its
 * total, taken and remaining counts. onCreateView loads the school's vertical logo through Glide
 * and binds the RecyclerView to leaveDetailsArrayList. It then reads the employee and session ids
 * from shared preferences and starts getLeaveDetails when a network is available. The task queries
 * the staff leave view on a worker thread into a private list. Back on the UI thread it either
 * reveals the leave section or swaps in the r_leave empty view with a snackbar. The exception
 * field carries a worker failure to onPostExecute, which resets it.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.AdaptersAndView.YourLeaveDetailsArrayListAdapter;
import in.brivatro.o3erp.npsteachers.CheckNetworkConnection;
import in.brivatro.o3erp.npsteachers.ConnectionClass;
import android.support.v7.widget.DividerItemDecoration;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class YourLeaveDetailsFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    ProgressDialog mProgressDialog;
    RecyclerView recyclerView;
    /**
     * Leave section, made visible only when a load returns rows. r_leave is the view shown in its
     * place when none arrive.
     */
    LinearLayout linearLayout_leavedetail;
    YourLeaveDetailsArrayListAdapter yourLeaveDetailsArrayListAdapter;
    ConnectionClass connectionClass = new ConnectionClass();
    Connection con;
    String empId, session;
    ArrayList<ListData> leaveDetailsArrayList = new ArrayList<>();
    /**
     * Written by the worker loop and read by onPostExecute. It holds the last row of the most
     * recent load that returned rows, or null if no row has been read yet.
     */
    ListData ld;
    RelativeLayout relativeLayout_ProgressBar;
    /**
     * Set to 1 by the worker on a connection or SQL failure. onPostExecute shows the error
     * snackbar and resets it to 0.
     */
    int exception = 0;
    View view;
    RelativeLayout r_leave;
    private ProgressWheel pwOne;

    public YourLeaveDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment YourLeaveDetailsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static YourLeaveDetailsFragment newInstance(String param1, String param2) {
        YourLeaveDetailsFragment fragment = new YourLeaveDetailsFragment();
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_your_leave_details, container, false);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        r_leave =(RelativeLayout)view.findViewById(R.id.r_leave);
        linearLayout_leavedetail = (LinearLayout) view.findViewById(R.id.linearLayout_leavedetail);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_attendanceFragment);
        ImageView  imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        String pref_schoolImages_String;
        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // When no logo is stored, the string "null" is handed to Glide. The bundled
        // nw_vertical_logo drawable is shown for any load that fails.
        pref_schoolImages_String = pref_SchoolImages.getString("vertical_logo", "null");
        Glide.with(getActivity()).load(pref_schoolImages_String).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);

        yourLeaveDetailsArrayListAdapter = new YourLeaveDetailsArrayListAdapter(leaveDetailsArrayList, getActivity());
        recyclerView.setHasFixedSize(true);
// use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(yourLeaveDetailsArrayListAdapter);
        // By Shared_Preference
        SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
        // Read on the UI thread before the task starts, so the worker only reads them. A missing
        // key yields null.
        empId = pref.getString("EmpID", null); // getting String
        SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
        session = prefs.getString("current_Session", null);

        // Without a network no task runs, so the list stays empty, the layout keeps its inflated
        // visibility, and a no-internet snackbar is shown.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            new getLeaveDetails().execute();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Runs one leave query. onPreExecute shows a blocking spinner and clears the list,
     * doInBackground fills rows, and onPostExecute picks between the data view and the empty view
     * and then reports any error.
     */
    public class getLeaveDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        // Rows read on the worker thread; onPostExecute puts them into the adapter's list.
        ArrayList<ListData> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The list outlives the view: cleared so a reload does not append a second copy.
            leaveDetailsArrayList.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                    exception = 1;
                } else {
                    z = "Connection with SQL server";
                    // ROW_NUMBER numbers the leave types in name order, but only the four named
                    // columns are copied into each ListData. For example, the types Casual and
                    // Sick come back in that order, numbered 1 and 2.
                    String query = " SELECT ROW_NUMBER() OVER(ORDER BY Leaves) AS Row , [Leaves], [TTLLeaves], [Taken], [Remain] FROM [vwStaffWiseLeaves] WHERE EmpID = ? and SesID = ? " +
                            "ORDER BY [Leaves] ";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    stmt.setString(2, session);
                    ResultSet rs = stmt.executeQuery();
                    // With no matching rows the loop is skipped, ld keeps its earlier value and
                    // isSuccess stays false.
                    if (rs.next()) {
                        do {
                            // ld is the fragment field, so after the loop it holds the last row
                            // read. onPostExecute relies on that row.
                            ld = new ListData();
                            ld.setTotal(rs.getString("TTLLeaves"));
                            ld.setLeaveType(rs.getString("Leaves"));
                            ld.setTaken(rs.getString("Taken"));
                            ld.setRemain(rs.getString("Remain"));
                            rows.add(ld);
                        } while (rs.next());
                        isSuccess = true;
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                }
            } catch (SQLException ex) {
                // A JDBC failure sets exception so onPostExecute reports it. Because isSuccess
                // stays false, the adapter is not notified.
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
        protected void onPostExecute(String result) {
            // Dismissed before the attachment check so the spinner never outlives the load.
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // The worker's rows are copied in here on the UI thread, the only thread that changes
            // the adapter's list.
            leaveDetailsArrayList.addAll(rows);
            // The list holds ld only if this load added at least one row. For example, with 3 rows
            // read, ld is the third, contains is true and the leave section becomes visible. With
            // 0 rows the list is empty, contains is false, and the empty view and snackbar appear.
            if (!leaveDetailsArrayList.contains(ld)) {
                recyclerView.setVisibility(View.GONE);
                linearLayout_leavedetail.setVisibility(View.GONE);
                r_leave.setVisibility(View.VISIBLE);
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Leave data not found", Snackbar.LENGTH_LONG).show();
            } else {
                linearLayout_leavedetail.setVisibility(View.VISIBLE);
            }

            // A failed load also leaves the list empty, so the error snackbar follows the
            // not-found one. The adapter is notified only after a read that returned rows.
            if (exception == 1) {
                exception = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (isSuccess) {
                yourLeaveDetailsArrayListAdapter.notifyDataSetChanged();
            }
        }
    }
}
