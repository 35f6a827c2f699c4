/*
 * The same checkbox-style multi-select as for foods, but over group filters backed by the static
 * list Filter.group. Binding checks whether the row's id is in the list, and a tap toggles it and
 * rebinds the list. Because the list is static, choices made here remain when the adapter is
 * rebuilt.
 */
package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.model.FilterModel;

import java.util.List;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.MyViewHolder> {

    private Context mContext;
    private List<FilterModel> filterModels;

    public FilterGroupAdapter(Context mContext, List<FilterModel> filterModels) {
        this.mContext = mContext;
        this.filterModels = filterModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final FilterModel filterModel = filterModels.get(position);
        holder.txtTitle.setText(filterModel.getTitle());
        holder.vRoot.setTag(filterModel.getId());
        // The icon is chosen afresh on every bind, so a recycled row cannot keep a stale check.
        if (Filter.group.contains(filterModel.getId())) {
            holder.imgCheck.setBackgroundResource(R.mipmap.ic_checked_box);
        } else {
            holder.imgCheck.setBackgroundResource(R.mipmap.ic_check_box);
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Filter.group.contains(filterModel.getId())){
                    // Removes by the index that indexOf finds. For example, with group [2, 5, 9]
                    // and id 5, the index is 1, leaving [2, 9]. The contains check above ensures
                    // the index is never -1 here.
                    Filter.group.remove(Filter.group.indexOf(filterModel.getId()));
                }else {
                    Filter.group.add(filterModel.getId());
                }
                // notifyDataSetChanged redraws every row, including the tapped one, whose box then
                // shows the new membership.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout vRoot;
        ImageView imgCheck;
        TextView txtTitle;

        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            imgCheck = view.findViewById(R.id.imgCheck);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }
}
