/*
 * Shows requirement status records in a RecyclerView, one requirementstatus_listitem row per entry
 * of the list given to the constructor. MyViewHolder finds the five text views once per inflated
 * row. onBindViewHolder writes the entry's date, status, description and feedback into them for
 * each position. The list is held by reference, so getItemCount reports its current size.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.List;

public class RequirementStatusArrayListAdapter extends RecyclerView.Adapter<RequirementStatusArrayListAdapter.MyViewHolder> {

    private List<ListData> allStudentArrayList;
    public Context mContext;
    ListData ld;
    View itemView;

    public RequirementStatusArrayListAdapter(List<ListData> allStudentArrayList,Context context) {
        this.allStudentArrayList=allStudentArrayList;
        mContext = context;
    }


    @Override
    public RequirementStatusArrayListAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with the parent and attach set to false gives the row the RecyclerView's
        // layout parameters and leaves attaching the row to the RecyclerView.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.requirementstatus_listitem, parent, false);

        return new RequirementStatusArrayListAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        // ld and itemView are fields, but each call to bind or create overwrites them, so they
        // only hold the most recent call's values.
        ld=allStudentArrayList.get(position);
        // The date is shown after a leading space, so a date string d appears as " " followed by
        // d. String.concat throws on a null argument, so every entry needs a non-null date.
        holder.textView_Date.setText(" ".concat(ld.getDate()));
        holder.textView_Status.setText(ld.getStatus());
        holder.textView_Description.setText(ld.getDescription());
        // An empty task description hides the feedback-image view and empties the feedback text. A
        // non-empty one shows the view and is written to the feedback text, and a null one throws
        // on equals. Both branches set both views, because a recycled row keeps the last item's.
        if(ld.getTaskDescription().equals("")){
            holder.textView_feedback_image.setVisibility(View.GONE);
            holder.textView_feedback.setText("");
        }else {
            holder.textView_feedback_image.setVisibility(View.VISIBLE);
            holder.textView_feedback.setText(ld.getTaskDescription());
        }
    }

    @Override
    public int getItemCount() {

        return allStudentArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView textView_Date,textView_Description,textView_Status,textView_feedback,textView_feedback_image;


        public MyViewHolder(View view) {
            super(view);
            textView_Date=(TextView) view
                    .findViewById(R.id.textView_Date);
            textView_Description=(TextView) view
                    .findViewById(R.id.textView_Description);
            textView_Status=(TextView) view
                    .findViewById(R.id.textView_Status);
            textView_feedback=(TextView) view
                    .findViewById(R.id.textView_feedback);
            // textView_feedback_image is also a TextView; the bind changes only its visibility and
            // never its text.
            textView_feedback_image=(TextView) view
                    .findViewById(R.id.textView_feedback_image);

        }
    }

}
