package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.R;

import java.lang.reflect.Array;

/**
 * Drawer menu adapter with one row per title string and an icon chosen by matching the exact
 * title.
 */
public class NavigationDrawerAdapter extends BaseAdapter {
	ActionBarActivity mActionBarActivity;
	String[] mString;

	public NavigationDrawerAdapter(String[] category,
			ActionBarActivity mainActivity) {
		this.mString = category;
		this.mActionBarActivity = mainActivity;
	}

	@Override
	public int getCount() {

		// For a String array this equals mString.length.
		return Array.getLength(mString);
	}

	@Override
	public String getItem(int pos) {
		return mString[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {

		// A row is inflated only when none is offered for reuse. In both cases the title and icon
		// below are overwritten.
		if (row == null) {
			LayoutInflater inflate = (LayoutInflater) mActionBarActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflate.inflate(R.layout.drawer_item, null);

		}

		ImageView NavigationIcon = (ImageView) row.findViewById(R.id.icon);
		TextView NavigationTitle = (TextView)row.findViewById(R.id.name);
		// Rows can be reused, so the title is set each time. For the same reason the default icon
		// is applied before the match, so a reused row never keeps its former icon.
		NavigationTitle.setText(mString[pos]);
		// Default icon for categories without their own
		NavigationIcon.setBackgroundResource(R.drawable.ic_account_balance_wallet_black_24dp);
		// Checking the Navigation category & assigning the Icon for the respective category
		String title = getItem(pos);
		// Matching is exact and case-sensitive, so "Log Out" would keep the default icon. Enquiry
		// and To-Do Task share the same drawable. A null title throws here.
		if(title.equals("Schedule"))
		{
			// Resource ID #2: For the 'Schedule' category
			NavigationIcon.setBackgroundResource(R.drawable.calendar);
		}
		else if (title.equals("Requirement"))
		{
			// Resource ID #3: For the 'Requirement' category
			NavigationIcon.setBackgroundResource(R.drawable.icon_requirement);
		}
		else if (title.equals("To-Do Task"))
		{
			// Resource ID #4: For the 'To-Do Task' category
			NavigationIcon.setBackgroundResource(R.drawable.todo_tsk);
		}
		else if(title.equals("Enquiry"))
		{
			// Resource ID #5: For the 'Enquiry' category
			NavigationIcon.setBackgroundResource(R.drawable.todo_tsk);
		}
		else if (title.equals("Enquiry Summary"))
		{
			// Resource ID #6: For the 'Enquiry Summary' category
			NavigationIcon.setBackgroundResource(R.drawable.enquiry_summary);
		}
		else if(title.equals("Change Password"))
		{
			// Resource ID #7: For the 'Change Password' category
			NavigationIcon.setBackgroundResource(R.drawable.reset_pass);
		}
		else if(title.equals("Log out"))
		{
			// Resource ID #8: For the 'Log Out' category
			NavigationIcon.setBackgroundResource(R.drawable.logout);
		}
		else if(title.equals("About Developer"))
		{
			// Resource ID #9: For the 'About  Developer' category
			NavigationIcon.setBackgroundResource(R.drawable.android_developer);
		}
		else if(title.equals("Dashboard"))
		{
			// Resource ID #10: For the 'Dashboard' category
			NavigationIcon.setBackgroundResource(R.drawable.dashboard);
		}
		else if(title.equals("Student Message"))
		{
			// Resource ID #11: For the 'Student Message' category
			NavigationIcon.setBackgroundResource(R.drawable.student_message);
		}

		return row;
	}
}
