/*
 * Adapts a list of students for attendance marking, drawing one row per student with a running
 * number, an admission ID, a name and a presence checkbox. It keeps three lists: the one it was
 * given, a working copy of every student whose presence flags the checkboxes change, and the rows
 * currently shown. The copies hold the same student objects as the given list, so a flag changed
 * through one list is seen through the others. filter() fills the shown list on a background
 * thread and swaps it in on the UI thread. updateItems() replaces the working list and redraws.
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

public class StudentsListAdapter extends RecyclerView.Adapter<StudentsListAdapter.MyViewHolder> {

    public Context mContext;
    ListData ld;
    boolean isStudentPresent;
    View itemView;
    /**
     * The caller's list itself, not a copy; filter() searches it when the search text is not
     * empty.
     */
    private List<ListData> allStudentArrayList;
    /**
     * The rows actually displayed; getItemCount and onBindViewHolder index only into this list.
     */
    private List<ListData> filterList;
    /**
     * Every student, whatever the current filter; checkbox clicks set presence here by admission
     * ID, and an empty search restores the display from here.
     */
    private List<ListData> allStudentList = new ArrayList<ListData>();
    /**
     * Set only by updateItems(); it is applied to each checkbox before the student's own presence
     * flag is applied.
     */
    private boolean isSelectedAll;


    public StudentsListAdapter(Context c, List<ListData> listDataArrayList) {
        allStudentArrayList = listDataArrayList;
        this.mContext = c;
        filterList = new ArrayList<>();
        filterList.addAll(allStudentArrayList);
        allStudentList.addAll(allStudentArrayList);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_marking_listitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Position indexes the filtered list, so after a search the rows show only the matching
        // students.
        ld = filterList.get(position);
        // The serial number is the row's place in the filtered list, so the third match shows "3"
        // whatever its place in the full list.
        holder.textView_attendancemarking_SNo.setText(String.valueOf(position + 1));
        holder.textView_attendancemarking_RollNo.setText(" ".concat(ld.getAdmID()));
        holder.textView_attendancemarking_Name.setText(ld.getName());
        isStudentPresent = ld.isStudentPresent();

        if (!isSelectedAll) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }




            // This runs after the isSelectedAll branch and always sets the checkbox again, so the
            // state the row shows comes from the student's stored presence flag.
            if (ld.isStudentPresent()){
                holder.checkBox.setChecked(true);

            }else {
                holder.checkBox.setChecked(false);
            }



            holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs the checkbox has already toggled, so
                // isChecked() is the new state that is stored.
                if (holder.checkBox.isChecked()) {
                    for (int i = 0; i < allStudentList.size(); i++) {


                        // The match is by admission ID, so every entry sharing that ID is updated.
                        // Position was captured when the row was bound, so the ID is read from the
                        // filtered list as it stands at click time.
                        if (allStudentList.get(i).getAdmID().equals(filterList.get(position).getAdmID())) {
                            allStudentList.get(i).setStudentPresent(true);
                            Log.d("POSITION  ", "onClick: " + String.valueOf(i));
                        }
                    }
                } else {
                    for (int i = 0; i < allStudentList.size(); i++) {
                        if (allStudentList.get(i).getAdmID().equals(filterList.get(position).getAdmID())) {
                            allStudentList.get(i).setStudentPresent(false);
                            Log.d("POSITION  ", "onClick: " + String.valueOf(i));
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty or missing filtered list gives zero rows.
        return filterList != null ? filterList.size() : 0;
    }

    /**
     * Sets isSelectedAll before notifying, so the rebinding that follows already sees it.
     */
    public void updateItems(List<ListData> listDataArrayList) {
        if (allStudentList != listDataArrayList) {
            allStudentList = listDataArrayList;
        }
        isSelectedAll = true;
        notifyDataSetChanged();
    }

    /**
     * Each call starts its own thread and posts its result separately, so when searches overlap,
     * the last result to reach the UI thread is the one displayed. mContext must be an Activity,
     * because the result is posted through a cast to Activity.
     */
    public void filter(final String searchText) {

        // Search asynchronously
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The matches are collected on the background thread; filterList is changed
                // only on the UI thread, just before the adapter is told to redraw.
                final List<ListData> result = new ArrayList<>();
                // A null or empty search text brings back every student from the working list. For
                // other text, the match ignores case and may be in the name or the ID: "ra"
                // matches the name "Ravi" and the ID "RA12".
                if (TextUtils.isEmpty(searchText)) {
                    result.addAll(allStudentList);
                } else {
                    // Iterate in the original List and add it to the result...
                    for (ListData item : allStudentArrayList) {
                        if (item.getName().toLowerCase().contains(searchText.toLowerCase())
                                || item.getAdmID().toLowerCase().contains(searchText.toLowerCase())) {
                            // Adding matched items to the result...
                            result.add(item);
                        }
                    }
                }
                // Set items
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
            // Rows are never recycled, so each holder stays tied to the student it was first bound
            // to.
            setIsRecyclable(false);
        }

    }


}
