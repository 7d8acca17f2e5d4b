/*
 * Binds attendance status rows, each showing a student's name, roll number and status text, to a
 * ListView through a cached view holder.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class AttendanceStatusAdapter extends BaseAdapter {
    ArrayList<ListData> noticeList = new ArrayList<ListData>();
    String URL,_Prefix;
    LayoutInflater inflater;
    MyViewHolder mViewHolder = null;
    private Context mContext;
    private int imgView_NoticeListItem_Circular;
    public AttendanceStatusAdapter(Context c,  ArrayList<ListData> list) {
        mContext = c;
        this.noticeList.clear();
        // Keeps the caller's list itself, so later changes to it appear once the caller notifies.
        // The clear above only empties the list created at declaration.
        this.noticeList = list;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return noticeList.size();
    }

    public Object getItem(int position) {
        return noticeList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A new row inflates the layout and caches its views in a holder stored as the tag. A
        // reused row takes the holder back from the tag, so each row view runs its findViewById
        // calls once.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.attendance_status_item, null);
            mViewHolder = new MyViewHolder();

            mViewHolder.textView_Name = (TextView) convertView.findViewById(R.id.textView_attendancemarking_Name);
            mViewHolder.textView_Rollnumber = (TextView) convertView.findViewById(R.id.textView_attendancemarking_RollNo);
            mViewHolder.textView_status = (TextView) convertView.findViewById(R.id.textView_attendancemarking_SNo);
            mViewHolder.imgView_NoticeListItem_Circular = (ImageView) convertView.findViewById(R.id.imgView_NoticeListItem_Circular);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Log.d("getName",noticeList.get(position).getName());
        mViewHolder.textView_Name.setText(noticeList.get(position).getName());
        mViewHolder.textView_Rollnumber.setText(noticeList.get(position).getClassRollNo());
        // The status text goes into the view with id textView_attendancemarking_SNo.
        mViewHolder.textView_status.setText(noticeList.get(position).getStatus());
        return convertView;
    }
    private static class MyViewHolder {
        ImageView imgView_NoticeListItem_Circular;
        TextView textView_Name;
        TextView textView_Rollnumber;
        TextView textView_status;
    }

}
