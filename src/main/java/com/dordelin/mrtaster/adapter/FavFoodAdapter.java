/*
 * Lists favourite foods with title, formatted price, HTML summary and a remote icon, plus a heart
 * button. The heart flips the model's like state and icon at once, then calls like with a Runnable
 * that flips them back. like posts the food id and runs that Runnable on failure. Tapping a row
 * opens RestDetailFragment for the food's restaurant in the host activity's fragmentMain
 * container, so the context passed in must be an AppCompatActivity.
 */
package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.fragment.RestDetailFragment;
import com.dordelin.mrtaster.model.FavFoodModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavFoodAdapter extends RecyclerView.Adapter<FavFoodAdapter.MyViewHolder> {

    private Context context;
    private List<FavFoodModel> foodModels;

    public FavFoodAdapter(Context context, List<FavFoodModel> foodModels) {
        this.context = context;
        this.foodModels = foodModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final FavFoodModel foodModel = foodModels.get(position);
        holder.txtTitle.setText(foodModel.getTitle());
        // The rate text is cleared on every bind, so a recycled row never shows another food's
        // rating.
        holder.txtRate.setText("");
        holder.txtPrice.setText(G.priceFormat(foodModel.getPrice(), foodModel.getUnit()));
        holder.vRoot.setTag(foodModel.getId());
        // Html.fromHtml renders the description's markup as styled text instead of showing raw
        // tags.
        holder.txtSummary.setText(Html.fromHtml(foodModel.getDesc()));
        // Picasso loads the icon asynchronously and shows nopic both while loading and when the
        // load fails.
        Picasso.with(G.context).load(foodModel.getIcon())
                .error(R.mipmap.nopic)
                .placeholder(R.mipmap.nopic)
                .into(holder.imgIcon);

        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and isLike change right away, before the server answers; a failed
                // request turns both back.
                if (!foodModel.isLike()) {
                    holder.btnFav.setImageResource(R.mipmap.ic_liked);
                } else {
                    holder.btnFav.setImageResource(R.mipmap.ic_like);
                }
                foodModel.setLike(!foodModel.isLike());
                like(foodModel.getId(), new Runnable() {
                    @Override
                    public void run() {
                        // Undo flips isLike back first, then picks the icon from the restored
                        // value. For example, when an unliked food is tapped, the icon becomes
                        // ic_liked and isLike becomes true; a failed request then resets isLike to
                        // false and the icon to ic_like.
                        foodModel.setLike(!foodModel.isLike());
                        holder.btnFav.setImageResource(foodModel.isLike() ? R.mipmap.ic_liked : R.mipmap.ic_like);
                    }
                });
            }
        });
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the adapter's context to AppCompatActivity; any other kind of context
                // throws ClassCastException here.
                FragmentTransaction restFragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                RestDetailFragment restDetailFragment = new RestDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Title", foodModel.getrTitle());
                bundle.putInt("Id", foodModel.getrId());
                // Title and Id come from the food's getrTitle and getrId, not from the food's own
                // title and id, and Icon is passed as an empty string.
                bundle.putString("Icon", "");
                restDetailFragment.setArguments(bundle);
                // Using add rather than replace leaves the current fragment underneath, and
                // addToBackStack lets Back pop the detail fragment off again.
                restFragmentTransaction.addToBackStack(null);
                restFragmentTransaction.add(R.id.fragmentMain, restDetailFragment);
                restFragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return foodModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View vRoot;
        TextView txtTitle, txtSummary, txtPrice, txtRate;
        ImageButton btnFav;
        ImageView imgIcon;

        MyViewHolder(View view) {
            super(view);
            vRoot = view.findViewById(R.id.vRoot);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtSummary = view.findViewById(R.id.txtSummary);
            txtPrice = view.findViewById(R.id.txtPrice);
            btnFav = view.findViewById(R.id.btnFav);
            txtRate = view.findViewById(R.id.txtRate);
            imgIcon = view.findViewById(R.id.imgIcon);
        }
    }


    /**
     * Posts the food id to the favourite endpoint. A Result other than "Ok" (reported with the
     * server's ErrorMsg) or a network error runs undo. Replies that fail to parse are only printed.
     */
    static void like(final int id, final Runnable undo) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/api/Favorite/Food/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("Result");
                            // On "Ok" nothing runs, so the state set at tap time becomes final.
                            if (!result.equals("Ok")) {
                                // Undo runs before the toast, so the heart is already restored
                                // when the message appears.
                                undo.run();
                                G.vToast(jsonObject.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the tapped state in place, since undo does
                            // not run on this path.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        undo.run();
                        G.vToast("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The food id is sent as decimal text in the form field Id.
                params.put("Id", String.valueOf(id));
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };
        // As with the address delete, there is one attempt with a 20-second timeout; a timeout
        // goes to onErrorResponse and therefore undoes the tap.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");
    }
}
