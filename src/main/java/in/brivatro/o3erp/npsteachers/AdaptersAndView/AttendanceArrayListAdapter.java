/*
 * Shows students as attendance rows, each with a presence checkbox, and lets a search text narrow
 * the list. The constructor keeps the caller's list and makes two copies of its references:
 * filterList, which the RecyclerView displays, and allStudentList, which checkbox taps update.
 * ArrayList.addAll copies references, so all three lists share the same ListData objects. Ticking
 * a box therefore changes the object the caller holds too. filter builds the matches off the UI
 * thread and swaps them into filterList on it.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;
import java.util.List;

public class AttendanceArrayListAdapter extends RecyclerView.Adapter<AttendanceArrayListAdapter.MyViewHolder> {
    View itemView;
    ListData ld;
    /**
     * The caller's list as passed in; filter searches it when the text is not empty.
     */
    private List<ListData> allStudentArrayList;
    /**
     * The rows currently shown; the positions given to bind and to click handlers index this list.
     */
    private List<ListData> filterList;
    /**
     * Searched when the filter text is empty, and updated by checkbox taps.
     */
    private List<ListData> allStudentList = new ArrayList<ListData>();
    public Context mContext ;
    boolean isStudentPresent ;

    public AttendanceArrayListAdapter(Context context, List<ListData> allStudentArrayList) {
        this.allStudentArrayList= allStudentArrayList;
        mContext = context;


        filterList = new ArrayList<ListData>();
        filterList.addAll(allStudentArrayList);
        allStudentList.addAll(allStudentArrayList);


    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_marking_listitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ld = filterList.get(position);

        // The serial number counts within the shown rows, so it restarts at 1 after filtering.
        holder.textView_attendancemarking_SNo.setText(String.valueOf(position + 1));
        holder.textView_attendancemarking_RollNo.setText(" ".concat(ld.getClassRollNo()));
        holder.textView_attendancemarking_Name.setText(ld.getName());
        isStudentPresent = ld.isStudentPresent();
        // Set from the model on every bind, so the box shows the stored presence and not a state
        // left from another row.
        if (ld.isStudentPresent()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presence is applied by roll number, not by position, because a shown position
                // differs from the full list's. Example: with "ra" typed, Rahul is row 0. Ticking
                // his box looks up his roll number, say "12", and marks every entry with roll "12"
                // present.
                if (holder.checkBox.isChecked()) {
                    for (int i = 0; i < allStudentList.size(); i++) {
                        if (allStudentList.get(i).getClassRollNo().equals(filterList.get(position).getClassRollNo())) {

                            allStudentList.get(i).setStudentPresent(true);
                            Log.d("POSITION  ", "onClick: "+String.valueOf(i));

                        }
                    }
                } else {
                    for (int i = 0; i < allStudentList.size(); i++) {
                        if (allStudentList.get(i).getClassRollNo().equals(filterList.get(position).getClassRollNo())) {

                            allStudentList.get(i).setStudentPresent(false);

                            Log.d("POSITION  ", "onClick: "+String.valueOf(i));

                        }
                    }
                }


            }
        });



    }

    @Override
    public int getItemCount() {
        // Returns 0 when filterList is null.
        return filterList != null ? filterList.size() : 0;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView_attendancemarking_SNo;
        public TextView textView_attendancemarking_RollNo;
        public TextView textView_attendancemarking_Name;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            textView_attendancemarking_SNo = (TextView) view.findViewById(R.id.textView_attendancemarking_SNo);
            textView_attendancemarking_RollNo = (TextView) view.findViewById(R.id.textView_attendancemarking_RollNo);
            textView_attendancemarking_Name = (TextView) view.findViewById(R.id.textView_attendancemarking_Name);
            checkBox = (CheckBox) view.findViewById(R.id.switch_attendancemarking_PorAa);

            setIsRecyclable(false);
        }
    }
    /**
     * The filter builds the matches on a new thread and puts them into filterList on the UI thread,
     * just before notifying, so mContext must be an Activity. Matching is case-insensitive on name
     * or roll number, e.g. "ra" matches "Rahul". Empty text restores all students.
     */
    public void filter(final String text) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each call builds a fresh list, so concurrent filters each post a complete
                // result; the one posted last is what stays shown.
                final List<ListData> result = new ArrayList<ListData>();

                // If there is no search value, then add all original list items to the result
                if (TextUtils.isEmpty(text)) {
                    result.addAll(allStudentList);
                } else {
                    // Iterate in the original List and add it to the result...
                    for (ListData item : allStudentArrayList) {
                        if (item.getName().toLowerCase().contains(text.toLowerCase()) || item.getClassRollNo().toLowerCase().contains(text.toLowerCase())) {
                            // Adding Matched items
                            result.add(item);
                        }
                    }
                }
                // Set on UI Thread
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        filterList.clear();
                        filterList.addAll(result);
                        // Notify the List that the DataSet has changed...
                        notifyDataSetChanged();
                    }
                });

            }
        });
        t.start();
    }
}
