/*
 * Backs a list widget of homework entries, showing a title, a description and a date for each
 * entry of the list given to the constructor. getView follows the view-holder pattern. A
 * homework_list_item row is inflated only when no recycled view is passed in. Its views are then
 * looked up once and the holder is stored as the row's tag. Later calls for a recycled row read
 * the holder back from that tag instead of searching the views again.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class Homework_listAdapter extends BaseAdapter  {
    String _Prefix;
    private Context mContext;
    LayoutInflater inflater;
    /**
     * Holds the holder of the row that getView last handled; it is overwritten on every call, so
     * its value is only meaningful within a single call.
     */
    MyViewHolder mViewHolder = null;
    ArrayList<ListData> noticeList = new ArrayList<>();
    String URL;

    public Homework_listAdapter(Context c, ArrayList<ListData> NoticeList) {
        mContext = c;
        this.noticeList.clear();
        // The caller's list is kept by reference, not copied, so the adapter shows whatever that
        // list holds at the time of each call.
        this.noticeList = NoticeList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class MyViewHolder {
        TextView textView_NoticeListItem_Title;
        TextView textView_NoticeListItem_Date,textView_NoticeListItem_Description;
        ImageView imgView_NoticeListItem_Circular;

    }

    private int imgView_NoticeListItem_Circular;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homework_list_item, null);
            mViewHolder = new MyViewHolder();

            mViewHolder.textView_NoticeListItem_Title = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Title);

            mViewHolder.textView_NoticeListItem_Date = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Date);

            mViewHolder.textView_NoticeListItem_Description = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Description);

            mViewHolder.imgView_NoticeListItem_Circular = (ImageView) convertView
                    .findViewById(R.id.imgView_NoticeListItem_Circular);

            convertView.setTag(mViewHolder);
        } else {
            // The tag was set when this row was first inflated, so the cast holds as long as only
            // this adapter's rows are passed back here.
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        mViewHolder.textView_NoticeListItem_Title.setText(noticeList.get(position).getName());
        mViewHolder.textView_NoticeListItem_Description.setText(noticeList.get(position).getDescription());
        mViewHolder.textView_NoticeListItem_Date.setText(noticeList.get(position).getDate());

        return convertView;
    }




}
