/*
 * Checks a code typed by the user against the OTP string passed in the launching intent; on an
 * exact match it forwards the MobileNumber extra to ForgetPasswordActivity.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.R;

public class OTP_Activity extends AppCompatActivity {
    EditText editText_OTP;
    Button button_continue;
    String mNumber;
    String otp;
    String MobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_);

        otp = getIntent().getStringExtra("OTP");

        MobileNumber = getIntent().getStringExtra("MobileNumber");

        editText_OTP = (EditText)findViewById(R.id.editText_OTP);

        button_continue = (Button)findViewById(R.id.button_continue);

        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNumber = editText_OTP.getText().toString();

                // The match must be exact: it is case-sensitive and not trimmed, so " 1234" fails
                // against "1234". The launching intent must supply the OTP extra; otherwise otp is
                // null and this call throws.
                if (otp.equals(mNumber)){

                    Intent i = new Intent(OTP_Activity.this, ForgetPasswordActivity.class);
                    i.putExtra("MobileNumber",MobileNumber);

                    startActivity(i);
                    // Closing this screen keeps back navigation from returning to code entry.
                    finish();
                }else {
                    Toast.makeText(OTP_Activity.this.getApplicationContext(), "Wrong OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
