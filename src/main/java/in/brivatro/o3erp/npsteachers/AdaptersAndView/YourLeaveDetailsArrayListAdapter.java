/*
 * Adapts leave records to a recycler view, one row per leave type, showing its total, taken and
 * remaining amounts as text. A holder looks up the four text views once when it is created.
 * Binding copies one record's values into them. The adapter reads the list it was given and never
 * changes it.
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

public class YourLeaveDetailsArrayListAdapter extends RecyclerView.Adapter<YourLeaveDetailsArrayListAdapter.MyViewHolder> {
    public Context mContext;
    ListData ld;
    View itemView;
    private List<ListData> leaveDetailsArrayList;

    public YourLeaveDetailsArrayListAdapter(List<ListData> leaveDetailsArrayList, Context context) {
        this.leaveDetailsArrayList = leaveDetailsArrayList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.your_leave_details_liat_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Each bind sets all four fields, so a reused holder keeps nothing from the record it
        // showed before.
        ld = leaveDetailsArrayList.get(position);
        holder.textView_YourLeaveDetails_Leave.setText(ld.getLeaveType());
        holder.textView_YourLeaveDetails_Total.setText(ld.getTotal());
        holder.textView_YourLeaveDetails_Taken.setText(ld.getTaken());
        holder.textView_YourLeaveDetails_Remain.setText(ld.getRemain());

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so the caller must notify the adapter
        // after changing the list.
        return leaveDetailsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textView_YourLeaveDetails_Leave, textView_YourLeaveDetails_Total, textView_YourLeaveDetails_Taken, textView_YourLeaveDetails_Remain;


        public MyViewHolder(View view) {
            super(view);
            textView_YourLeaveDetails_Leave = (TextView) view.findViewById(R.id.textView_YourLeaveDetails_Leave);
            textView_YourLeaveDetails_Total = (TextView) view.findViewById(R.id.textView_YourLeaveDetails_Total);
            textView_YourLeaveDetails_Taken = (TextView) view.findViewById(R.id.textView_YourLeaveDetails_Taken);
            textView_YourLeaveDetails_Remain = (TextView) view.findViewById(R.id.textView_YourLeaveDetails_Remain);
        }

    }


}
