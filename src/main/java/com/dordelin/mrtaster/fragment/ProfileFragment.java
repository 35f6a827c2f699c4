/*
 * Builds the profile tab in two steps when the view is created. First it binds the User name and
 * mobile, wires two buttons to the address and transaction screens, and attaches an empty
 * favourites list to its RecyclerView. Then it posts one request for the user's favourite foods.
 * The reply is parsed into FavFoodModel items appended to that same list, so initItems must run
 * before loadFavorites, or the list, adapter and progress views would still be null. Only the
 * progress bar and the empty view report the request's state.
 */
package com.dordelin.mrtaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.profile.AddressListActivity;
import com.dordelin.mrtaster.activity.profile.TransactionsActivity;
import com.dordelin.mrtaster.adapter.FavFoodAdapter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.model.FavFoodModel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile tab: the user's name and mobile, links to the address and transaction screens, and the
 * user's favourite foods, loaded once when the view is created.
 */
public class ProfileFragment extends Fragment {

    TextView txtName, txtMobile;
    Button btnAddresses, btnTransactions;
    RecyclerView rvFavFood;
    ProgressBar progressBar;
    View viewEmpty;

    /**
     * Created in initItems and handed to fAdapter; onResponse appends to it before calling
     * notifyDataSetChanged.
     */
    ArrayList<FavFoodModel> favFoodModels;
    FavFoodAdapter fAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        initItems(v);
        loadFavorites();
    }

    private void initItems(View v) {
        txtName = v.findViewById(R.id.txtName);
        txtMobile = v.findViewById(R.id.txtMobile);
        btnAddresses = v.findViewById(R.id.btnAddresses);
        btnTransactions = v.findViewById(R.id.btnTransactions);
        progressBar = v.findViewById(R.id.progressBar);
        viewEmpty = v.findViewById(R.id.viewEmpty);

        // The text comes from the static User fields at view creation and is not refreshed while
        // the view lives.
        txtName.setText(User.name);
        txtMobile.setText(User.mobile);

        btnAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(AddressListActivity.class);
            }
        });
        btnTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(TransactionsActivity.class);
            }
        });

        rvFavFood = v.findViewById(R.id.rvFavFood);
        favFoodModels = new ArrayList<>();
        fAdapter = new FavFoodAdapter(getActivity(), favFoodModels);
        rvFavFood.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFavFood.setItemAnimator(new DefaultItemAnimator());
        rvFavFood.setAdapter(fAdapter);
    }

    /**
     * Builds the Intent from G.context rather than the hosting activity, and adds
     * FLAG_ACTIVITY_NEW_TASK before starting it through the fragment.
     */
    private void openActivity(Class<?> activity) {
        Intent i = new Intent(G.context, activity);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Fills the list from the user's liked foods; every food in it is liked. The empty text shows
     * when the reply has none or fails.
     */
    private void loadFavorites() {
        // The empty view is hidden while loading so it cannot show alongside the spinner.
        progressBar.setVisibility(View.VISIBLE);
        viewEmpty.setVisibility(View.GONE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/Favorite/Foods", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any Result other than "Ok" adds nothing, so the list stays as it was and the
                    // check below decides the empty view.
                    if (jObj.getString("Result").equals("Ok")) {
                        JSONArray jArr = jObj.getJSONArray("Response");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jo = jArr.getJSONObject(i);
                            // Picasso throws on an empty path, so a missing picture becomes null.
                            String picture = jo.optString("Picture");
                            // Id, Price, ResturantId and ResturantTitle use getters that throw
                            // when the key is missing or cannot be converted. The throw jumps to
                            // the catch and ends the loop, while foods added before it stay in the
                            // list. Picture, Description and Unit use optString, which does not
                            // throw.
                            favFoodModels.add(new FavFoodModel(jo.getInt("Id"), jo.getString("Title"),
                                    TextUtils.isEmpty(picture) || picture.equals("null") ? null : picture,
                                    jo.optString("Description"), jo.getInt("Price"), jo.optString("Unit"),
                                    jo.getInt("ResturantId"), jo.getString("ResturantTitle"), true));
                        }
                        fAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.i("ERROR", e.toString());
                }
                // Runs after both success and parse failure, so an empty or unreadable reply ends
                // with the empty view shown. For example, a reply with zero items leaves the list
                // at size 0 and shows it.
                viewEmpty.setVisibility(favFoodModels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from G.createHeader, given Volley's own header map for this
                // request.
                return G.createHeader(super.getHeaders());
            }
        };
        // Waits up to 20000 ms for a reply and makes no retry (0), so a timeout goes straight to
        // the error listener.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Favorite Foods");
    }
}
