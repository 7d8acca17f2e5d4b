/*
 * Builds a leave-application screen for a staff member and checks each request against a SQL
 * Server database through a chain of AsyncTasks before the request can be saved. When the view is
 * created, checkDaysOfService loads the employee ID and session from shared preferences. Past 30
 * days of service it starts getLeaveType, whose result fills a cascade of four spinners (leave
 * type, full or half day, which half, reason) that ends in getLeaveDetails' casual-leave limit
 * checks. Picking the end date counts the days and runs checkLeaveQuota against the remaining
 * quota, the academic session and overlapping requests; these tasks show or hide the apply button.
 * The button runs applyLeave, which inserts a pending row and returns to the dashboard; every task
 * shares the con, exception and mProgressDialog fields and the selections held in the fragment's
 * String fields.
 */
package in.brivatro.o3erp.npsteachers.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener for the two date fields, so onClick must tell them apart by
 * comparing the clicked view.
 */
public class ApplyLeaveFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Each task's onPreExecute replaces this dialog and its onPostExecute dismisses it, so the
     * field only holds the dialog of the most recently started task.
     */
    ProgressDialog mProgressDialog;
    /**
     * Shared by every task: each one assigns a fresh connection from connectionClass here and
     * closes it in its finally block.
     */
    Connection con;
    /**
     * Current session ID, read from preferences in checkDaysOfService; getLeaveDetails and
     * checkLeaveQuota take its first four characters as a year, so it must be set and at least
     * four characters long before they run.
     */
    String session;
    View view;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Scratch holder that is reassigned for each row; getLeaveType adds every new instance to
     * leaveTypeArrayList.
     */
    ListData ld;
    ArrayList<String> leaveSpinnerArrayList = new ArrayList<String>();
    ArrayList<String> applyTypeSpinnerArrayList = new ArrayList<String>();
    /**
     * Spinner labels, kept index-aligned with leaveTypeArrayList so that a selected position also
     * finds the matching LID.
     */
    ArrayList<String> leaveTypeSpinnerArrayList = new ArrayList<String>();
    ArrayList<String> reasonSpinnerArrayList = new ArrayList<String>();
    ArrayList<ListData> leaveTypeArrayList = new ArrayList<ListData>();
    Button button_ApplyLeave;
    Spinner spinner_ApplyLeave_LeaveType, spinner_ApplyLeave_ApplyType, spinner_ApplyLeave_Leave, spinner_ApplyLeave_Reason;
    private String mParam1;
    private String mParam2;
    RelativeLayout relativeLayout_ProgressBar;

    TextView textView_ApplyLeave_NumberOfDays;
    /**
     * setFromDate and setTillDate become 1 once the matching date has been chosen, and today's
     * prefilled date does not count. exception is set to 1 by any task that fails and cleared by
     * that task's onPostExecute when it shows the error.
     */
    int setFromDate = 0, setTillDate = 0, exception = 0;

    /**
     * Filled by the spinner listeners and checkDaysOfService, then read by the tasks; LID is the
     * ID of the chosen leave type and is sent with the quota query and the insert.
     */
    String empId, empRegDate, Leave, LeaveReason, LeaveType, ApplyType, LID;
    TextView fromDateEtxt, toDateEtxt;
    ScrollView scrll_apply;

    private ProgressWheel pwOne;
    DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    /**
     * dd-MM-yyyy is the format the date fields display and that every task parses back.
     */
    private SimpleDateFormat dateFormatter;


    public ApplyLeaveFragment() {
        // Required empty public constructor
    }


    /**
     * Puts both strings in the argument bundle, which onCreate unpacks into mParam1 and mParam2.
     */
    public static ApplyLeaveFragment newInstance(String param1, String param2) {
        ApplyLeaveFragment fragment = new ApplyLeaveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_apply_leave, container, false);

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        findViewsById();

        // Both fields start at today's date, but the picked flags stay 0, so applying still needs
        // an explicit choice of each date.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String todayDate = dateFormat.format(date);
        fromDateEtxt.setText(todayDate);
        toDateEtxt.setText(todayDate);

        // Must follow findViewsById, because the picker listeners and the click wiring use the
        // date fields bound there.
        setDateTimeField();

        // Starts the chain: this task loads empId and session, which every later task depends on.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            new checkDaysOfService().execute();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
        }

        button_ApplyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both dates must have been set through a picker, or through the half-day shortcut
                // in onClick, before the insert is allowed to run.
                if (setFromDate == 1 && setTillDate == 1) {

                    if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                        new applyLeave().execute();
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.select_leave_dates), Snackbar.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    /**
     * Binds every widget field; the view must already be inflated, because every lookup goes
     * through it.
     */
    private void findViewsById() {
        button_ApplyLeave = (Button) view.findViewById(R.id.button_ApplyLeave);
        scrll_apply = (ScrollView) view.findViewById(R.id.scrll_apply);
        spinner_ApplyLeave_LeaveType = (Spinner) view.findViewById(R.id.spinner_ApplyLeave_LeaveType);
        spinner_ApplyLeave_ApplyType = (Spinner) view.findViewById(R.id.spinner_ApplyLeave_ApplyType);
        spinner_ApplyLeave_Leave = (Spinner) view.findViewById(R.id.spinner_ApplyLeave_Leave);
        spinner_ApplyLeave_Reason = (Spinner) view.findViewById(R.id.spinner_ApplyLeave_Reason);
        relativeLayout_ProgressBar = (RelativeLayout) view.findViewById(R.id.relativeLayout_ProgressBar);
        pwOne = (ProgressWheel) view.findViewById(R.id.progressBarTwo);

        ImageView imageView_verticalLogo = (ImageView) view.findViewById(R.id.imageView);
        SharedPreferences pref_SchoolImages = getActivity().getSharedPreferences("schoolImages", 0); // 0 - for private mode

        // The bundled vertical-logo drawable is shown if the load fails.
        Glide.with(getActivity()).load(pref_SchoolImages.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);

        textView_ApplyLeave_NumberOfDays = (TextView) view.findViewById(R.id.textView_ApplyLeave_NumberOfDays);

        fromDateEtxt = (TextView) view.findViewById(R.id.etxt_fromdate);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only reaches onClick, which
        // opens a picker.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt = (TextView) view.findViewById(R.id.etxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Registers this fragment as the click handler for both date fields and builds both pickers;
     * onClick opens them, and each starts at today's date.
     */
    private void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.set changes only the year, month and day; the time of day left in the
                // calendar is dropped when the date is formatted.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                setFromDate = 1;
                Log.e("fromDate", fromDateEtxt.getText().toString());
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // End-date picker; besides setting the text, its listener recomputes the day count and
        // starts checkLeaveQuota.
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                // Marks the end date as chosen, which the apply button requires.
                setTillDate = 1;
                Log.e("toDate", toDateEtxt.getText().toString());
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date fromDate = null;
                Date toDate = null;
                try {
                    // Parsing the displayed text back means the count uses whatever both fields
                    // now show, including a start date still at today's default.
                    fromDate = myFormat.parse(fromDateEtxt.getText().toString());
                    toDate = myFormat.parse(toDateEtxt.getText().toString());

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // Counts calendar days inclusively. From day 10 to day 12 of one month, diff is
                // 172,800,000 ms; dividing by 86,400,000 gives 2, and adding 1 gives 3.
                long diff = toDate.getTime() - fromDate.getTime();

                long diffDays = diff / (24 * 60 * 60 * 1000) + 1;

                Log.e("diffDays_Vacation  ", String.valueOf(diffDays));

                // checkLeaveQuota and applyLeave read the day count from this text; populateLeave
                // overwrites it with 0.5 for half days.
                textView_ApplyLeave_NumberOfDays.setText(String.valueOf(diffDays));

                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    // Runs again on every end-date pick, so the quota, session and overlap checks
                    // always see the newest range.
                    new checkLeaveQuota().execute();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        if (view == fromDateEtxt) {
            // The start picker allows today onward, because its minimum is set to one second
            // before now.
            fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            fromDatePickerDialog.show();
        }

        try {
            if (view == toDateEtxt) {

                // ApplyType stays null until the apply-type spinner fires; until then
                // equalsIgnoreCase throws, and the catch below shows the generic error message.
                if (ApplyType.equalsIgnoreCase("Half Day")) {
                    // A half day covers one date, so the end date copies the start date and is
                    // marked as chosen without a picker. checkLeaveQuota is started only from the
                    // end picker, so it does not run on this path.
                    String todai = fromDateEtxt.getText().toString().trim();
                    toDateEtxt.setText(todai);
                    setTillDate = 1;
                } else {
                    // The end picker's minimum is one hour past the current time.
                    toDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (1000 * 60 * 60));
                    toDatePickerDialog.show();
                }
            }
        } catch (NullPointerException ne) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the leave-type spinner from leaveTypeSpinnerArrayList; it is called once getLeaveType
     * has loaded that list.
     */
    private void populateLeaveType() {
        ArrayAdapter<String> adapter_class = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, leaveTypeSpinnerArrayList);
        adapter_class.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ApplyLeave_LeaveType.setAdapter(adapter_class);
        spinner_ApplyLeave_LeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                LeaveType = parent.getItemAtPosition(position).toString();
                // Indexing leaveTypeArrayList with the spinner position works because getLeaveType
                // adds to both lists in the same order.
                LID = leaveTypeArrayList.get(position).getLID();
                // Setting an adapter makes a spinner select its first item and fire its listener.
                // Each populate call therefore cascades down to getLeaveDetails even before the
                // user touches the lower spinners.
                populateApplyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("SelectClassSpinner", "Kindly select");
            }
        });
    }

    private void populateApplyType() {
        // Cleared first because this runs again on each leave-type selection; without clearing,
        // the two choices would repeat.
        applyTypeSpinnerArrayList.clear();
        applyTypeSpinnerArrayList.add("Full Day");
        applyTypeSpinnerArrayList.add("Half Day");

        ArrayAdapter<String> adapter_grade = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                applyTypeSpinnerArrayList);
        adapter_grade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ApplyLeave_ApplyType.setAdapter(adapter_grade);
        spinner_ApplyLeave_ApplyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ApplyType = parent.getItemAtPosition(position).toString();
                populateLeave();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Log.e("SelectClassSpinner", "Kindly select");
            }
        });

    }

    private void populateLeave() {
        leaveSpinnerArrayList.clear();

        // Full Day gives one entry and keeps the current day count. Half Day offers either half
        // and fixes the count at 0.5, which applyLeave stores as NoofDays.
        if (ApplyType.equalsIgnoreCase("Full Day")) {
            leaveSpinnerArrayList.add("Full Day");
        } else if (ApplyType.equalsIgnoreCase("Half Day")) {
            leaveSpinnerArrayList.add("1st Half");
            leaveSpinnerArrayList.add("2nd Half");

            textView_ApplyLeave_NumberOfDays.setText("0.5");

        }

        ArrayAdapter<String> adapter_grade = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                leaveSpinnerArrayList);
        adapter_grade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ApplyLeave_Leave.setAdapter(adapter_grade);
        spinner_ApplyLeave_Leave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Leave = parent.getItemAtPosition(position).toString();
                populateReasons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Log.e("SelectClassSpinner", "Kindly select");
            }
        });
    }

    /**
     * Only one reason exists, so this spinner's first selection immediately starts
     * getLeaveDetails.
     */
    private void populateReasons() {
        reasonSpinnerArrayList.clear();
        reasonSpinnerArrayList.add("General");

        ArrayAdapter<String> adapter_class = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, reasonSpinnerArrayList);
        adapter_class.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ApplyLeave_Reason.setAdapter(adapter_class);
        spinner_ApplyLeave_Reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                LeaveReason = parent.getItemAtPosition(position).toString();

                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    new getLeaveDetails().execute();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("SelectClassSpinner", "Kindly select");
            }
        });
    }

    /**
     * Inserts the request as a StaffLeave row with ApStatus 'P'; when a row is written, it
     * replaces this screen with DashboardFragment.
     */
    public class applyLeave extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String todayDate, startDate, endDate, daysLeave;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Widget text is captured here on the UI thread because doInBackground runs on a
            // worker thread; todayDate uses the MM/dd/yyyy form that is sent to the database.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            todayDate = dateFormat.format(date);
            startDate = fromDateEtxt.getText().toString().trim();
            endDate = toDateEtxt.getText().toString().trim();
            daysLeave = textView_ApplyLeave_NumberOfDays.getText().toString().trim();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";

                    // Eleven placeholders, bound in column order below; ApStatus is fixed to 'P'
                    // in the SQL itself.
                    String query_ = "INSERT INTO StaffLeave (EmpID,LID,LeaveType,ApplyType,LeaveDay,Reason,StartDate,EndDate,NoofDays,SesID,ApplyDate,ApStatus) VALUES (?,?,?,?,?,?,?,?,?,?,?,'P')";

                    Log.e("query", query_);
                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat sqlFormat = new SimpleDateFormat("MM/dd/yyyy");
                    PreparedStatement stmt_ = con.prepareStatement(query_);
                    stmt_.setString(1, empId);
                    stmt_.setString(2, LID);
                    stmt_.setString(3, LeaveType);
                    stmt_.setString(4, ApplyType);
                    stmt_.setString(5, Leave);
                    stmt_.setString(6, LeaveReason);
                    // The displayed dd-MM-yyyy dates are parsed again and sent as MM/dd/yyyy, the
                    // same form todayDate uses.
                    stmt_.setString(7, sqlFormat.format(shownFormat.parse(startDate)));
                    stmt_.setString(8, sqlFormat.format(shownFormat.parse(endDate)));
                    // Parses the day-count text, for example "3" or "0.5"; text that is not a
                    // number throws and ends in the catch below.
                    stmt_.setDouble(9, Double.valueOf(daysLeave));
                    stmt_.setString(10, session);
                    stmt_.setString(11, todayDate);
                    int rs_ = stmt_.executeUpdate();

                    // executeUpdate returns the number of rows inserted; a positive count marks
                    // success, and isSuccess stays false otherwise.
                    if (rs_ > 0) {
                        isSuccess = true;
                    }
                    stmt_.close();

                }
                con.close();
            } catch (Exception ex) {
                // Any exception, including a date-parse or number-format failure, ends as the
                // generic error message through the exception flag.
                isSuccess = false;
                z = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
                exception =1;
            } finally {
                // Closing the connection also closes its statements and result sets.
                try { if (con != null) con.close(); } catch (SQLException ignored) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // The user may have left the screen while the query ran; with no activity, the
            // snackbars and the fragment swap cannot run.
            if (getActivity() == null) {
                return;
            }

            // Cleared before the message is shown, so the shared flag does not carry over to the
            // next task.
            if(exception==1) {
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // When isSuccess is false and no exception occurred, no message is shown.
                if (isSuccess) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Leave applied successfully", Snackbar.LENGTH_LONG).show();
                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    DashboardFragment myFragment = new DashboardFragment();
                    // Replaces whatever fragment sits in the container with a new dashboard.
                    fragTransaction.replace(R.id.container, myFragment);
                    fragTransaction.commit();
                }
            }
        }
    }

    /**
     * Runs three checks on the picked range: the quota left for LID after this request, whether an
     * academic-session row for this session ends before the end date, and whether a request that
     * was not rejected overlaps the range. onPostExecute shows or hides the apply button from
     * these results.
     */
    public class checkLeaveQuota extends AsyncTask<String, String, String> {
        String z = "", sYear;
        Boolean isSuccess = false;
        Boolean resultSetEmpty = false, leaveAlreadyApplied = false;
        // Stays below zero, so refused, when the session has no quota row for the leave type.
        double daysLeave = 0, remainingDaysLeave = -1;
        Date endDate_ = null, startDate_ = null;
        String startDate, endDate;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Throws if session is null or shorter than four characters; in this task sYear is
            // only logged.
            sYear=session.substring(0,4);
            Log.e("Session_sYear",sYear);

            // Reads the count just set by the end-date callback, for example 3.0.
            daysLeave = Double.valueOf(textView_ApplyLeave_NumberOfDays.getText().toString().trim());
            Log.e("daysLeave", String.valueOf(daysLeave));

            startDate = fromDateEtxt.getText().toString().trim();
            Log.e("endDate", String.valueOf(startDate));

            endDate = toDateEtxt.getText().toString().trim();
            Log.e("endDate", String.valueOf(endDate));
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
                    // The database subtracts the request from the stored remainder. A remainder of
                    // 4 minus a request of 3 gives 1, while 2 minus 3 gives -1, which refuses the
                    // request.
                    String query = " Select Remain - ? as remainingLeaveDays from StaffWiseLeaves WHERE EmpID = ? and LID = ? And SesID = ? ";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setDouble(1, daysLeave);
                    stmt.setString(2, empId);
                    stmt.setString(3, LID);
                    stmt.setString(4, session);
                    ResultSet rs = stmt.executeQuery();

                    if (rs.next()) {
                        ld = new ListData();

                        remainingDaysLeave = rs.getDouble("remainingLeaveDays");

                        Log.e("remainingDaysLEave", rs.getString("remainingLeaveDays"));
                    }
                    rs.close();
                    stmt.close();

                    // Both dates are converted from the displayed dd-MM-yyyy to MM/dd/yyyy for the
                    // two queries below, replacing the captured strings.
                    endDate_ = new SimpleDateFormat("dd-MM-yyyy").parse(endDate);
                    endDate = new SimpleDateFormat("MM/dd/yyyy").format(endDate_);

                    startDate_ = new SimpleDateFormat("dd-MM-yyyy").parse(startDate);
                    startDate = new SimpleDateFormat("MM/dd/yyyy").format(startDate_);

                    // Matches an AcademicSession row whose SessionYear equals session and whose
                    // SessionEnd falls before the requested end date.
                    String query_ = " SELECT SesID FROM AcademicSession WHERE CONVERT(Date,SessionEnd)  < Convert(Date,?) And SessionYear = ? ";
                    Log.e("query", query_);
                    PreparedStatement stmt_ = con.prepareStatement(query_);
                    stmt_.setString(1, endDate);
                    stmt_.setString(2, session);
                    ResultSet rs_ = stmt_.executeQuery();

                    if (rs_.next()) {

                        ld = new ListData();
                        Log.e("SesID", rs_.getString("SesID"));

                        // Set to true when such a row was found; onPostExecute reports this as a
                        // date outside the academic session.
                        resultSetEmpty = true;
                    }else{
                        resultSetEmpty = false;
                    }
                    rs_.close();
                    stmt_.close();

                    // An existing request clashes when it ends on or after the new start and
                    // starts on or before the new end. A request for days 5 to 7 overlaps a new
                    // one for days 7 to 9; rejected ('R') rows are never counted.
                    String query_AlreadyApplied = " SELECT SLID FROM StaffLeave WHERE ApStatus<> 'R' and EmpID=? and EndDate>=? and StartDate<=? " ;
                    Log.e("query", query_AlreadyApplied);
                    PreparedStatement stmt_AlreadyApplied = con.prepareStatement(query_AlreadyApplied);
                    stmt_AlreadyApplied.setString(1, empId);
                    stmt_AlreadyApplied.setString(2, startDate);
                    stmt_AlreadyApplied.setString(3, endDate);
                    ResultSet rs_AlreadyApplied = stmt_AlreadyApplied.executeQuery();

                    if (rs_AlreadyApplied.next()) {

                        ld = new ListData();

                        leaveAlreadyApplied = true;
                    }else{
                        leaveAlreadyApplied = false;
                    }
                    rs_AlreadyApplied.close();
                    stmt_AlreadyApplied.close();

                }
                }catch(SQLException|ParseException ex)
                {
                    // SQL and date-parse failures both take the generic error path through the
                    // exception flag.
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
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            if(exception==1) {
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // The quota check decides first: a shortfall hides the button and shows a
                // persistent message, and the session and overlap results are then ignored.
                if (remainingDaysLeave < 0) {
                    button_ApplyLeave.setVisibility(View.GONE);
                    // Stays on screen until the user taps Dismiss; the empty handler is enough,
                    // because a Snackbar closes itself when its action is tapped.
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Check Your Leave Quota, You don't have enough leaves left to apply!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .show();
                } else {

                    if (resultSetEmpty){
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry Date is out of Academic Session !", Snackbar.LENGTH_LONG).show();
                    }

                    if (leaveAlreadyApplied){
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Leaves Already Applied Please Check Date  !", Snackbar.LENGTH_LONG).show();
                    }

                    // The button is shown only when both the session check and the overlap check
                    // pass; each failing check also shows its own message.
                    button_ApplyLeave.setVisibility(resultSetEmpty || leaveAlreadyApplied ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Totals the employee's approved Casual Leave days over three windows and makes the apply
     * button visible only when all three totals are under their limits. The queries filter on the
     * 'Casual Leave' type whatever type is selected.
     */
    public class getLeaveDetails extends AsyncTask<String, String, String> {
        String z = "", sYear;
        Boolean isSuccess = false;
        /**
         * Approved casual-leave days: first covers July to December of the session's start year,
         * oneMonth the current calendar month, and total the whole session.
         */
        double first = 0, oneMonth = 0, total =0;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The first four characters of session are taken as the year that opens the
            // July-to-December window.
            sYear=session.substring(0,4);
            Log.e("Session_sYear",sYear);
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
                    // ISNULL turns the SUM over no rows into 0, and an aggregate without GROUP BY
                    // returns exactly one row, so rs_First.next() finds a row.
                    String query_First = " Select ISNULL( sum(NoofDays),0) as CL From StaffLeave where ApStatus = 'A' and EmpID=? and LeaveType = 'Casual Leave' and StartDate >= ? and StartDate <= ? ";

                    Log.e("query", query_First);
                    PreparedStatement stmt_First = con.prepareStatement(query_First);
                    stmt_First.setString(1, empId);
                    // The year plus "-07-01" and plus "-12-31" bound the window inclusively on
                    // StartDate.
                    stmt_First.setString(2, sYear + "-07-01");
                    stmt_First.setString(3, sYear + "-12-31");
                    ResultSet rs_First = stmt_First.executeQuery();

                    if (rs_First.next()) {
                            ld = new ListData();

                        first = rs_First.getDouble("CL");
                        Log.e("query_First", rs_First.getString("CL"));

                        isSuccess = true;
                    }
                    rs_First.close();
                    stmt_First.close();


                    // MONTH and YEAR of GetDate() use the database server's clock, not the
                    // device's.
                    String query_OneMonth = " Select ISNULL( sum(NoofDays),0) as CL From StaffLeave where ApStatus = 'A' and EmpID=? and LeaveType = 'Casual Leave' and MONTH(StartDate) = MONTH(GetDate()) and YEAR(StartDate) = YEAR(GetDate()) ";

                    Log.e("query", query_OneMonth);
                    PreparedStatement stmt_OneMonth = con.prepareStatement(query_OneMonth);
                    stmt_OneMonth.setString(1, empId);
                    ResultSet rs_OneMonth = stmt_OneMonth.executeQuery();

                    if (rs_OneMonth.next()) {

                        oneMonth = rs_OneMonth.getDouble("CL");
                        Log.e("query_OneMonth", rs_OneMonth.getString("CL"));

                    }
                    rs_OneMonth.close();
                    stmt_OneMonth.close();


                    // The whole-session total is matched by SesID rather than by a date range.
                    String query_Total = " Select ISNULL( sum(NoofDays),0) as CL From StaffLeave where ApStatus = 'A' and EmpID=? and LeaveType = 'Casual Leave' and SesID = ? ";

                    Log.e("query", query_Total);
                    PreparedStatement stmt_Total = con.prepareStatement(query_Total);
                    stmt_Total.setString(1, empId);
                    stmt_Total.setString(2, session);
                    ResultSet rs_Total = stmt_Total.executeQuery();

                    if (rs_Total.next()) {

                        total = rs_Total.getDouble("CL");
                        Log.e("query_Total", rs_Total.getString("CL"));

                    }
                    rs_Total.close();
                    stmt_Total.close();



                }

            } catch (SQLException ex) {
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
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            if(exception==1) {
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // Checks run in order, and only the first limit reached is reported: with first at
                // 6, the monthly and session totals are not looked at. Passing all three shows the
                // button; this task never hides it.
                if (first >= 6) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "July-Dec Only 6 Casual Leaves are Allowed !", Snackbar.LENGTH_LONG).show();
                } else if (oneMonth >= 5) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Only 5 Casual Leave in a month !", Snackbar.LENGTH_LONG).show();
                } else if (total >= 13) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Only 13 days in a year (July-June) !", Snackbar.LENGTH_LONG).show();
                } else {

                    button_ApplyLeave.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the leave types available to empId, keeping only rows with Status=1, into the two
     * parallel lists, and then fills the spinner.
     */
    public class getLeaveType extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Both lists are cleared on the UI thread before the worker adds to them, so running
            // the task again does not duplicate entries.
            leaveTypeArrayList.clear();
            leaveTypeSpinnerArrayList.clear();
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
                    String query = " SELECT LID ,[Leaves] FROM [vwStaffWiseLeaves] where Status=1 And EmpID = ? ";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    ResultSet rs = stmt.executeQuery();

                    // The first next() both tests for rows and moves to the first row, so the
                    // do-while reads every row without skipping one.
                    if (rs.next()) {
                        do {
                            ld = new ListData();

                            ld.setLID(rs.getString("LID"));
                            ld.setLeaveType(rs.getString("Leaves"));

                            Log.e("LeaveType", rs.getString("Leaves"));
                            isSuccess = true;

                            leaveTypeArrayList.add(ld);
                            leaveTypeSpinnerArrayList.add(rs.getString("Leaves"));

                        } while (rs.next());
                    }
                    rs.close();
                    stmt.close();

                }

            } catch (SQLException ex) {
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
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            if(exception==1) {
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // With no rows, the spinner stays empty, so no selection fires and the lower
                // spinners are never filled.
                populateLeaveType();
            }
        }
    }


    /**
     * Reads empId and session from preferences, fetches the employee's RegDate, and lets the leave
     * form load only after more than 30 whole days of service.
     */
    public class checkDaysOfService extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        long diffDays;
        Date todayDate = null, regDate = null;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("please wait....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            SharedPreferences pref = getActivity().getSharedPreferences("TeachersDetails", 0); // 0 - for private mode
            // These preference values feed every later task and are null when they were never
            // stored.
            empId = pref.getString("EmpID", null);

            SharedPreferences prefs = getActivity().getSharedPreferences("Current_Session", 0); // 0 - for private mode
            session = prefs.getString("current_Session", null);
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
                    String query = " SELECT RegDate FROM EmployeeDetails WHERE EmpID = ? ";

                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    ResultSet rs = stmt.executeQuery();

                    if (rs.next()) {

                        empRegDate = rs.getString("RegDate");

                        Log.e("RegDate  ", empRegDate);

                        isSuccess = true;

                    }
                    rs.close();
                    stmt.close();
                    // No employee row: no registration date to count the days of service from.
                    if (!isSuccess) {
                        return z;
                    }

                    // RegDate text must include hours, minutes and seconds in this pattern; any
                    // other form throws ParseException and takes the error path.
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    todayDate = new java.util.Date();
                    regDate = myFormat.parse(empRegDate);

                    long diff = todayDate.getTime() - regDate.getTime();

                    // Integer division truncates: 30 days and 23 hours gives 30, which still fails
                    // the more-than-30 test below.
                    diffDays = diff / (24 * 60 * 60 * 1000);

                    Log.e("diffDays  ", String.valueOf(diffDays));

                }
            } catch (SQLException | ParseException ex) {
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
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            if(exception==1) {
                exception=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }else {
                // isSuccess false without an exception means no RegDate row was found; nothing is
                // shown, and the form stays unloaded.
                if (isSuccess) {
                    // Exactly 30 days is not enough; 31 or more starts getLeaveType.
                    if (diffDays > 30) {
                        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                            new getLeaveType().execute();
                        } else {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry you have not completed 30 Days of service with us !", Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        }
    }
}
