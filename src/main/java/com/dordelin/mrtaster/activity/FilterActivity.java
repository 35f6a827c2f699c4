/*
 * Edits the restaurant filter held in static fields of Filter, and loads the lists of restaurant
 * groups and food types to choose from. initItems binds the views, sets each switch from whether
 * its Filter field is empty, and highlights the saved price level. Tapping a level button writes
 * Filter.priceLevel at once, while the switch states reach Filter only when the filter button is
 * pressed. That button writes "1" or "" into each field, raises Filter.refreshFilter and closes
 * the screen. getFilters posts to the server and fills the two RecyclerView lists from its
 * Response object, offering a retry on a network failure.
 */
package com.dordelin.mrtaster.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.adapter.FilterFoodAdapter;
import com.dordelin.mrtaster.adapter.FilterGroupAdapter;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.FilterModel;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    /**
     * Each switch mirrors one Filter field, both when read and when written. swConfirm pairs with
     * ismraccepted, swDiscount with discount, swOffer with top, swTop with special and swLike with
     * like.
     */
    Switch swConfirm,swDiscount,swTop,swOffer,swLike;
    Button btnFilter;
    Button btnLevel1,btnLevel2,btnLevel3;

    RecyclerView rvFood,rvGroup;

    ProgressBar progressBar;

    /**
     * The adapters are built over foodModels and groupModels, so getFilters adds to these same
     * lists and then notifies the adapters.
     */
    FilterFoodAdapter fAdapter;
    FilterGroupAdapter gAdapter;

    /**
     * Filled only by getFilters, from the Id and Title of each server item.
     */
    ArrayList<FilterModel> foodModels;
    ArrayList<FilterModel> groupModels;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        initItems();
        // getFilters runs whether or not the device is online. When offline, its error listener
        // shows its own retry Snackbar next to this one.
        checkConnection();

        getFilters();
        
    }
    
    private void initItems(){
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle("فیلتر رستوران ها");
            G.toolbarFont(toolbar);
        }

        btnLevel1=findViewById(R.id.btnLevel1);
        btnLevel2=findViewById(R.id.btnLevel2);
        btnLevel3=findViewById(R.id.btnLevel3);
        
        coordinatorLayout=findViewById(R.id.coordinatorLayout);

        progressBar=findViewById(R.id.progressBar);
        
        swConfirm=findViewById(R.id.swConfirm);
        swDiscount=findViewById(R.id.swDiscount);
        swOffer=findViewById(R.id.swOffer);
        swTop=findViewById(R.id.swTop);
        swLike=findViewById(R.id.swLike);


        btnFilter=findViewById(R.id.btnFilter);

        rvGroup=findViewById(R.id.rvGroup);
        groupModels=new ArrayList<>();
        gAdapter=new FilterGroupAdapter(FilterActivity.this,groupModels);
        RecyclerView.LayoutManager groupLayoutManager;
        // A grid with one column, so the groups are laid out as a single vertical list.
        groupLayoutManager = new GridLayoutManager(G.context,1);
        rvGroup.setLayoutManager(groupLayoutManager);
        rvGroup.setItemAnimator(new DefaultItemAnimator());
        rvGroup.setAdapter(gAdapter);
        rvGroup.setNestedScrollingEnabled(true);

        rvFood=findViewById(R.id.rvFood);
        foodModels=new ArrayList<>();
        fAdapter=new FilterFoodAdapter(FilterActivity.this,foodModels);
        RecyclerView.LayoutManager foodLayoutManager;
        foodLayoutManager = new GridLayoutManager(G.context,1);
        rvFood.setLayoutManager(foodLayoutManager);
        rvFood.setItemAnimator(new DefaultItemAnimator());
        rvFood.setAdapter(fAdapter);
        rvFood.setNestedScrollingEnabled(true);

        // A field counts as set when it is non-empty, so any non-empty value checks the switch,
        // though only "1" is ever written here.
        if(Filter.ismraccepted.isEmpty()){
            swConfirm.setChecked(false);
        }else{
            swConfirm.setChecked(true);
        }

        if(Filter.discount.isEmpty()){
            swDiscount.setChecked(false);
        }else{
            swDiscount.setChecked(true);
        }


        if(Filter.top.isEmpty()){
            swOffer.setChecked(false);
        }else{
            swOffer.setChecked(true);
        }

        if(Filter.special.isEmpty()){
            swTop.setChecked(false);
        }else{
            swTop.setChecked(true);
        }

        if(Filter.like.isEmpty()){
            swLike.setChecked(false);
        }else{
            swLike.setChecked(true);
        }

        // The price level chosen earlier is shown as chosen again.
        Button level = Filter.priceLevel == 1 ? btnLevel1 : Filter.priceLevel == 2 ? btnLevel2 : Filter.priceLevel == 3 ? btnLevel3 : null;
        // Any priceLevel other than 1, 2 or 3, such as -1, leaves all three buttons unhighlighted.
        if (level != null) {
            level.setBackgroundColor(getResources().getColor(R.color.orange));
            level.setTextColor(getResources().getColor(R.color.white));
        }


        // Switch states are copied into Filter only here. Leaving by back or the up arrow keeps
        // Filter's earlier switch values, but a price level tapped meanwhile stays changed.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swConfirm.isChecked()){
                    Filter.ismraccepted="1";
                }else{
                    Filter.ismraccepted="";
                }

                if(swDiscount.isChecked()){
                    Filter.discount="1";
                }else{
                    Filter.discount="";
                }

                if(swOffer.isChecked()){
                    Filter.top="1";
                }else{
                    Filter.top="";
                }

                if(swTop.isChecked()){
                    Filter.special="1";
                }else{
                    Filter.special="";
                }

                if(swLike.isChecked()){
                    Filter.like="1";
                }else{
                    Filter.like="";
                }

                // Flag for the screen that reads Filter, telling it the settings were confirmed
                // and it should apply them.
                Filter.refreshFilter=true;
                
                finish();
            }
        });


        // Tapping the highlighted level clears it to -1, meaning no level. Tapping another level
        // selects it and resets the other two buttons, so at most one is highlighted. Example:
        // with level 2 chosen, tapping level 1 sets priceLevel to 1, colours button 1 orange and
        // blanks buttons 2 and 3.
        btnLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Filter.priceLevel==1){
                    btnLevel1.setBackgroundResource(0);
                    btnLevel1.setTextColor(getResources().getColor(R.color.black));
                    Filter.priceLevel=-1;
                }else{
                    Filter.priceLevel=1;
                    btnLevel1.setBackgroundColor(getResources().getColor(R.color.orange));
                    btnLevel1.setTextColor(getResources().getColor(R.color.white));
                    btnLevel2.setBackgroundResource(0);
                    btnLevel2.setTextColor(getResources().getColor(R.color.black));
                    btnLevel3.setBackgroundResource(0);
                    btnLevel3.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        // Same toggle as level 1, for the value 2.
        btnLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Filter.priceLevel==2){
                    btnLevel2.setBackgroundResource(0);
                    btnLevel2.setTextColor(getResources().getColor(R.color.black));
                    Filter.priceLevel=-1;
                }else{
                    Filter.priceLevel=2;
                    btnLevel2.setBackgroundColor(getResources().getColor(R.color.orange));
                    btnLevel2.setTextColor(getResources().getColor(R.color.white));
                    btnLevel1.setBackgroundResource(0);
                    btnLevel1.setTextColor(getResources().getColor(R.color.black));
                    btnLevel3.setBackgroundResource(0);
                    btnLevel3.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        // Same toggle as level 1, for the value 3.
        btnLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Filter.priceLevel==3){
                    btnLevel3.setBackgroundResource(0);
                    btnLevel3.setTextColor(getResources().getColor(R.color.black));
                    Filter.priceLevel=-1;
                }else{
                    Filter.priceLevel=3;
                    btnLevel3.setBackgroundColor(getResources().getColor(R.color.orange));
                    btnLevel3.setTextColor(getResources().getColor(R.color.white));
                    btnLevel2.setBackgroundResource(0);
                    btnLevel2.setTextColor(getResources().getColor(R.color.black));
                    btnLevel1.setBackgroundResource(0);
                    btnLevel1.setTextColor(getResources().getColor(R.color.black));

                }
            }
        });
    }

    /**
     * Expects a JSON body with Result and, on Ok, a Response object holding the ResturantType and
     * FoodType arrays.
     */
    private void getFilters(){
        progressBar.setVisibility(View.VISIBLE);
        
        String url="https://api-host.example/api/Filters";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.i("Data:", s);

                try {
                    // Progress is hidden before parsing, so the spinner goes away even when
                    // parsing fails.
                    progressBar.setVisibility(View.GONE);

                    JSONObject obj = new JSONObject(s);

                    // When Result is not Ok, nothing is shown to the user and both lists stay as
                    // they were.
                    if (obj.getString("Result").equals("Ok")) {
                        JSONObject response=obj.getJSONObject("Response");
                        // Each item needs an integer Id and a string Title. A missing key throws,
                        // which stops parsing at that point and is only logged. Items added before
                        // it remain in the lists.
                        JSONArray groups=response.getJSONArray("ResturantType");
                        for(int i=0;i<groups.length();i++){
                            JSONObject jGroup=groups.getJSONObject(i);
                            FilterModel model=new FilterModel(jGroup.getInt("Id"),jGroup.getString("Title"));
                            groupModels.add(model);
                        }
                        
                        // The groups are shown before the food types are parsed, so a failure in
                        // the food array still leaves the group list visible.
                        gAdapter.notifyDataSetChanged();
                        
                        JSONArray foods=response.getJSONArray("FoodType");
                        for(int j=0;j<foods.length();j++){
                            JSONObject jFood=foods.getJSONObject(j);
                            FilterModel model=new FilterModel(jFood.getInt("Id"),jFood.getString("Title"));
                            foodModels.add(model);
                        }

                        fAdapter.notifyDataSetChanged();
                        
                    }


                } catch (Exception e) {
                    Log.i("ERROR", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("Error:", "" + volleyError.getMessage());
                progressBar.setVisibility(View.GONE);
                // The retry calls getFilters again, which adds to the same lists.
                Snackbar.make(coordinatorLayout, "خطا در ارتباط با سرور!", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getFilters();
                            }
                        })
                        .show();
            }
        });
        // Queued under the tag string given as the second argument.
        G.getInstance().addToRequestQueue(request,"Get City");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // Only reports the state. If retry is tapped while still offline, a new Snackbar appears;
        // once online, nothing is reloaded here.
        if (!ConnectivityReceiver.isConnected()) {
            Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button, so the switch states are not
            // saved.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
