package in.brivatro.o3erp.npsteachers.Activity;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TodoTaskActivity extends AppCompatActivity {
    String _Image, _Name, _UserId, _Prefix, URL;
    TextView custom_toolbar_TeacherName, custom_toolbar_Username;
    ProgressDialog mProgressDialog;
    /**
     * Set to 1 by either background task when its query throws; each task's onPostExecute reads it
     * and resets it to 0, so a failure is reported once.
     */
    int exception = 0;
    ConnectionClass connectionClass;
    TodoTaskArrayListAdapter todoTaskArrayListAdapter;
    ArrayList<ListData> todoTaskArrayList;
    ListData ld;
    Connection con;
    /**
     * mItem holds the spinner text of the last selected percentage and TStatus the status derived
     * from it; both are written by the work-done dialog and read later by UpdateToDoTask on its
     * worker thread.
     */
    String mItem, TStatus;
    RelativeLayout r_todotask;
    ListView recycler_view_TodoTask;
    String empId;
    /**
     * Id of the task being updated, copied from the row when its submit button is pressed;
     * UpdateToDoTask uses it in its WHERE clause.
     */
    String TOdoTask_Id;
    String URL2;
    String completeIconPath;

    /**
     * Builds the connection helper and the one list instance that the load task, the adapter and
     * the item click listener all share.
     */
    public TodoTaskActivity() {
        connectionClass = new ConnectionClass();
        todoTaskArrayList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list);


        custom_toolbar_TeacherName = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        custom_toolbar_Username = (TextView) findViewById(R.id.custom_toolbar_Username);
        r_todotask = (RelativeLayout) findViewById(R.id.r_todotask);

        // Read teacher details from shared preferences
        Application application = getApplication();
        SharedPreferences pref = application.getSharedPreferences("TeachersDetails", 0); // 0 - for private mode
        // Defaults to null when no employee id is stored; the value is bound as the EmpID
        // parameter of the task query.
        empId = pref.getString("EmpID", null);
        _Name = pref.getString("User", "null");
        _UserId = pref.getString("UserID", "null");
        _Image = pref.getString("Image", "null");
        // Removes every '~' from the stored image path, for example "~/img/a.jpg" becomes
        // "/img/a.jpg".
        URL = _Image.replaceAll("\\~", "");

        _Prefix = pref.getString("Prefix", "null.");

        setActionBarTitle(_Name);
        setActionbarUsername(_UserId);

        recycler_view_TodoTask = (ListView) findViewById(R.id.recycler_view_TodoTask);

        // Starts loading tasks; the adapter is only attached in getToDoTask.onPostExecute, so the
        // list stays empty until the query finishes.
        new getToDoTask().execute();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The button is hidden, and its listener only shows a placeholder snackbar.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        recycler_view_TodoTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String Img = todoTaskArrayList.get(position).getTaskDoc();
                Log.d("URL111", String.valueOf(Img));
                // Rows without a task document ignore the click; otherwise the document is shown
                // full size, with the app logo if loading fails.
                if (Img != null) {
                    Dialog dialog = new Dialog(TodoTaskActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.todo_task_full_img_dialog);
                    ImageView image = (ImageView) dialog.findViewById(R.id.fullimage);
                    String URL = Img.replaceAll("\\~", "");
                    Glide.with(getApplicationContext())
                            .load(getResources().getString(R.string.schoolURL) + URL)
                            .error(R.drawable.o3logo)
                            .into(image);
                    Log.d("URL!!!", R.string.schoolURL + URL);
                    dialog.show();
                }

            }
        });

    }

    public void setActionBarTitle(String title) {
        custom_toolbar_TeacherName.setText(title);
    }

    public void setActionbarUsername(String Username) {
        custom_toolbar_Username.setText(Username);
    }

    public class TodoTaskArrayListAdapter extends BaseAdapter {
        ArrayList<ListData> allStudentArrayList = new ArrayList<>();
        MyViewHolder mViewHolder = null;
        LayoutInflater inflater;
        Context mContext;
        ListData ld;
        String URL2;

        public TodoTaskArrayListAdapter(Context c, ArrayList<ListData> TodoList) {
            mContext = c;
            allStudentArrayList.clear();
            allStudentArrayList = TodoList;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return allStudentArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return allStudentArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers get positions, not ids, from this adapter.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // View-holder pattern: a new row is inflated and its child views looked up once, then
            // cached in the tag so that recycled rows skip findViewById.
            if (convertView == null) {
                // create a new view of my layout and inflate it in the row
                convertView = (View) inflater.inflate(R.layout.todo_list_item, null);
                mViewHolder = new MyViewHolder();
                mViewHolder.textView_E_Time = (TextView) convertView.findViewById(R.id.textView_STime);
                mViewHolder.textView_STime = (TextView) convertView.findViewById(R.id.textView_E_Time);

                mViewHolder.textView_assign_by = (TextView) convertView.findViewById(R.id.textView_assign_by);
                mViewHolder.textView_worktype = (TextView) convertView.findViewById(R.id.textView_worktype);
                mViewHolder.textView_priority = (TextView) convertView.findViewById(R.id.textView_priority);
                mViewHolder.textView_task_description = (TextView) convertView.findViewById(R.id.textView_task_description);
                mViewHolder.textView_percent = (TextView) convertView.findViewById(R.id.textView_percent);
                mViewHolder.textView_tastDoc = (ImageView) convertView.findViewById(R.id.textView_tastDoc);
                mViewHolder.textView_wrkDone = (TextView) convertView.findViewById(R.id.textView_wrkDone);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }
            // ld is a shared field overwritten on every bind, so the listeners below use the final
            // copy rowData to act on this row's task and not on the last one bound.
            ld = allStudentArrayList.get(position);
            // Row item captured for the click listeners of this row
            final ListData rowData = ld;
            mViewHolder.textView_STime.setText(" ".concat(ld.getSDate()));
            mViewHolder.textView_E_Time.setText(" ".concat(ld.getEDate()));
            mViewHolder.textView_assign_by.setText((ld.getAssign()));
            mViewHolder.textView_worktype.setText((ld.getWorkType()));
            mViewHolder.textView_priority.setText((ld.getPriority()));
            mViewHolder.textView_task_description.setText((ld.getTaskDescription()));
            mViewHolder.textView_percent.setText((ld.getTaskDone()));

            // The document path is appended to the schoolURL string resource after its tildes are
            // removed, and the missing-image drawable is shown if loading fails.
            if (ld.getTaskDoc() != null) {
                String URL = ld.getTaskDoc().replaceAll("\\~", "");
                Glide.with(mContext)
                        .load(mContext.getResources().getString(R.string.schoolURL) + URL)
                        .error(R.drawable.missingimage_404)
                        .into(mViewHolder.textView_tastDoc);
            } else {
                // A reused row shows no document, nor one still loading, from its last task.
                Glide.clear(mViewHolder.textView_tastDoc);
            }

            // The listener is set again on every bind, replacing the one a recycled row carried
            // from its previous task.
            mViewHolder.textView_wrkDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(TodoTaskActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.task_percentage);
                    final Spinner sp = (Spinner) dialog.findViewById(R.id.spinner1);
                    Button bt = (Button) dialog.findViewById(R.id.btn_task_submit);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id is captured on submit, not when the dialog opens, so it
                            // always names the row whose dialog was submitted.
                            TOdoTask_Id = rowData.getTDTID();
                            int mSelectedItem = Integer.parseInt(mItem);
                            // Strips all non-digits from the stored percentage, for example "40%"
                            // becomes 40, so that it can be compared with the selected value.
                            int mCon = Integer.parseInt(rowData.getTaskDone().replaceAll("[\\D]", ""));
                            // A value lower than the current one is rejected with a toast; an
                            // equal value passes and is written again.
                            if (mSelectedItem < mCon) {
                                Toast.makeText(TodoTaskActivity.this, "Task should be  greater then present task", Toast.LENGTH_SHORT).show();
                            } else {
                                // Maps the percentage to a status: 95 gives Work Done, 85 Almost
                                // Done, 30 Work Started and 60 Running. Values in no listed range,
                                // such as 45, 75 or 0, get Not Started.
                                if (mSelectedItem > 90) {
                                    TStatus = "Work Done";
                                } else if (mSelectedItem >= 80 && mSelectedItem <= 90) {
                                    TStatus = "Almost Done";
                                } else if (mSelectedItem >= 10 && mSelectedItem <= 40) {
                                    TStatus = "Work Started";
                                } else if (mSelectedItem >= 50 && mSelectedItem <= 70) {
                                    TStatus = "Running";
                                } else {
                                    TStatus = "Not Started";
                                }
                                new UpdateToDoTask().execute();
                            }
                            // The dialog closes on both paths, including after the rejection
                            // toast.
                            dialog.dismiss();
                        }
                    });
                    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            // Spinner fires this for its initial selection too, which gives mItem
                            // a value before the user changes anything.
                            mItem = sp.getSelectedItem().toString();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    dialog.show();
                    Log.d("position", "onClick: " + position);
                }
            });
            // Tapping the thumbnail opens the same document full size, with the missing-image
            // drawable as the fallback.
            mViewHolder.textView_tastDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rowData.getTaskDoc() != null) {
                        final Dialog dialog = new Dialog(TodoTaskActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.todo_task_full_img_dialog);
                        String URL = rowData.getTaskDoc().replaceAll("\\~", "");
                        ImageView fullimage = (ImageView) dialog.findViewById(R.id.fullimage);

                        Glide.with(mContext)
                                .load(mContext.getResources().getString(R.string.schoolURL) + URL)
                                .error(R.drawable.missingimage_404)
                                .into(fullimage);
                        dialog.show();
                    }
                }
            });
            return convertView;

        }

        private class MyViewHolder {
            public TextView textView_E_Time;
            public TextView textView_STime;
            public TextView textView_assign_by;
            public TextView textView_priority, textView_percent;
            public TextView textView_task_description;
            public TextView textView_worktype, textView_wrkDone;
            ImageView textView_tastDoc;

        }
    }

    public class getToDoTask extends AsyncTask<String, String, String> {
        String z = "", todayDate;

        String class_;
        Boolean isSuccess = false, todayAttendanceEntered = false, holiday = false, resultSetEmpty = false;
        int count = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(TodoTaskActivity.this);
            mProgressDialog.setMessage("Loading please wait...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Clears the shared list on the UI thread before the background query appends to it.
            todoTaskArrayList.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN();
                // When CONN returns null, no rows are read and exception stays 0, so onPostExecute
                // shows the empty-list state.
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    String query = " Select SDate,EDate,WorkType,Priority ,Task,Assign,TaskDoc,TaskDone,TDTID  From vwToDoTask Where EmpID=?";
                    Log.e("query!!", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, empId);
                    ResultSet rs = stmt.executeQuery();
                    // The first next() tells an empty result apart from a non-empty one; the
                    // do-while then reads that first row before advancing.
                    if (rs.next()) {
                        do {
                            count += 1;
                            ld = new ListData();
                            ld.setSDate(rs.getString("SDate"));
                            ld.setEDate(rs.getString("EDate"));
                            ld.setWorkType(rs.getString("WorkType"));
                            ld.setPriority(rs.getString("Priority"));
                            ld.setTaskDescription(rs.getString("Task"));
                            ld.setAssign(rs.getString("Assign"));
                            String taskDoc = rs.getString("TaskDoc");
                            if (taskDoc != null && rs.getString("TaskDoc") != null) {
                                ld.setTaskDoc(taskDoc);
                            } else {
                                ld.setTaskDone("");
                            }
                            // A null or empty TaskDone becomes "0%", so the digit parsing in the
                            // work-done dialog always has digits to read.
                            if (rs.getString("TaskDone") == null || rs.getString("TaskDone").equals("")) {
                                ld.setTaskDone("0%");
                            } else {
                                ld.setTaskDone(rs.getString("TaskDone"));
                            }
                            ld.setTDTID(rs.getString("TDTID"));
                            todoTaskArrayList.add(ld);
                            // isSuccess becomes true once any row has been read and stays false
                            // for an empty result.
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
            // The outcome is decided by the exception field; the returned status string r is not
            // read.
            if (exception == 1) {
                exception = 0;
                Toast.makeText(getApplicationContext(), "Something went wrong, we are working on it, please try after some time", Toast.LENGTH_SHORT).show();
            } else if (getApplicationContext() != null) {
                // A new adapter is built around the same list each time; an empty list also shows
                // the r_todotask layout and a not-found snackbar.
                recycler_view_TodoTask.setAdapter(new TodoTaskArrayListAdapter(getApplicationContext(), todoTaskArrayList));
                if (todoTaskArrayList.size() == 0) {
                    r_todotask.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.data_not_found), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    public class UpdateToDoTask extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(TodoTaskActivity.this);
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
                    String query_ = "Update ToDoTask Set TaskDone = ? , TaskStatus = ? , UpdateDate = GetDate() Where TDTID = ?";
                    Log.e("query", query_);
                    PreparedStatement stmt_ = con.prepareStatement(query_);
                    // The raw spinner text is stored as TaskDone, so the next load parses its
                    // digits in the same way as the existing values.
                    stmt_.setString(1, mItem);
                    stmt_.setString(2, TStatus);
                    stmt_.setString(3, TOdoTask_Id);
                    int rs_ = stmt_.executeUpdate();
                    // Success means at least one row was updated; an id matching no row leaves
                    // isSuccess false and falls to the error snackbar.
                    if (rs_ > 0) {
                        isSuccess = true;
                    }
                    stmt_.close();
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

            if (exception == 1) {
                exception = 0;
                mProgressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (isSuccess) {
                mProgressDialog.dismiss();
                // Restarts this activity and finishes the current one, so the new instance reloads
                // every task from the database, including the updated percentage.
                Intent intent_name = new Intent();
                intent_name.setClass(getApplicationContext(), TodoTaskActivity.class);
                startActivity(intent_name);
                finish();
            } else {
                mProgressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getApplication().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
