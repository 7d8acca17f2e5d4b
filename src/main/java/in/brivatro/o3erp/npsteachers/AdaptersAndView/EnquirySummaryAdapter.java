/*
 * Shows a list of enquiry records in a RecyclerView, one row per model in the list passed to the
 * constructor. The RecyclerView asks getItemCount for the row count. onCreateViewHolder inflates a
 * data_item_enquiry_summary row, and ViewDat looks up its four text views once per row.
 * onBindViewHolder then fills those views from the model at each position. The list is held by
 * reference, not copied, so later changes to it show only after a notify call on this adapter.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ModelClass.Enquiry_Summary_Model;
import in.brivatro.o3erp.npsteachers.R;

import java.util.List;

public class EnquirySummaryAdapter extends RecyclerView.Adapter<EnquirySummaryAdapter.ViewDat>
{
Context mContext;
List<Enquiry_Summary_Model> data;
	public EnquirySummaryAdapter(Context context,List<Enquiry_Summary_Model> data) 
	{
		mContext=context;
		this.data = data;
	}

	@Override
	public ViewDat onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.data_item_enquiry_summary,parent,false);
        return new ViewDat(view);
	}

	@Override
	public void onBindViewHolder(ViewDat holder, int position) 
	{
	// Each field is labelled when non-null and replaced by "No Data !" when null. An empty string
	// still gets the label, so a mobile number of "12345" gives "Mobile No. : 12345" and "" gives
	// "Mobile No. : ". Every branch sets its view's text, so a recycled row does not keep the
	// previous item's values.
	Enquiry_Summary_Model enquiry_summary_model = data.get(position);
        if(enquiry_summary_model.getStudentName() != null){
            holder.StudentName.setText("Student Name : " +enquiry_summary_model.getStudentName());
        }else {
            holder.StudentName.setText("No Data !");
        }
        if(enquiry_summary_model.getParentName() != null){
            holder.ParentName.setText("Parent Name : " +enquiry_summary_model.getParentName());
        }else {
            holder.ParentName.setText("No Data !");
        }
        if(enquiry_summary_model.getMobileNumber() != null){
            holder.MobileNumber.setText("Mobile No. : " +enquiry_summary_model.getMobileNumber());
        }else {
            holder.MobileNumber.setText("No Data !");
        }
        if(enquiry_summary_model.getDate() != null){
            holder.Date.setText("Date : " +enquiry_summary_model.getDate());
        }else {
            holder.Date.setText("No Data !");
        }

	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	public class ViewDat extends RecyclerView.ViewHolder
	{
		private TextView StudentName,ParentName,MobileNumber,Date;
        
		public ViewDat(View itemView) 
		{
			super(itemView);
            StudentName = (TextView) itemView.findViewById(R.id.student_enquiry_summary);
            ParentName = (TextView) itemView.findViewById(R.id.parent_enquiry_summary);
            MobileNumber = (TextView) itemView.findViewById(R.id.parent_mobile_no_enquiry_summary);
            Date = (TextView) itemView.findViewById(R.id.date_enquiry_summary);
		}
	}
}
