/*
 * Gives a plain list view one text row per subject, showing each item's subject name from the list
 * it was given. The position serves as the item ID.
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

public class SubjectListAdapter extends BaseAdapter {
    Context activity;
    ArrayList<ListData> items;


    public SubjectListAdapter(Context activity, ArrayList<ListData> feedItem) {
        this.activity = activity;
        this.items = feedItem;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int i) {

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = inflater.inflate(R.layout.subject_item, viewGroup,false);

        if (vi == null)
            vi = inflater.inflate(R.layout.subject_item, null);

        TextView _subjectName = (TextView) vi.findViewById(R.id.name);

             ListData item1 = items.get(i);

            _subjectName.setText(item1.getSubjectName());




        return vi;
    }
}
