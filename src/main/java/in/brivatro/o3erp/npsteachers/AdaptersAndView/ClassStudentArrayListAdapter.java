/*
 * Shows a class's students as RecyclerView rows with roll number and name. It reads straight from
 * the list the caller passes in and keeps that list itself. The caller's changes therefore appear
 * once the adapter is notified.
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

public class ClassStudentArrayListAdapter extends RecyclerView.Adapter<ClassStudentArrayListAdapter.MyViewHolder> {
    View itemView;
    /**
     * Overwritten on each bind; it holds the row bound most recently.
     */
    ListData ld;
    private List<ListData> allStudentArrayList;
    public Context mContext;

    public ClassStudentArrayListAdapter(List<ListData> allStudentArrayList, Context context) {
        this.allStudentArrayList = allStudentArrayList;
        mContext = context;
    }

    @Override
    public ClassStudentArrayListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.class_student_listitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ClassStudentArrayListAdapter.MyViewHolder holder, int position) {
        ld = allStudentArrayList.get(position);
        // The roll number gets a leading space, as in the attendance rows.
        holder.textView_RollNo.setText(" ".concat(ld.getClassRollNo()));
        holder.textView_Name.setText(ld.getName());
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return allStudentArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView_RollNo,textView_Name;

        public MyViewHolder(View view) {
            super(view);
            textView_RollNo = (TextView) view.findViewById(R.id.textView_RollNo);
            textView_Name = (TextView) view.findViewById(R.id.textView_Name);
        }
    }
}
