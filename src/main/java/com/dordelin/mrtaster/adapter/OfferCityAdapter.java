package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.fragment.HomeFragment;
import com.dordelin.mrtaster.model.OfferCityModel;

import java.util.List;

/**
 * The offer city chips on the home screen. A tap shows that city's restaurants; the city whose id
 * equals HomeFragment.selectedCity is drawn as chosen.
 */
public class OfferCityAdapter extends RecyclerView.Adapter<OfferCityAdapter.MyViewHolder> {

    private Context mContext;
    private List<OfferCityModel> cityModels;

    public OfferCityAdapter(Context mContext, List<OfferCityModel> cityModels) {
        this.mContext = mContext;
        this.cityModels = cityModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_city, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final OfferCityModel cityModel = cityModels.get(position);
        holder.txtTitle.setText(cityModel.getTitle());
        boolean chosen = cityModel.getId() == HomeFragment.selectedCity;
        holder.txtTitle.setBackgroundResource(chosen ? R.color.orange : R.color.tab);
        holder.txtTitle.setTextColor(mContext.getResources().getColor(chosen ? R.color.white : R.color.black));
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.initResutaurant(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }
}
