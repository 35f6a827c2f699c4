package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.fragment.RestDetailFragment;
import com.dordelin.mrtaster.model.MenuTypeModel;

import java.util.List;

/**
 * The menu categories of a restaurant in a horizontal list. The category whose id is
 * RestDetailFragment.selectedType is shown as chosen; a tap shows that category's foods.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.MyViewHolder> {

    private Context mContext;
    private List<MenuTypeModel> menuTypeModels;

    public TypeAdapter(Context mContext, List<MenuTypeModel> menuTypeModels) {
        this.mContext = mContext;
        this.menuTypeModels = menuTypeModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MenuTypeModel model = menuTypeModels.get(position);
        holder.txtTitle.setText(model.getTitle());
        boolean chosen = model.getId() == RestDetailFragment.selectedType;
        holder.txtTitle.setBackgroundColor(mContext.getResources().getColor(chosen ? R.color.orange : R.color.tab));
        holder.txtTitle.setTextColor(mContext.getResources().getColor(chosen ? R.color.white : R.color.black));
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initFoods also refreshes this adapter, so the chosen mark follows.
                RestDetailFragment.initFoods(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuTypeModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }
}
