package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.model.RCommentModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Comments on a restaurant: the writer, the date, the text and the 1..3 rating as a word with its
 * coloured mark.
 */
public class RCommentAdapter extends RecyclerView.Adapter<RCommentAdapter.MyViewHolder> {

    private static final String[] RATES = {"بد", "متوسط", "عالی"};
    private static final int[] RATE_ICONS = {R.mipmap.ic_rate1, R.mipmap.ic_rate2, R.mipmap.ic_rate3};

    private Context mContext;
    private List<RCommentModel> rCommentModels;

    public RCommentAdapter(Context mContext, List<RCommentModel> rCommentModels) {
        this.mContext = mContext;
        this.rCommentModels = rCommentModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RCommentModel model = rCommentModels.get(position);
        holder.txtName.setText(model.getName());
        holder.txtDate.setText(model.getDate());
        holder.txtComment.setText(model.getComment());
        int rate = model.getEmojy();
        if (rate >= 1 && rate <= 3) {
            holder.txtRate.setText(RATES[rate - 1]);
            holder.txtRate.setCompoundDrawablesWithIntrinsicBounds(RATE_ICONS[rate - 1], 0, 0, 0);
        } else {
            holder.txtRate.setText("");
            holder.txtRate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        String picture = model.getPicture();
        // Picasso throws on an empty path; null shows the placeholder.
        Picasso.with(mContext).load(picture.isEmpty() ? null : picture)
                .error(R.mipmap.nopic)
                .placeholder(R.mipmap.nopic)
                .into(holder.imgIcon);
    }

    @Override
    public int getItemCount() {
        return rCommentModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtName, txtDate, txtComment, txtRate;

        MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            txtName = view.findViewById(R.id.txtName);
            txtDate = view.findViewById(R.id.txtDate);
            txtComment = view.findViewById(R.id.txtComment);
            txtRate = view.findViewById(R.id.txtRate);
        }
    }
}
