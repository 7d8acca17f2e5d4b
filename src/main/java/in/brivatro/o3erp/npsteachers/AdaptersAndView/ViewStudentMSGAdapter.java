/*
 * Shows student messages in a plain list view, one row per item, with its title, description, date
 * and an image. Views are looked up once per row and kept in the row's tag. The image is loaded
 * with Glide from the school URL resource plus the item's image path with every "~" removed. If
 * that load fails, a placeholder drawable is shown.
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

import com.bumptech.glide.Glide;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class ViewStudentMSGAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list, which the adapter then reads directly.
     */
    ArrayList<ListData> noticeList = new ArrayList<>();
    private Context mContext;
    LayoutInflater inflater;
    MyViewHolder mViewHolder = null;
    private int imgView_NoticeListItem_Circular;
    /**
     * Shared fields that each getView call overwrites with the current row's raw image path and
     * cleaned path.
     */
    String _Prefix, URL;


    public ViewStudentMSGAdapter(Context c, ArrayList<ListData> noticeListArray) {
        this.mContext = c;
        noticeList.clear();
        noticeList = noticeListArray;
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


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row gets its views looked up and stored as its tag. A recycled row takes back the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notice_list_item, null);
            mViewHolder = new MyViewHolder();
            mViewHolder.textView_NoticeListItem_Title = (TextView) convertView.findViewById(R.id.textView_NoticeListItem_Title);
            mViewHolder.textView_NoticeListItem_Date = (TextView) convertView.findViewById(R.id.textView_NoticeListItem_Date);
            mViewHolder.textView_NoticeListItem_Description = (TextView) convertView.findViewById(R.id.textView_NoticeListItem_Description);
            mViewHolder.imgView_NoticeListItem_Circular = (ImageView) convertView.findViewById(R.id.imgView_NoticeListItem_Circular);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }


        mViewHolder.textView_NoticeListItem_Title.setText(noticeList.get(position).getName());
        mViewHolder.textView_NoticeListItem_Description.setText(noticeList.get(position).getDescription());
        mViewHolder.textView_NoticeListItem_Date.setText(noticeList.get(position).getDate());
        _Prefix = noticeList.get(position).getImageUrl();
        // The image path is read without a null check before every "~" is removed: "~/img/n.png"
        // becomes "/img/n.png", which is then appended to the school URL.
        URL = _Prefix.replaceAll("\\~", "");
        Log.d("!!Prefix", _Prefix);
        // The application context is used, so the load is not tied to the lifecycle of the screen
        // showing the list.
        Glide.with(mContext.getApplicationContext())
                .load(mContext.getString(R.string.schoolURL).concat(URL))
                .error(R.drawable.girl)
                .into(mViewHolder.imgView_NoticeListItem_Circular);


        return convertView;
    }

    private static class MyViewHolder {
        TextView textView_NoticeListItem_Title, textView_NoticeListItem_Date, textView_NoticeListItem_Description;
        ImageView imgView_NoticeListItem_Circular;
    }
}
