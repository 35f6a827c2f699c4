/*
 * Shows restaurants matching the shared Filter state in a list. onViewCreated builds the list and
 * adapter, clears Filter.refreshFilter and runs search() once; onResume runs search() again only
 * when that flag has been set since. search() empties the list, sets the header from Filter and
 * posts every Filter field as form parameters, after cancelling any search still in flight under
 * the same tag. A successful reply refills the list, and the empty view shows whenever the reply
 * leaves it empty.
 */
package com.dordelin.mrtaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.FilterActivity;
import com.dordelin.mrtaster.adapter.HomeRestAdapter;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.RestaurantModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The restaurant tab: restaurants matching every Filter criterion (api/SearchResturants). The
 * filter button opens FilterActivity; when it applies its choices (Filter.refreshFilter) the list
 * is asked for again on resume.
 */
public class RestaurantFragment extends Fragment {

    /**
     * Shared by cancelAll and addToRequestQueue in search(); both must use this same value for a
     * newer search to drop an older one.
     */
    private static final String TAG_SEARCH = "Search Restaurants";

    ProgressBar progressBar;
    View viewEmpty;
    TextView txtHeader;
    /**
     * Owned by this fragment and handed to hAdapter; search() clears it and onResponse refills it,
     * each followed by notifyDataSetChanged.
     */
    ArrayList<RestaurantModel> restaurantModels;
    HomeRestAdapter hAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        progressBar = v.findViewById(R.id.progressBar);
        viewEmpty = v.findViewById(R.id.viewEmpty);
        txtHeader = v.findViewById(R.id.txtHeader);

        RecyclerView rvRestaurant = v.findViewById(R.id.rvRestaurant);
        restaurantModels = new ArrayList<>();
        hAdapter = new HomeRestAdapter(getActivity(), restaurantModels);
        rvRestaurant.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvRestaurant.setAdapter(hAdapter);

        v.findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FilterActivity.class));
            }
        });

        // This search already covers the current Filter, so onResume need not ask again.
        Filter.refreshFilter = false;
        search();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before search() so that a later resume with no new filter choices
        // does not search again.
        if (Filter.refreshFilter) {
            Filter.refreshFilter = false;
            search();
        }
    }

    private void search() {
        // Clearing and notifying first removes the previous results from the screen at once, so
        // stale rows do not sit under the spinner while the new request runs.
        restaurantModels.clear();
        hAdapter.notifyDataSetChanged();
        viewEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The search text wins over the near-me label. Filter.search "pizza" with isNear true
        // shows "pizza"; an empty search with isNear true shows the near-me label; otherwise the
        // generic restaurants label shows.
        txtHeader.setText(!Filter.search.isEmpty() ? Filter.search : Filter.isNear ? "نزدیک من" : "رستوران ها");

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://restaurants.example/api/SearchResturants",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A Result other than "Ok" leaves the cleared list empty, so the check
                            // below shows the empty view.
                            if (jsonObject.getString("Result").equals("Ok")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject rest = jsonArray.getJSONObject(i);
                                    // Each of these getters throws on a missing or unconvertible
                                    // field; the catch then ends the loop, and restaurants added
                                    // before it stay in the list.
                                    restaurantModels.add(new RestaurantModel(rest.getInt("Id"),
                                            rest.getString("Title"),
                                            rest.getString("ResturantType"),
                                            rest.getDouble("RateStar"),
                                            rest.getString("BigPicture")));
                                }
                                hAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Log.i("ERROR", e.toString());
                        }
                        viewEmpty.setVisibility(restaurantModels.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only a toast appears; the empty view stays hidden as
                        // search() left it, and the list stays cleared.
                        Log.i("Error:", error.getMessage() + "");
                        progressBar.setVisibility(View.GONE);
                        G.vToast(G.context.getString(R.string.connection_error));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Numbers and the isNear flag are sent as text, so isNear goes as "true" or
                // "false".
                params.put("CityId", String.valueOf(Filter.selectedCityId));
                params.put("RegionId", String.valueOf(Filter.selectedRegionId));
                params.put("PriceLevel", String.valueOf(Filter.priceLevel));
                params.put("Search", Filter.search);
                // Chosen ids are joined with commas, so ids 3 and 7 become "3,7"; with none chosen
                // the value is an empty string.
                params.put("TypeIds", TextUtils.join(",", Filter.group));
                params.put("FoodTypeIds", TextUtils.join(",", Filter.food));
                // These Filter fields are already strings and are passed through unchanged.
                params.put("IsMrAccepted", Filter.ismraccepted);
                params.put("Discount", Filter.discount);
                params.put("Top", Filter.top);
                params.put("Special", Filter.special);
                params.put("Like", Filter.like);
                params.put("Popular", Filter.popular);
                params.put("Club", Filter.club);
                params.put("Recommended", Filter.recommended);
                params.put("IsNear", String.valueOf(Filter.isNear));
                params.put("Lat", String.valueOf(Filter.userLat));
                params.put("Lng", String.valueOf(Filter.userLng));
                // Logs the full parameter map through G.vLog before Volley encodes it as the form
                // body.
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };
        // Drops a reply still on its way for an older search, so it cannot mix into this list.
        G.getInstance().getRequestQueue().cancelAll(TAG_SEARCH);
        G.getInstance().addToRequestQueue(strRequest, TAG_SEARCH);
    }
}
