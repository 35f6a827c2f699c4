package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.model.WorkTimeModel;

import java.util.List;

/**
 * A restaurant's opening hours, one row per week day.
 */
public class WorkTimeAdapter extends RecyclerView.Adapter<WorkTimeAdapter.MyViewHolder> {

    private Context mContext;
    private List<WorkTimeModel> workTimeModels;

    public WorkTimeAdapter(Context mContext, List<WorkTimeModel> workTimeModels) {
        this.mContext = mContext;
        this.workTimeModels = workTimeModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_time, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WorkTimeModel model = workTimeModels.get(position);
        holder.txtDay.setText(model.getWeekDay());
        holder.txtTime.setText(model.getWorkTime());
    }

    @Override
    public int getItemCount() {
        return workTimeModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDay, txtTime;

        MyViewHolder(View view) {
            super(view);
            txtDay = view.findViewById(R.id.txtDay);
            txtTime = view.findViewById(R.id.txtTime);
        }
    }
}
