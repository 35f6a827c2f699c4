package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.model.ReviewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Review post rows: picture, title, publish date and the HTML body as styled text.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {

    private Context context;
    private List<ReviewModel> reviewModels;

    public ReviewAdapter(Context context, List<ReviewModel> reviewModels) {
        this.context = context;
        this.reviewModels = reviewModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReviewModel model = reviewModels.get(position);
        holder.txtTitle.setText(model.getTitle());
        holder.txtDate.setText(model.getPublishDate());
        holder.txtBody.setText(Html.fromHtml(model.getHtmlBody()));
        if (model.getPicture().isEmpty()) {
            holder.imgIcon.setImageResource(R.mipmap.nopic);
        } else {
            Picasso.with(context).load(model.getPicture())
                    .error(R.mipmap.nopic)
                    .placeholder(R.mipmap.nopic)
                    .into(holder.imgIcon);
        }
    }

    @Override
    public int getItemCount() {
        return reviewModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtTitle, txtDate, txtBody;

        MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDate = view.findViewById(R.id.txtDate);
            txtBody = view.findViewById(R.id.txtBody);
        }
    }
}
