/*
 * Shows the chapter text of each ListData as one row of a list.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseAdapter {
    Context activity;
    ArrayList<ListData> getClassName;

    public ChapterListAdapter(Context activity, ArrayList<ListData> galleryImageSliderList) {
        this.activity = activity;
        getClassName = galleryImageSliderList;
    }

    @Override
    public int getCount() {
        return getClassName.size();
    }

    @Override
    public Object getItem(int i) {
        return getClassName.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; the view passed in is not reused.
        View itemView = inflater.inflate(R.layout.chapter_item,viewGroup,false);
        // The parentless inflate runs only if the first inflate returned null.
        if (itemView == null)
            itemView = inflater.inflate(R.layout.chapter_item,null);
        TextView Classname = (TextView)itemView.findViewById(R.id.name);
        // getting chapter item data
        ListData i1 = getClassName.get(i);

        Classname.setText(i1.getChapter());

        return itemView;
    }
}
