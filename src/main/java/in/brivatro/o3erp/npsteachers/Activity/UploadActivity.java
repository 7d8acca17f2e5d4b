/*
 * Saves a homework row for today and, for the picture subclasses, uploads the image first.
 * onCreate reads the description from the intent and calls start() once. Here start() saves text
 * only, while subclasses override it to launch a picker and later call uploadHomework themselves.
 * uploadHomework posts the image over HTTP and, on an accepted reply, runs saveHomework, which
 * gathers ids from three preference files and inserts the row. Each path ends by finishing the
 * activity.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.R;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets today's homework for the class, section and subject AssignHomework stored in
 * TodayHomeworkDetails1. This one saves the extra "Description"; the gallery and camera
 * activities pick a picture first and hand it to uploadHomework, which uploads it and saves the
 * row naming it.
 */
public class UploadActivity extends AppCompatActivity {
    ConnectionClass connectionClass = new ConnectionClass();
    ProgressDialog mProgressDialog;
    String Description;
    int exception = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Description = getIntent().getStringExtra("Description");
        // One dialog serves both the upload and saveHomework, so it is built once here and each of
        // them shows and dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.setCancelable(false);
        // Skipped on recreation so a rotation does not open the picker or insert the row a second
        // time.
        if (savedInstanceState == null) {
            start();
        }
    }

    /**
     * Text-only default: with no picture, uploadHomework either saves the description or rejects
     * an empty one.
     */
    protected void start() {
        uploadHomework(null, null, null);
    }

    /**
     * Uploads the picture, if any, to uploadUrl and then saves the homework row.
     */
    protected void uploadHomework(InputStream image, final String imageName, String uploadUrl) {
        // Three cases: no text and no picture ends with a toast, text alone saves with an empty
        // image path, and a picture is uploaded first, with or without text.
        if (TextUtils.isEmpty(Description) && image == null) {
            Toast.makeText(this, "Please enter the homework or choose a picture", Toast.LENGTH_SHORT).show();
            finish();
        } else if (image == null) {
            // An empty string, not null, goes into HWImage when there is no picture.
            new saveHomework().execute("");
        } else {
            mProgressDialog.show();
            RequestParams params = new RequestParams();
            params.put("image", image, imageName);
            new AsyncHttpClient().post(uploadUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    mProgressDialog.dismiss();
                    try {
                        // Only a JSON reply whose first "data" entry has status 100 counts as
                        // uploaded. The row then stores the server-relative path, for example
                        // ~/HomeWorkImages/IMG_123.jpg.
                        if (new JSONObject(response).getJSONArray("data").getJSONObject(0).getInt("status") == 100) {
                            new saveHomework().execute("~/HomeWorkImages/" + imageName);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any other reply, including JSON that does not parse, goes to onFailure, so
                    // the user sees the same failure toast and the activity closes.
                    onFailure(0, null, response);
                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    mProgressDialog.dismiss();
                    Toast.makeText(UploadActivity.this, "Picture upload failed", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    public class saveHomework extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String classId, sectionId, SubjectId, empId, orgId, userId, session, todayDate;

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            // Preferences are read on the UI thread before the insert; any missing key binds SQL
            // NULL in its column.
            SharedPreferences pref = getSharedPreferences("TodayHomeworkDetails1", Context.MODE_PRIVATE);
            classId = pref.getString("classId", null);
            sectionId = pref.getString("sectionId", null);
            SubjectId = pref.getString("SubjectId", null);
            SharedPreferences prefs = getSharedPreferences("TeachersDetails", Context.MODE_PRIVATE);
            empId = prefs.getString("EmpID", null);
            orgId = prefs.getString("OrgID", null);
            userId = prefs.getString("UserID", null);
            session = getSharedPreferences("Current_Session", Context.MODE_PRIVATE).getString("current_Session", null);
            // the same format AssignHomework checks HWDate with
            todayDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        }

        @Override
        protected String doInBackground(String... image) {
            try {
                Connection con = connectionClass.CONN();
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    z = "Connection with SQL server";
                    String query = "INSERT INTO HomeWorks (ClassID,SectionID,SubMapID,EmpID,HWDate,Description,HWImage,SesID,OrgID,EntryBy) VALUES (?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, classId);
                    stmt.setString(2, sectionId);
                    stmt.setString(3, SubjectId);
                    stmt.setString(4, empId);
                    stmt.setString(5, todayDate);
                    stmt.setString(6, Description);
                    stmt.setString(7, image[0]);
                    stmt.setString(8, session);
                    stmt.setString(9, orgId);
                    stmt.setString(10, userId);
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
                Toast.makeText(UploadActivity.this, getResources().getString(R.string.exception), Toast.LENGTH_SHORT).show();
            } else if (isSuccess) {
                Toast.makeText(UploadActivity.this, "Homework assigned successfully", Toast.LENGTH_SHORT).show();
            }
            // finish() runs on every outcome, including a null connection where neither a toast
            // nor an error is shown.
            finish();
        }
    }
}
