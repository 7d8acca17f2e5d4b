/*
 * Backs a list widget of homework entries from the list given to the constructor, one
 * homework_item row per entry. getView inflates a new row on each call. It then writes the entry's
 * class name into the name view and its subject into the timestamp view. The position is used as
 * the item id.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.ArrayList;

public class HomeWorkListAdapter extends BaseAdapter {
    Context activity;
    ArrayList<ListData> galleryImageSliderList;


    public HomeWorkListAdapter(Context activity,
                               ArrayList<ListData> galleryImageSliderList) {
        this.activity = activity;
        this.galleryImageSliderList = galleryImageSliderList;

    }

    @Override
    public int getCount() {
        return galleryImageSliderList.size();
    }

    @Override
    public Object getItem(int i) {
        return galleryImageSliderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = inflater.inflate(R.layout.homework_item, viewGroup, false);
        if (vi == null)
            vi = inflater.inflate(R.layout.homework_item, null);

        TextView name = (TextView) vi.findViewById(R.id.name); // title
        // The subject goes into the view whose id is timestamp, so that view shows a subject name,
        // not a time.
        TextView subject = (TextView) vi.findViewById(R.id.timestamp); // Subject name

        // getting homework data for the row
        ListData listData = galleryImageSliderList.get(i);
        // Each row's class name is written to the debug log under the tag "item!!" every time the
        // row is drawn, including while scrolling.
        Log.d("item!!",listData.getClassName());

        // title
        name.setText(listData.getClassName());
        // subject name
        subject.setText(listData.getSubject());

        return vi;
    }
}
