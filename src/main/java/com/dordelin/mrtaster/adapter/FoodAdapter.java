package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.FoodModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The foods of the chosen menu category. A discount (percent) shows the reduced price next to the
 * struck-through old one; the heart flips the food's liked state and posts it to the server.
 */
public class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.MyViewHolder> {

    private Context context;
    private List<FoodModel> foodModels;

    public FoodAdapter(Context context, List<FoodModel> foodModels) {
        this.context = context;
        this.foodModels = foodModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FoodModel foodModel = foodModels.get(position);
        holder.txtTitle.setText(foodModel.getTitle());
        holder.txtRate.setText("");
        holder.vRoot.setTag(foodModel.getId());
        holder.txtSummary.setText(Html.fromHtml(foodModel.getDescription()));
        holder.txtPopular.setVisibility(foodModel.isPopular() ? View.VISIBLE : View.GONE);

        int discount = foodModel.getDiscount();
        if (discount > 0) {
            holder.txtPrice.setText(G.priceFormat(foodModel.getPrice() * (100 - discount) / 100, foodModel.getUnit()));
            holder.txtOldPrice.setText(G.priceFormat(foodModel.getPrice(), foodModel.getUnit()));
            holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDiscount.setText(discount + "٪ تخفیف");
            holder.txtOldPrice.setVisibility(View.VISIBLE);
            holder.txtDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.txtPrice.setText(G.priceFormat(foodModel.getPrice(), foodModel.getUnit()));
            holder.txtOldPrice.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        }

        String picture = foodModel.getPicture();
        // Picasso throws on an empty path; null shows the placeholder.
        Picasso.with(G.context).load(picture.isEmpty() ? null : picture)
                .error(R.mipmap.nopic)
                .placeholder(R.mipmap.nopic)
                .into(holder.imgIcon);

        holder.btnFav.setImageResource(foodModel.isLiked() ? R.mipmap.ic_liked : R.mipmap.ic_like);
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes right away, before the server answers; a failed request flips it back.
                Runnable flip = new Runnable() {
                    @Override
                    public void run() {
                        foodModel.setLiked(!foodModel.isLiked());
                        holder.btnFav.setImageResource(foodModel.isLiked() ? R.mipmap.ic_liked : R.mipmap.ic_like);
                    }
                };
                flip.run();
                FavFoodAdapter.like(foodModel.getId(), flip);
            }
        });
    }

    @Override
    public int getItemCount() {
        return foodModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        TextView txtTitle, txtSummary, txtPrice, txtOldPrice, txtDiscount, txtPopular, txtRate;
        ImageButton btnFav;
        ImageView imgIcon;

        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtSummary = view.findViewById(R.id.txtSummary);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtOldPrice = view.findViewById(R.id.txtOldPrice);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtPopular = view.findViewById(R.id.txtPopular);
            txtRate = view.findViewById(R.id.txtRate);
            btnFav = view.findViewById(R.id.btnFav);
            imgIcon = view.findViewById(R.id.imgIcon);
        }
    }
}
