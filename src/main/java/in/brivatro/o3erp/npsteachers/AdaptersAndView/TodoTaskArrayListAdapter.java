/*
 * Shows to-do tasks in a plain list view, one row per task, with its dates, who assigned it, work
 * type, priority, description and progress. Views are looked up once per row and kept in the row's
 * tag. The task's document image is loaded with Glide from the school URL resource plus the task's
 * path with every "~" removed. Tapping the image opens a dialog that loads the same document at
 * full size.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class TodoTaskArrayListAdapter extends BaseAdapter {

    /**
     * The list created here is replaced in the constructor by the caller's list, which the adapter
     * then reads directly.
     */
    ArrayList<ListData> allStudentArrayList = new ArrayList<>();
    Context mContext;
    ListData ld;
    LayoutInflater inflater;
    String URL2;
    /**
     * A shared field that holds the holder of whichever row getView is binding at the moment.
     */
    MyViewHolder mViewHolder = null;

    public TodoTaskArrayListAdapter(Context c, ArrayList<ListData> todoList) {
        this.mContext = c;
        allStudentArrayList.clear();
        allStudentArrayList = todoList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allStudentArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return allStudentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // A new row gets its views looked up and stored as its tag. A recycled row takes back the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.todo_list_item, null);
            mViewHolder = new MyViewHolder();
            mViewHolder.textView_E_Time = (TextView) convertView.findViewById(R.id.textView_STime);
            mViewHolder.textView_STime = (TextView) convertView.findViewById(R.id.textView_E_Time);
            mViewHolder.textView_assign_by = (TextView) convertView.findViewById(R.id.textView_assign_by);
            mViewHolder.textView_worktype = (TextView) convertView.findViewById(R.id.textView_worktype);
            mViewHolder.textView_priority = (TextView) convertView.findViewById(R.id.textView_priority);
            mViewHolder.textView_task_description = (TextView) convertView.findViewById(R.id.textView_task_description);
            mViewHolder.textView_percent = (TextView) convertView.findViewById(R.id.textView_percent);
            mViewHolder.textView_tastDoc = (ImageView) convertView.findViewById(R.id.textView_tastDoc);
            mViewHolder.textView_wrkDone = (TextView) convertView.findViewById(R.id.textView_wrkDone);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        ld = allStudentArrayList.get(position);
        // This row's task, for its click listeners (ld changes with every getView call).
        final ListData rowData = ld;

        // Both dates are shown with a leading space.
        mViewHolder.textView_STime.setText(" ".concat(ld.getSDate()));
        mViewHolder.textView_E_Time.setText(" ".concat(ld.getEDate()));

        mViewHolder.textView_assign_by.setText(ld.getAssign());
        mViewHolder.textView_worktype.setText(ld.getWorkType());
        mViewHolder.textView_priority.setText(ld.getPriority());
        mViewHolder.textView_task_description.setText(ld.getTaskDescription());
        mViewHolder.textView_percent.setText(ld.getTaskDone());


        // When there is no document, the row's image and any load still running into it are
        // cleared, so a reused row does not keep the image it showed last.
        if (ld.getTaskDoc() != null) {

            // Every "~" in the stored path is removed before the path is joined to the school URL:
            // "~/docs/a.jpg" becomes the school URL followed by "/docs/a.jpg".
            String URL = ld.getTaskDoc().replaceAll("\\~", "");
            Glide.with(mContext)
                    .load(mContext.getResources().getString(R.string.schoolURL)
                            + URL)
                    .error(R.drawable.missingimage_404)
                    .into(mViewHolder.textView_tastDoc);
        } else {
            Glide.clear(mViewHolder.textView_tastDoc);
        }


        // A tap on this view only logs the row's position.
        mViewHolder.textView_wrkDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("position", "onClick: " + position);

            }
        });

        // The click shows this row's document, loaded into the dialog's full-size image.
        mViewHolder.textView_tastDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a task with no document does nothing.
                if (rowData.getTaskDoc() != null) {
                    // Each tap builds a new untitled dialog and loads the image into it before
                    // showing it.
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.todo_task_full_img_dialog);

                    String URL = rowData.getTaskDoc().replaceAll("\\~", "");
                    Glide.with(mContext)
                            .load(mContext.getResources().getString(R.string.schoolURL)
                                    + URL)
                            .error(R.drawable.missingimage_404)
                            .into((ImageView) dialog.findViewById(R.id.fullimage));
                    dialog.show();
                }

            }
        });

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance is stored in each row's tag.
     */
    public static class MyViewHolder {

        public TextView textView_E_Time;
        public TextView textView_STime;
        public TextView textView_assign_by;
        public TextView textView_worktype;
        public TextView textView_priority;
        public TextView textView_task_description;
        public TextView textView_percent;
        ImageView textView_tastDoc;
        public TextView textView_wrkDone;

    }
}
