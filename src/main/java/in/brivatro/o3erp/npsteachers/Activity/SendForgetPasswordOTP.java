/*
 * Lets a user enter a mobile number and, once it passes a length check, sends a generated
 * four-digit OTP with that number to a server page whose URL starts with the schoolURL string
 * resource. The async callback reads a JSON object holding a "data" array. Each element whose
 * "status" parses to 100 opens OTP_Activity with the OTP and number as extras, and any other
 * status shows a toast. One ProgressDialog field is shared across the request path and is
 * dismissed on failure, on JSON errors and in each status branch. A nested AsyncTask builds the
 * same query against the UptadeURL resource on a worker thread, keeps the last status in a field
 * and picks the next screen in onPostExecute.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import in.brivatro.o3erp.npsteachers.ConnectionClass;
import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.ProgressWheel.ProgressWheel;
import in.brivatro.o3erp.npsteachers.R;

import java.security.SecureRandom;
import java.sql.Connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendForgetPasswordOTP extends AppCompatActivity {

    EditText etNumber;
    /**
     * valOTP is generated once in onCreate, so repeated submissions in the same activity instance
     * send the same code.
     */
    String valOTP,MobileNumber;
    ProgressDialog mProgressDialog;
    ConnectionClass connectionClass = new ConnectionClass();
    Connection con,con_demo;
    int exception = 0,result;
    String status_code;
    View view;
    private ProgressWheel pwOne;
    RecyclerView recyclerView;
    RelativeLayout relativeLayout_ProgressBar;
    ListData ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_forget_password_otp);

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only the code's own dismiss calls close it while a request runs.
        mProgressDialog.setCancelable(false);

        etNumber = (EditText)findViewById(R.id.editText_forget_usernumber);
        Button btnSubmit = (Button)findViewById(R.id.button_fogetSubmitFragment);

        // four-digit OTP in the range 1000..9999
        valOTP = "" + (new SecureRandom().nextInt(9000) + 1000);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed input is checked first for emptiness, then for length. "12345678" (8
                // characters) is rejected and any 9-character string is accepted, since only
                // length is counted, not digits.
                if(etNumber.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Number cannot be left empty",Toast.LENGTH_SHORT).show();
                }else if(etNumber.getText().toString().trim().length() < 9){
                    Toast.makeText(getApplicationContext(),"Wrong Mobile Number",Toast.LENGTH_SHORT).show();
                }else {
                    MobileNumber = etNumber.getText().toString().trim();
                    getAttendenceSMSNotification();
                }
            }
        });

    }

    /**
     * Starts the request, then calls show on the same dialog that makeHTTPCall has already shown
     * with its message set.
     */
    public void getAttendenceSMSNotification() {
        makeHTTPCall();
        mProgressDialog.show();
    }

    public void makeHTTPCall() {

        mProgressDialog.setMessage("Sending OTP...");
        mProgressDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();


        // The OTP is appended as is. The number goes through Uri.encode so characters such as '+'
        // or a space do not break the query; "+91 98" becomes "%2B91%2098".
        String override = getResources().getString(R.string.schoolURL).concat("SendOtpTEC.aspx?OTP=");

        client.post(override+valOTP+"&Mobile="+Uri.encode(MobileNumber)
                , new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("response!!", String.valueOf(response));

                        try {
                            // Expects a body like {"data":[{"status":"100"}]}. A body that is not
                            // JSON, or one with no "data" array, throws JSONException and reaches
                            // the catch below.
                            JSONObject obj = new JSONObject(response);
                            JSONArray array = obj.getJSONArray("data");
                            int arrlen = array.length();
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject ArrObj = array.getJSONObject(i);

                                String status_code = ArrObj.getString("status");

                                // Status 100 hands the generated OTP and the number to
                                // OTP_Activity as extras. Every other numeric status shows the
                                // invalid-number toast.
                                if(Integer.parseInt(status_code) == 100){
                                    Intent i1 = new Intent(SendForgetPasswordOTP.this,OTP_Activity.class);
                                    i1.putExtra("OTP",valOTP);
                                    i1.putExtra("MobileNumber",MobileNumber);
                                    startActivity(i1);
                                    mProgressDialog.dismiss();
                                }else {

                                    mProgressDialog.dismiss();
                                    Toast.makeText(SendForgetPasswordOTP.this,"Invalid mobile number ",Toast.LENGTH_SHORT).show();
                                }
                                Log.d("status_code!!" , "onSuccess: "+status_code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                            // The message shown for a bad response comes from the exception string
                            // resource.
                            Toast.makeText(SendForgetPasswordOTP.this,getResources().getString(R.string.exception),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        // A transport or HTTP failure only closes the dialog, and no message is
                        // shown.
                        mProgressDialog.dismiss();

                    }
                });
    }


    //handle server based data :: start
    private class OkHttpHandler extends AsyncTask<String, Void, byte[]>{
        /**
         * Each task instance holds its own OkHttp client.
         */
        OkHttpClient client = new OkHttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and replaces the activity's shared
            // dialog with a new spinner dialog.
            mProgressDialog = new ProgressDialog(SendForgetPasswordOTP.this);
            mProgressDialog.setMessage("OTP sending....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();

            // The varargs params are not read. The query uses the activity fields valOTP and
            // MobileNumber, with the number encoded as in makeHTTPCall.
            builder.url(getResources().getString(R.string.UptadeURL).concat("SendOtpTEC.aspx?OTP=")+valOTP+"&Mobile="+Uri.encode(MobileNumber));

            Request request = builder.build();

            try {
                // execute() blocks until the response arrives, which is why the call runs in
                // doInBackground.
                Response response = client.newCall(request).execute();
                Log.d("response!!", String.valueOf(response));

                String retdata = String.valueOf(new StringBuilder().append(response));

                JSONObject obj = new JSONObject(retdata);
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ArrObj = array.getJSONObject(i);

                    // Writes the activity field on each pass, so the last element wins. Statuses
                    // "101" then "100" leave "100". The field is read in onPostExecute after this
                    // method returns.
                    status_code = ArrObj.getString("status");
                    result = Integer.parseInt(status_code);

                    Log.d("status_code!" , status_code);

                }

                return response.body().bytes();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields null, and status_code keeps whatever value it held before.
                // onPostExecute decides only from that field, never from the returned bytes.
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            mProgressDialog.dismiss();
            // Calling equals on the literal lets a null status_code fall through to the generic
            // message. Here 100 opens ForgetPasswordActivity, 101 shows the invalid-number toast,
            // and anything else shows the exception text.
            if("100".equals(status_code)){
                Intent i = new Intent(SendForgetPasswordOTP.this,ForgetPasswordActivity.class);
                i.putExtra("OTP",valOTP);
                i.putExtra("MobileNumber",MobileNumber);
                startActivity(i);
            }else if("101".equals(status_code)){
                Toast.makeText(SendForgetPasswordOTP.this,"Invalid mobile number ",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(SendForgetPasswordOTP.this,getResources().getString(R.string.exception),Toast.LENGTH_SHORT).show();
            }
        }
    }
    //handle server based data :: End
}
