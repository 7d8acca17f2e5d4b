/*
 * Backs a list widget that shows one class name for each entry of the list given to the
 * constructor. getView inflates a class_item row on each call instead of reusing the passed view.
 * It then finds the row's name text view and writes the entry's class name into it. The position
 * doubles as the item id.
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

public class HomeClassListAdapter extends BaseAdapter {


	Context activity;
	ArrayList<ListData> getClassName;


	public HomeClassListAdapter(Context activity,
			ArrayList<ListData> galleryImageSliderList) {
		this.activity = activity;
		this.getClassName = galleryImageSliderList;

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
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating against viewGroup with attach set to false gives the row the parent's layout
		// parameters without adding it to the parent.
		View vi = inflater.inflate(R.layout.class_item, viewGroup, false);
		if (vi == null)
			vi = inflater.inflate(R.layout.class_item, null);

		TextView name = (TextView) vi.findViewById(R.id.name); // title

		// getting class data for the row
		ListData listData = getClassName.get(i);

		// title
		name.setText(listData.getClassName());

		return vi;
	}
}
