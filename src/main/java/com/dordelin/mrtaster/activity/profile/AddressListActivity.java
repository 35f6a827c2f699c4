/*
 * Lists the user's saved addresses in a single column and opens AddressActivity to add a new one.
 * All setup happens in onResume, not onCreate. Each resume builds a fresh empty list and adapter,
 * then checkConnection fetches the addresses from the shop API and appends them. As a result,
 * coming back from the add screen shows the current server list with no repeated rows.
 */
package com.dordelin.mrtaster.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.adapter.AddressAdapter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.AddressModel;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;
    Button btnAddAddress;
    RecyclerView recyclerView;
    /**
     * The list the adapter displays. getAddresses appends to it in place, so it must be the same
     * instance that was handed to rAdapter.
     */
    ArrayList<AddressModel> addressModels;

    AddressAdapter rAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the list and adapter on every resume discards the old rows. Without this,
        // each fetch would append another copy of every address.
        initItems();
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("آدرس های من");
            G.toolbarFont(toolbar);
        }

        btnAddAddress = findViewById(R.id.btnAddAddress);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        // The add button uses the bold typeface held by G.
        btnAddAddress.setTypeface(G.IranBold);


        addressModels = new ArrayList<>();
        rAdapter = new AddressAdapter(this, addressModels);
        // A GridLayoutManager with one column lays the items out as a plain vertical list.
        GridLayoutManager gLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.context, AddressActivity.class);
                // Starts the form in add mode. AddressActivity reads this extra in onCreate, and a
                // missing extra would also mean add.
                i.putExtra("Type", AddressActivity.ADD_ADDRESS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    private void getAddresses() {

        // A network error hides the progress bar and offers to load the list again.
        progressBar.setVisibility(View.VISIBLE);

        // A POST with no body. The user's addresses come back as the Response array of the JSON
        // reply.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/Address/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);

                    String result = jObj.getString("Result");

                    // Any result other than "Ok" shows the server's Message and leaves the list
                    // empty.
                    if (result.equals("Ok")) {
                        JSONArray jArr = jObj.getJSONArray("Response");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jo = jArr.getJSONObject(i);

                            // optDouble reads the coordinates whether the server sends numbers or
                            // strings; an empty, null or non-numeric one gives 0, no map point.
                            addressModels.add(new AddressModel(jo.getInt("Id"), jo.getString("Address"), jo.getString("Phone"), jo.getInt("CityId"), jo.getString("CityName"), jo.optDouble("GoogleMapX", 0), jo.optDouble("GoogleMapY", 0)));
                        }
                        // One full refresh after all rows are added, because the list started
                        // empty for this fetch.
                        rAdapter.notifyDataSetChanged();
                    } else {
                        G.vToast(jObj.getString("Message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response or a missing field logs the stack trace and shows a
                    // toast instead of failing silently.
                    G.vToast("خطا در دریافت اطلاعات!");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Indefinite until the user acts. The retry goes through checkConnection, so
                // connectivity is checked again before refetching.
                Snackbar.make(coordinatorLayout, "خطا در ارتباط با سرور!", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkConnection();
                            }
                        })
                        .show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };
        // 20-second timeout with no retries, so one slow attempt goes straight to the error
        // snackbar.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {

        // Offline, no request is sent, and the indefinite snackbar's retry repeats this check.
        if (ConnectivityReceiver.isConnected()) {
            getAddresses();
        } else {

            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts as Back and returns to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
