package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists students with a serial number, admission id and name, and can narrow them by search text.
 */
public class PunchDetailsAdapter extends RecyclerView.Adapter<PunchDetailsAdapter.MyViewHolder> {

    private List<ListData> allStudentArrayList;
    private List<ListData> allStudentList = new ArrayList<>();
    private List<ListData> filterList;
    public Context mContext;
    ListData ld;
    View itemView;
    boolean isStudentPresent;

    /**
     * filterList and allStudentList are copies taken now, while allStudentArrayList stays the
     * caller's list. A search reads the caller's current list, but empty text restores this
     * snapshot.
     */
    public PunchDetailsAdapter(Context context, List<ListData> allStudentArrayList) {
        this.allStudentArrayList = allStudentArrayList;
        mContext = context;
        filterList = new ArrayList<>();
        filterList.addAll(allStudentArrayList);
        allStudentList.addAll(allStudentArrayList);
    }


    @Override
    public PunchDetailsAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.punch_detail_listitem, parent, false);

        return new PunchDetailsAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ld = filterList.get(position);
        // The serial number counts within the filtered list. The third match shows 3, wherever it
        // sits in the full list.
        holder.textView_attendancemarking_SNo.setText(String.valueOf(position + 1));
        // Adds a leading space before the id. A null admission id throws in concat.
        holder.textView_attendancemarking_RollNo.setText(" ".concat(ld.getAdmID()));
        holder.textView_attendancemarking_Name.setText(ld.getName());
        isStudentPresent = ld.isStudentPresent();
    }

    @Override
    public int getItemCount() {

        return filterList != null ? filterList.size() : 0;
    }


    /**
     * The matches are collected on a new thread; filterList is cleared and refilled with them on the
     * UI thread, just before notifyDataSetChanged. mContext must be an Activity or the cast throws.
     */
    public void filter(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The matches, put into the filter list on the UI thread
                final List<ListData> result = new ArrayList<>();

                // If there is no text, add all the data in initial array list to the result which will populate the RecyclerView with all the items
                if (TextUtils.isEmpty(text)) {
                    result.addAll(allStudentList);
                }

                // If the searched text is a substring of the status or date in our initial list, then add it to the result. The matching which is being done here is case insensitive.
                else {
                    for (ListData item : allStudentArrayList) {
                        // The search matches the status (name) or the date shown in the row.
                        if (item.getName().toLowerCase().contains(text.toLowerCase())
                                || item.getAdmID().toLowerCase().contains(text.toLowerCase())) {
                            result.add(item);
                        }
                    }
                }

                // Refresh the list on the UI thread
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();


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
            // The layout's checkbox is hidden, so these rows show no marking control.
            checkBox.setVisibility(View.GONE);
            // This holder is never returned to the pool, so rows scrolled back into view get new
            // holders.
            setIsRecyclable(false);
        }
    }

}
