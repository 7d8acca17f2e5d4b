/*
 * Gives user feedback in two ways. One is a dialog built from a custom layout, with a title, a
 * description and an OK button. The other is a long toast, centred vertically, that also uses a
 * custom layout. Both inflate their views from the given context and fill in the text before
 * showing.
 */
package in.brivatro.o3erp.npsteachers.ShowMessage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.brivatro.o3erp.npsteachers.Activity.MainActivity;
import in.brivatro.o3erp.npsteachers.R;

public class ShowMessage {
    /**
     * The dialog is shown first and the OK listener is attached afterwards. The listener reads the
     * captured description and dialog to decide what OK does.
     */
    public void show_Dialog_Message(final Context mContext, String title, final String description) {
        android.support.v7.app.AlertDialog.Builder builder1;
        AlertDialog alertDialog1;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.data_error_data, null);
        TextView title_data = (TextView) view.findViewById(R.id.title_data);
        title_data.setText(title);

        TextView description_data = (TextView) view.findViewById(R.id.description_data);
        description_data.setText(description);
        Button cancel_ok = (Button) view.findViewById(R.id.cancel_ok);

        builder1 = new android.support.v7.app.AlertDialog.Builder(mContext);
        // Because the dialog is not cancellable, back presses and outside taps leave it open, and
        // the OK handler is how the shown code closes it.
        builder1.setCancelable(false);
        builder1.setView(view);
        alertDialog1 = builder1.create();
        alertDialog1.show();

        cancel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The match is exact and case-sensitive on the full description text. Only that
                // message starts MainActivity before dismissing; any other text just dismisses.
                if (description.equals("Enquiry Submitted Successful..")){

                    Intent intent=new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    alertDialog1.dismiss();
                }else {
                    alertDialog1.dismiss();
                }
            }
        });
    }

    public void showToat(final Context mContext, String msg){
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.toast_layout,null);
        TextView text = (TextView) layout.findViewById(R.id.text_data);
        text.setText(msg);
        // The toast's look comes entirely from the inflated layout passed to setView, whose text
        // was set above.
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
