/*
 * Adapts the day's schedule entries to a recycler view, one row per period. Each row shows the
 * period in a circle tinted with the entry's colour, along with the class, subject and time slot.
 * Depending on the entry's assigned flag, it shows either the assigned-period layout or the
 * free-period layout. The adapter only reads the list it was given and never changes it.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.brivatro.o3erp.npsteachers.ListData;
import in.brivatro.o3erp.npsteachers.R;

import java.util.List;

public class TodayScheduleArrayListAdapter extends RecyclerView.Adapter<TodayScheduleArrayListAdapter.MyViewHolder> {

    public Context mContext;
    ListData ld;
    View itemView;
    private List<ListData> todayScheduleList;


    public TodayScheduleArrayListAdapter(List<ListData> todayScheduleList, Context context) {
        this.todayScheduleList = todayScheduleList;
        this.mContext = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.today_schedule_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ld = todayScheduleList.get(position);
        // The circle's background must be a GradientDrawable for this cast to work; the cast
        // throws if the layout gives it any other background.
        GradientDrawable backgroundCircularToday = (GradientDrawable) holder.textView_todaySchedule_TypeCircular.getBackground();
        // The tint comes from the entry's colour value, so each period can have its own colour.
        backgroundCircularToday.setColor(ld.getColor());

        holder.textView_todaySchedule_TypeCircular.setText(ld.getPeriods());
        holder.textView_todaySchedule_ClassSection.setText(ld.getClassName());
        holder.textView_todaySchedule_Subject.setText(ld.getSubject());
        holder.textView_todaySchedule_Time.setText(ld.getTimeslots());


        // Both layouts have their visibility set on every bind, so a holder reused from an
        // assigned row cannot keep that layout showing for a free one, or the other way round.
        if (ld.isPeriodAssigned()){
            holder.linearLayout_Assigned_Periods.setVisibility(View.VISIBLE);
            holder.linearLayout_Free_Periods.setVisibility(View.GONE);
        }else {
            holder.linearLayout_Assigned_Periods.setVisibility(View.GONE);
            holder.linearLayout_Free_Periods.setVisibility(View.VISIBLE);
        }







    }

    @Override
    public int getItemCount() {
        return todayScheduleList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textView_todaySchedule_TypeCircular;
        public TextView textView_todaySchedule_ClassSection;
        public TextView textView_todaySchedule_Subject;
        public TextView textView_todaySchedule_Time;
        LinearLayout linearLayout_Assigned_Periods,linearLayout_Free_Periods;


        public MyViewHolder(View view) {
            super(view);
            textView_todaySchedule_TypeCircular = (TextView) view.findViewById(R.id.textView_todaySchedule_TypeCircular);
            textView_todaySchedule_ClassSection = (TextView) view.findViewById(R.id.textView_todaySchedule_ClassSection);
            textView_todaySchedule_Subject = (TextView) view.findViewById(R.id.textView_Schedule_Subject);
            textView_todaySchedule_Time = (TextView) view.findViewById(R.id.textView_todaySchedule_Time);

            linearLayout_Assigned_Periods = (LinearLayout)view.findViewById(R.id.linearLayout_Assigned_Periods);
            linearLayout_Free_Periods =(LinearLayout)view.findViewById(R.id.linearLayout_Free_Periods);

        }

    }


}
