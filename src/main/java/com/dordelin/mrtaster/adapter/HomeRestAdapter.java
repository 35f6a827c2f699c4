package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.fragment.HomeFragment;
import com.dordelin.mrtaster.fragment.RestDetailFragment;
import com.dordelin.mrtaster.model.RestaurantModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Restaurant cards, used by the home screen (horizontal, fixed-width cards) and the restaurant tab
 * (vertical, full-width cards). A card opens RestDetailFragment; the blank entry with Id 0 is the
 * "more restaurants" card, which opens the restaurant tab for the home screen's city.
 */
public class HomeRestAdapter extends RecyclerView.Adapter<HomeRestAdapter.MyViewHolder> {

    private Context context;
    private List<RestaurantModel> restaurantModels;

    public HomeRestAdapter(Context context, List<RestaurantModel> restaurantModels) {
        this.context = context;
        this.restaurantModels = restaurantModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rest, parent, false);
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() != RecyclerView.HORIZONTAL) {
            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final RestaurantModel model = restaurantModels.get(position);
        if (model.getId() == 0) {
            holder.txtTitle.setText("رستوران های بیشتر");
            holder.txtType.setText("");
            holder.ratingBar.setVisibility(View.GONE);
            holder.imgIcon.setImageResource(R.mipmap.ic_rest);
        } else {
            holder.txtTitle.setText(model.getTitle());
            holder.txtType.setText(model.getType());
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating((float) model.getRateStar());
            if (model.getBigPicture().isEmpty()) {
                holder.imgIcon.setImageResource(R.mipmap.nopic);
            } else {
                Picasso.with(context).load(model.getBigPicture())
                        .error(R.mipmap.nopic)
                        .placeholder(R.mipmap.nopic)
                        .into(holder.imgIcon);
            }
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.getId() == 0) {
                    HomeFragment.topInCity();
                    return;
                }
                FragmentTransaction restFragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                RestDetailFragment restDetailFragment = new RestDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Title", model.getTitle());
                bundle.putInt("Id", model.getId());
                bundle.putString("Icon", model.getBigPicture());
                restDetailFragment.setArguments(bundle);
                restFragmentTransaction.addToBackStack(null);
                restFragmentTransaction.add(R.id.fragmentMain, restDetailFragment);
                restFragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return restaurantModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        ImageView imgIcon;
        TextView txtTitle, txtType;
        RatingBar ratingBar;

        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            imgIcon = view.findViewById(R.id.imgIcon);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtType = view.findViewById(R.id.txtType);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }
}
