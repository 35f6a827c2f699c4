/*
 * A single-choice list shared by three pickers (city, region and restaurant type), selected by the
 * static Filter.type. A row shows the checked icon when its id equals the id stored in Filter for
 * the current type. Tapping a row writes its id and title into Filter and redraws the whole list,
 * so the old choice loses its check. The selection lives in Filter's static fields, not in the
 * adapter.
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
import com.dordelin.mrtaster.model.CityRegModel;

import java.util.List;

public class CityRegAdapter extends RecyclerView.Adapter<CityRegAdapter.MyViewHolder> {

    private Context mContext;
    private List<CityRegModel> cityRegModels;

    public CityRegAdapter(Context mContext, List<CityRegModel> cityRegModels) {
        this.mContext = mContext;
        this.cityRegModels = cityRegModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The position is only used to fetch the model; the click listener keeps the model itself.
        final CityRegModel cityRegModel = cityRegModels.get(position);
        holder.txtTitle.setText(cityRegModel.getTitle());
        holder.vRoot.setTag(cityRegModel.getId());
        // Both icons are set explicitly on each bind because holders are recycled, and an unset
        // row would keep the previous row's icon. If Filter.type matches none of the three types,
        // no icon is set at all.
        if(Filter.type == Filter.cityType){
            if(cityRegModel.getId() == Filter.selectedCityId){
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_checked);
            }else{
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_check);
            }
        }else if(Filter.type == Filter.regionType){
            if(cityRegModel.getId() == Filter.selectedRegionId){
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_checked);
            }else{
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_check);
            }
        }else if(Filter.type == Filter.restType){
            if(cityRegModel.getId() == Filter.selectedTypeId){
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_checked);
            }else{
                holder.imgCheck.setBackgroundResource(R.mipmap.ic_check);
            }
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Filter.type == Filter.cityType){
                    Filter.selectedCityId = cityRegModel.getId();
                    Filter.selectedCity = cityRegModel.getTitle();
                    // Picking a new city resets the region choice to -1, so a region picked under
                    // the old city is not kept.
                    Filter.selectedRegionId = -1;
                }else if(Filter.type == Filter.regionType){
                    Filter.selectedRegionId = cityRegModel.getId();
                    Filter.selectedRegion = cityRegModel.getTitle();
                }else if(Filter.type == Filter.restType){
                    Filter.selectedTypeId = cityRegModel.getId();
                    Filter.selectedType = cityRegModel.getTitle();
                }
                // A full rebind is needed because the previously checked row, wherever it is, must
                // switch to the unchecked icon.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityRegModels.size();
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
