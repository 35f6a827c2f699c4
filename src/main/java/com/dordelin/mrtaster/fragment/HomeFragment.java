/*
 * Builds the home screen: a horizontal strip of offer cities, the restaurants of the selected
 * city, a list of posts, pickers for city, region and restaurant type, a search box and shortcut
 * tiles. onViewCreated binds the views and then sends four Volley POST requests. Their responses
 * either fill the lists or store raw JSON in the static Filter holder, which the picker dialogs
 * parse again each time they open or their search text changes. Every search or shortcut writes
 * its criteria into Filter and then selects item 3 of MainActivity's bottom navigation. The static
 * lists, adapters and selectedCity let initResutaurant and topInCity run without a fragment
 * instance, but only after initItems has created them.
 */
package com.dordelin.mrtaster.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.adapter.CityRegAdapter;
import com.dordelin.mrtaster.adapter.HomeRestAdapter;
import com.dordelin.mrtaster.adapter.OfferCityAdapter;
import com.dordelin.mrtaster.adapter.ReviewAdapter;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.CityRegModel;
import com.dordelin.mrtaster.model.OfferCityModel;
import com.dordelin.mrtaster.model.RestaurantModel;
import com.dordelin.mrtaster.model.ReviewModel;
import com.dordelin.mrtaster.service.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    RecyclerView rvCity, rvRestaurant, rvReview;

    /**
     * Offer cities from the home request. Each entry keeps its restaurants as a raw JSON string
     * that initResutaurant parses. initItems reassigns this static list for every new view, so
     * static callers always see the list of the latest view.
     */
    public static ArrayList<OfferCityModel> offerCityModels;
    public static OfferCityAdapter oAdapter;

    /**
     * Restaurants of the offer city shown now. initResutaurant rebuilds this list and ends it with
     * a blank entry whose Id is 0.
     */
    public static ArrayList<RestaurantModel> restaurantModels;
    public static HomeRestAdapter hAdapter;
    ArrayList<ReviewModel> reviewModels;
    ReviewAdapter rAdapter;

    /**
     * Id of the offer city that initResutaurant showed last; topInCity copies it into
     * Filter.selectedCityId.
     */
    public static int selectedCity;

    Button btnCity, btnRegion, btnType, btnSearch, btnReviews;

    EditText edtSearch;
    ImageView imgSearch;

    /**
     * Backing lists for the picker dialog. makeDialog gives whichever type it opens a new list,
     * and that list is the one crAdapter shows.
     */
    ArrayList<CityRegModel> cityModels, regionModels, typeModels;
    /**
     * One adapter is shared by all three pickers and replaced each time makeDialog opens. The init
     * methods therefore notify whichever list the open dialog is bound to.
     */
    CityRegAdapter crAdapter;
    /**
     * Starts true and is set true again whenever a region request is sent; only a successful
     * region response sets it false. The region button checks it before opening its dialog.
     */
    boolean isLoading=true;

    View viewLoading, viewNear, viewRecommend, viewDiscount, viewTop;
    /**
     * Shared between the viewNear click and checkLocation; the delayed check dismisses the dialog
     * the click showed.
     */
    ProgressDialog progressDialog;
    GPSTracker gps;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        initItems(v);
        loadHome();
        getCity();
        getFilters();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Binds every view, builds the three lists with their adapters and attaches all click
     * handlers; it starts no network request.
     */
    private void initItems(View v){
        /////Initial items
        viewLoading =v.findViewById(R.id.viewLoading);

        viewNear = v.findViewById(R.id.viewNear);
        viewRecommend =v.findViewById(R.id.viewRecommend);
        viewDiscount =v.findViewById(R.id.viewDiscount);
        viewTop=v.findViewById(R.id.viewTop);


        edtSearch = v.findViewById(R.id.edtSearch);
        imgSearch = v.findViewById(R.id.imgSearch);

        btnCity = v.findViewById(R.id.btnCity);
        btnRegion = v.findViewById(R.id.btnRegion);
        btnType = v.findViewById(R.id.btnType);
        btnSearch = v.findViewById(R.id.btnSearch);


        /////Home City List
        rvCity = v.findViewById(R.id.rvCity);
        // A new list and adapter for each view, kept in static fields so initResutaurant can reach
        // them.
        offerCityModels= new ArrayList<>();
        oAdapter = new OfferCityAdapter(getActivity(), offerCityModels);

        LinearLayoutManager cityLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL,false);
        rvCity.setLayoutManager(cityLayoutManager);
        rvCity.setItemAnimator(new DefaultItemAnimator());
        rvCity.setAdapter(oAdapter);
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // parent, and the parent's scroll container moves it as a whole.
        rvCity.setNestedScrollingEnabled(false);

        /////Home Restaurant List
        rvRestaurant = v.findViewById(R.id.rvRestaurant);
        restaurantModels = new ArrayList<>();
        hAdapter = new HomeRestAdapter(getActivity(), restaurantModels);

        LinearLayoutManager restaurantLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL,false);
        rvRestaurant.setLayoutManager(restaurantLayoutManager);
        rvRestaurant.setItemAnimator(new DefaultItemAnimator());
        rvRestaurant.setAdapter(hAdapter);
        rvRestaurant.setNestedScrollingEnabled(false);


        rvReview = v.findViewById(R.id.rvReview);
        reviewModels = new ArrayList<>();
        rAdapter = new ReviewAdapter(getActivity(), reviewModels);

        // single-column grid layout manager
        GridLayoutManager reviewLayoutManager = new GridLayoutManager(G.context, 1);
        rvReview.setLayoutManager(reviewLayoutManager);
        rvReview.setItemAnimator(new DefaultItemAnimator());
        rvReview.setAdapter(rAdapter);
        rvReview.setNestedScrollingEnabled(false);


        btnReviews=v.findViewById(R.id.btnReviews);
        btnReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds ReviewFragment on top of the main container instead of replacing it, and
                // puts it on the back stack so Back removes it and shows this screen again.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentMain, new ReviewFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        btnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeDialog(Filter.cityType);
            }
        });

        btnRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Regions belong to one city. With no city chosen, the button only shows a toast.
                // While the region request is pending or has failed, it shows a toast and requests
                // the regions again. It opens the dialog only once the region list has loaded.
                if (Filter.selectedCityId == -1){
                    G.vToast("ابتدا شهر خود را انتخاب کنید");
                }
                else if (isLoading){
                    // The chosen city's regions have not come yet, or their request failed.
                    G.vToast("مناطق در حال دریافت است، لطفا کمی صبر کنید");
                    // Calling getRegion sets isLoading to true again, so a later tap opens the
                    // dialog only after this new response arrives.
                    getRegion(Filter.selectedCityId);
                }
                else{
                    makeDialog(Filter.regionType);
                }
            }
        });

        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeDialog(Filter.restType);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a text search. Every flag string is cleared, and food is emptied. City
                // and region chosen in the pickers are kept, unlike the shortcut tiles, which
                // reset them.
                Filter.isNear =false;
                Filter.search = edtSearch.getText().toString();
                Filter.ismraccepted = "";
                Filter.popular = "";
                Filter.like = "";
                Filter.top = "";
                Filter.discount = "";
                Filter.special = "";
                Filter.club = "";
                Filter.recommended = "";
                Filter.group = new ArrayList<>();
                // The type joins group only when one is picked. For example, selectedTypeId 4
                // gives group [4], while -1 leaves group empty.
                if (Filter.selectedTypeId!=-1) Filter.group.add(Filter.selectedTypeId);
                Filter.food = new ArrayList<>();
                activeRestaurantTab();

            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same criteria as btnSearch, so the search icon and the button start the same
                // search.
                Filter.isNear =false;
                Filter.search = edtSearch.getText().toString();
                Filter.ismraccepted = "";
                Filter.popular = "";
                Filter.like = "";
                Filter.top = "";
                Filter.discount = "";
                Filter.special = "";
                Filter.club = "";
                Filter.recommended = "";
                Filter.group = new ArrayList<>();
                if (Filter.selectedTypeId!=-1) Filter.group.add(Filter.selectedTypeId);
                Filter.food = new ArrayList<>();
                activeRestaurantTab();
            }
        });

        viewRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shortcut tiles drop any picked city and region so the search covers every place.
                // This tile sets only top to "1".
                Filter.selectedCityId = -1;
                Filter.selectedRegionId = -1;

                Filter.isNear =false;
                Filter.ismraccepted = "";
                Filter.popular = "";
                Filter.like = "";
                Filter.top = "1";
                Filter.discount = "";
                Filter.special = "";
                Filter.club = "";
                Filter.recommended = "";
                Filter.group = new ArrayList<>();
                Filter.food = new ArrayList<>();
                Filter.search="";
                activeRestaurantTab();
            }
        });

        viewDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the other tiles; only discount is set to "1".
                Filter.selectedCityId = -1;
                Filter.selectedRegionId = -1;

                Filter.isNear =false;
                Filter.ismraccepted = "";
                Filter.popular = "";
                Filter.like = "";
                Filter.top = "";
                Filter.discount = "1";
                Filter.special = "";
                Filter.club = "";
                Filter.recommended = "";
                Filter.group = new ArrayList<>();
                Filter.food = new ArrayList<>();
                Filter.search="";
                activeRestaurantTab();
            }
        });

        viewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the other tiles; only special is set to "1", and top stays empty.
                Filter.selectedCityId = -1;
                Filter.selectedRegionId = -1;

                Filter.isNear =false;
                Filter.ismraccepted = "";
                Filter.popular = "";
                Filter.like = "";
                Filter.top = "";
                Filter.discount = "";
                Filter.special = "1";
                Filter.club = "";
                Filter.recommended = "";
                Filter.group = new ArrayList<>();
                Filter.food = new ArrayList<>();
                Filter.search="";
                activeRestaurantTab();
            }
        });

        viewNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks MainActivity for the location permission, then shows a progress dialog that
                // stays up until a location is read.
                MainActivity.requestPermission();
                progressDialog=new ProgressDialog(getActivity());
                progressDialog.setTitle("");
                progressDialog.setMessage("جستجوی موقعیت شما");
                progressDialog.show();

                gps=new GPSTracker(getActivity());
                // If a location can be read at once, the dialog is closed and a near search starts
                // with the user's coordinates. The city and region filters are left as they are.
                if (gps.canGetLocation()){
                    progressDialog.dismiss();
                    Filter.userLat = gps.getLatitude();
                    Filter.userLng = gps.getLongitude();

                    Filter.isNear =true;
                    Filter.ismraccepted = "";
                    Filter.popular = "";
                    Filter.like = "";
                    Filter.top = "";
                    Filter.discount = "";
                    Filter.special = "";
                    Filter.club = "";
                    Filter.recommended = "";
                    Filter.group = new ArrayList<>();
                    Filter.food = new ArrayList<>();
                    Filter.search="";
                    activeRestaurantTab();
                }
                else{
                    // Zero for both coordinates means no location yet. checkLocation keeps polling
                    // while both are 0.0, so they must be reset here before it starts.
                    Filter.userLat = 0.0;
                    Filter.userLng = 0.0;
                    gps.showSettingsAlert();
                    checkLocation();
                }
            }
        });

    }

    /**
     * Shows restaurants of the city last set by initResutaurant. It keeps Filter.selectedRegionId
     * only when that city was already chosen, and clears every flag and the search text.
     */
    public static void topInCity() {
        Filter.isNear = false;

        // Example: the user picked region 7 in city 3. If selectedCity is 3, region 7 is kept; if
        // it is 5, the region is reset to -1 because it belongs to another city.
        if (Filter.selectedCityId != selectedCity) Filter.selectedRegionId = -1;
        Filter.selectedCityId = selectedCity;

        Filter.ismraccepted = "";
        Filter.popular = "";
        Filter.like = "";
        Filter.top = "";
        Filter.discount = "";
        Filter.special = "";
        Filter.club = "";
        Filter.recommended = "";
        Filter.group = new ArrayList<>();
        Filter.food = new ArrayList<>();
        Filter.search = "";
        activeRestaurantTab();
    }

    // Polls the GPS every second until a location is available
    private void checkLocation() {
        // Each run creates a new GPSTracker and reads the coordinates if it can. Unless both
        // coordinates are still 0.0, it closes the progress dialog and starts a near search;
        // otherwise it schedules itself again one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gps=new GPSTracker(getActivity());
                if (gps.canGetLocation()){
                    Filter.userLat = gps.getLatitude();
                    Filter.userLng = gps.getLongitude();
                }
                // A retry needs both values to be exactly 0.0. A point with only one zero
                // coordinate counts as found.
                if (Filter.userLat==0.0 && Filter.userLng==0.0){
                    checkLocation();
                }
                else{
                    progressDialog.dismiss();

                    Filter.isNear =true;
                    Filter.ismraccepted = "";
                    Filter.popular = "";
                    Filter.like = "";
                    Filter.top = "";
                    Filter.discount = "";
                    Filter.special = "";
                    Filter.club = "";
                    Filter.recommended = "";
                    Filter.group = new ArrayList<>();
                    Filter.food = new ArrayList<>();
                    Filter.search="";
                    activeRestaurantTab();
                }
            }
        }, 1000);
        // Runs when the poll is scheduled, before the delayed check. When called from the viewNear
        // click, the first log line therefore shows the 0.0 values set there.
        G.vLog(Filter.userLat+","+Filter.userLng);
    }


    /**
     * Rebuilds restaurantModels from the offer city at position. It stores that city's id in
     * selectedCity, parses the restaurant JSON array embedded in the city, then adds a blank entry
     * at the end. A position out of range or malformed JSON lands in the catch, which shows the
     * exception text as a toast; the list has already been cleared by then.
     */
    public static void initResutaurant(int position){
        // Cleared before parsing, so the old city's restaurants never mix with the new one's.
        restaurantModels.clear();
        try {
            selectedCity=offerCityModels.get(position).getId();
            JSONArray jsonArray = new JSONArray(offerCityModels.get(position).getRestautants());
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                restaurantModels.add(new RestaurantModel(jsonObject.getInt("Id"),      //Id
                        jsonObject.getString("Title"),  //Title
                        jsonObject.getString("ResturantType"),  //ResturantType
                        jsonObject.getDouble("RateStar"),  //RateStar
                        jsonObject.getString("BigPicture")));      //BigPicture
            }
            // A blank entry with Id 0 follows the real restaurants, so HomeRestAdapter always gets
            // it as the last item after a successful parse.
            restaurantModels.add(new RestaurantModel(0,      //Id
                    "",  //Title
                    "",  //ResturantType
                    0.0,  //RateStar
                    ""));      //BigPicture

            hAdapter.notifyDataSetChanged();
            oAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            G.vToast(e.toString());
        }
    }


    /**
     * Shows the loading view and sends one request that returns both the offer cities and the
     * posts.
     */
    private void loadHome(){
        viewLoading.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://food-guide.example/api/SelectedResturantsWithTopPost",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);

                        // The loader is hidden as soon as any response arrives, before the body is
                        // parsed.
                        viewLoading.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Only a Result of "Ok" fills the lists; any other value leaves them
                            // empty while the loader stays hidden.
                            if(jsonObject.getString("Result").equals("Ok")){
                                JSONObject jsonResponse=jsonObject.getJSONObject("Response");
                                ///////City List
                                JSONArray jsonCities=jsonResponse.getJSONArray("City");
                                for (int i=0; i<jsonCities.length(); i++){
                                    JSONObject jsonObject1=jsonCities.getJSONObject(i);
                                    offerCityModels.add(new OfferCityModel(
                                            jsonObject1.getInt("Id"),      //Id
                                            jsonObject1.getString("Title"),  //Title
                                            jsonObject1.getString("List")));      //Restaurant
                                }
                                // Shows the first city's restaurants by default. If the City array
                                // is empty, initResutaurant(0) fails inside its own try and shows
                                // a toast, and parsing goes on to the posts.
                                initResutaurant(0);
                                oAdapter.notifyDataSetChanged();

                                ///////Posts List
                                JSONArray jsonPosts=jsonResponse.getJSONArray("Posts");
                                for (int i=0; i<jsonPosts.length(); i++){
                                    JSONObject jsonObject1=jsonPosts.getJSONObject(i);
                                    reviewModels.add(new ReviewModel(jsonObject1.getInt("Id"),      //Id
                                            jsonObject1.getString("Title"),  //Title
                                            jsonObject1.getString("HtmlBody"),  //HtmlBody
                                            jsonObject1.getString("PublishDate"),  //PublishDate
                                            jsonObject1.getString("Picture")));      //Picture
                                }
                                rAdapter.notifyDataSetChanged();

                            }


                        }
                        catch (Exception e){
                            Log.i("ERROR", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error:", error.getMessage()+"");
                    }
                }
        );
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strRequest, "Get Stores");
    }

    /**
     * Stores the raw city response in Filter.jsonCity without parsing it. initCity parses it each
     * time the city picker opens or its search text changes.
     */
    private void getCity(){
        cityModels= new ArrayList<>();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://food-guide.example/api/CityWithResturant",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);
                        Filter.jsonCity = response;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error:", error.getMessage()+"");
                    }
                }
        );
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strRequest, "Get City");
    }

    /**
     * Sets isLoading before sending, so the region button waits. Only the success handler stores
     * the raw response in Filter.jsonRegion and clears the flag, so after an error the button
     * keeps taking its retry path.
     */
    private void getRegion(int cityId){
        isLoading=true;
        regionModels= new ArrayList<>();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://food-guide.example/api/Region/"+cityId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);
                        Filter.jsonRegion = response;
                        isLoading=false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error:", error.getMessage()+"");
                    }
                }
        );
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strRequest, "Get Regions");
    }

    /**
     * Keeps only the ResturantType value of an "Ok" response, stored as a string in
     * Filter.jsonType; initTypes later parses that string as a JSON array.
     */
    private void getFilters(){
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://food-guide.example/api/Filters",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.getString("Result").equals("Ok")){
                                JSONObject jsonResponse=jsonObject.getJSONObject("Response");
                                ///////Type List
                                Filter.jsonType = jsonResponse.getString("ResturantType");
                            }


                        }
                        catch (Exception e){
                            Log.i("ERROR", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error:", error.getMessage()+"");
                    }
                }
        );
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strRequest, "Get City");
    }

    /**
     * Opens the shared picker dialog for one of the three Filter types. Filter.type is set first
     * because the Choose button and the search watcher read it later to decide which list to
     * refill and which button to update. The dialog's views are looked up only after show(), when
     * the inflated content has been attached.
     */
    private void makeDialog(int type){
        Filter.type=type;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_select, null));
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        TextView txtTitle=alertDialog.findViewById(R.id.txtTitle);
        Button btnChoose=alertDialog.findViewById(R.id.btnChoose);
        RecyclerView recyclerView = alertDialog.findViewById(R.id.recyclerView);
        EditText edtSearch=alertDialog.findViewById(R.id.edtSearch);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        if (Filter.type==Filter.cityType){
            txtTitle.setText("انتخاب شهر");
            // Each opening gets a new list and adapter bound to the dialog's RecyclerView before
            // initCity fills them.
            cityModels= new ArrayList<>();
            crAdapter=new CityRegAdapter(getActivity(), cityModels);
            recyclerView.setAdapter(crAdapter);
            initCity("");
        }
        else if (Filter.type==Filter.regionType){
            txtTitle.setText("انتخاب محله");
            regionModels= new ArrayList<>();
            crAdapter=new CityRegAdapter(getActivity(), regionModels);
            recyclerView.setAdapter(crAdapter);
            initRegion("");
        }
        else if (Filter.type==Filter.restType){
            txtTitle.setText("نوع رستوران");
            typeModels= new ArrayList<>();
            crAdapter=new CityRegAdapter(getActivity(), typeModels);
            recyclerView.setAdapter(crAdapter);
            initTypes("");
        }

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city branch also resets the region button's text and requests the regions of
                // the chosen city, since a region list belongs to one city. The titles shown on
                // the buttons are read from Filter; this method does not set them.
                if (Filter.type==Filter.cityType) {
                    btnCity.setText(Filter.selectedCity);
                    btnRegion.setText("انتخاب محله");
                    getRegion(Filter.selectedCityId);
                    alertDialog.dismiss();
                }
                else if (Filter.type==Filter.regionType){
                    btnRegion.setText(Filter.selectedRegion);
                    alertDialog.dismiss();
                }
                else if (Filter.type==Filter.restType){
                    btnType.setText(Filter.selectedType);
                    alertDialog.dismiss();
                }
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change of the search text. The final else covers the region
                // type.
                if (Filter.type==Filter.cityType){
                    initCity(s.toString());
                }
                else if (Filter.type==Filter.restType){
                    initTypes(s.toString());
                }
                else{
                    initRegion(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Clears the list and refreshes the adapter first, so a parse failure leaves the dialog empty.
     * It then adds an entry with id -1, followed by each type whose title contains the typed text.
     * Matching is a case-sensitive substring test: "Pi" matches "Pizza" but not "pizza".
     */
    private void initTypes(String text){
        G.vLog(text);
        typeModels.clear();
        crAdapter.notifyDataSetChanged();
        try {
            JSONArray jsonArray = new JSONArray(Filter.jsonType);

            // Id -1 is the same value the search handlers treat as no type when they build
            // Filter.group.
            typeModels.add(new CityRegModel(-1, "تمام رستوران ها"));
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String title=jsonObject.getString("Title");
                if (title.contains(text)){
                    typeModels.add(new CityRegModel(jsonObject.getInt("Id"), title));
                    G.vLog("TRUE");
                }
                else{
                    G.vLog("FALSE");
                }
            }

            crAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            Log.i("ERROR", e.toString());
        }
    }

    /**
     * Unlike Filter.jsonType, the cached city text is the whole response, so Result is checked
     * here before the Response array is read. Filtering works as in initTypes.
     */
    private void initCity(String text){
        G.vLog(text);
        cityModels.clear();
        crAdapter.notifyDataSetChanged();
        try {
            JSONObject jsonObject=new JSONObject(Filter.jsonCity);
            if(jsonObject.getString("Result").equals("Ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Response");

                // Id -1 is also the value the region button reads as no city chosen.
                cityModels.add(new CityRegModel(-1, "تمام شهرها"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String title=jsonObject1.getString("Title");
                    if (title.contains(text)){
                        cityModels.add(new CityRegModel(jsonObject1.getInt("Id"), title));
                        G.vLog("TRUE");
                    }
                    else{
                        G.vLog("FALSE");
                    }

                }
                crAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){
            Log.i("ERROR", e.toString());
        }
    }

    /**
     * Parses the whole cached region response the same way initCity does. The rows are refreshed
     * only when Result is "Ok" and the parse succeeds.
     */
    private void initRegion(String text){
        regionModels.clear();
        try {
            JSONObject jsonObject=new JSONObject(Filter.jsonRegion);
            if(jsonObject.getString("Result").equals("Ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Response");

                regionModels.add(new CityRegModel(-1, "تمام مناطق"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String title=jsonObject1.getString("Title");
                    if (title.contains(text)){
                        regionModels.add(new CityRegModel(jsonObject1.getInt("Id"), title));
                    }
                }
                crAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){
            Log.i("ERROR", e.toString());
        }
    }


    /**
     * Selects item 3 of MainActivity's bottom navigation. Every search path ends here after
     * writing Filter, so Filter must be complete before this call.
     */
    public static void activeRestaurantTab() {
        MainActivity.bottomNavigation.setCurrentItem(3, true);
    }



}
