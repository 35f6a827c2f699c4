/*
 * Shows one restaurant's detail screen, chosen by the "Id" argument. onViewCreated sets up views
 * and adapters in initItems, then sends a detail request and the first comment-page request
 * through the G request queue. The detail response fills the texts, the report web view and the
 * gallery, work-time and menu-type lists, and sets the coordinates. The map marker is placed by
 * whichever of onMapReady and that response arrives second. Menu types, foods, unit and two views
 * are kept in static fields so that static initFoods can rebuild the food list for a type index.
 * Comments are paged in as the list scrolls to its end, gated by the loading flag, and like()
 * flips the favorite icon after an "Ok" reply.
 */
package com.dordelin.mrtaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.AddCommentActivity;
import com.dordelin.mrtaster.adapter.FoodAdapter;
import com.dordelin.mrtaster.adapter.GalleryAdapter;
import com.dordelin.mrtaster.adapter.RCommentAdapter;
import com.dordelin.mrtaster.adapter.TypeAdapter;
import com.dordelin.mrtaster.adapter.WorkTimeAdapter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.helper.Logger;
import com.dordelin.mrtaster.model.FoodModel;
import com.dordelin.mrtaster.model.GalleryModel;
import com.dordelin.mrtaster.model.MenuTypeModel;
import com.dordelin.mrtaster.model.RCommentModel;
import com.dordelin.mrtaster.model.WorkTimeModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets initItems pass this fragment to getMapAsync, so the map
 * arrives later in onMapReady.
 */
public class RestDetailFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Restaurant id from the "Id" argument; it goes into the detail URL, the comment and like
     * parameters, and the extra passed to AddCommentActivity.
     */
    int id;
    /**
     * Coordinates from the detail response; both still being 0 is how onMapReady tells that the
     * response has not been parsed yet.
     */
    double lat = 0, lng = 0;
    /**
     * Mirrors the like state shown by imgLike; set from the detail response and flipped by each
     * "Ok" reply to like().
     */
    boolean likeStatus;
    TextView txtTitle, txtAddress, txtAddress2, txtTel, txtType, txtDate, txtPriceLevel, txtRegion,
            txtSite, txtInstagram, txtOrderStatus, txtCommentNum;
    ImageView imgIcon, imgLike;
    ProgressBar progressBar;
    RatingBar ratingBar;
    RecyclerView rvFood, rvGallery, rvType, rvWorkTime , rvComments;
    /**
     * Static so that static initFoods can refresh the type strip; onDestroyView sets it to null.
     */
    public static TypeAdapter tAdapter;
    WorkTimeAdapter workTimeAdapter;
    Button btnNavigation, btnAddComment;
    Button btnTab1, btnTab2, btnTab3, btnTab4;
    View viewTab1, viewTab2, viewTab3, viewTab4;
    WebView webView;
    View vwMenu, viewEmpty;

    /**
     * Price unit from the detail response, copied into every FoodModel that initFoods builds, so
     * it must be set before initFoods runs.
     */
    public static String unit = "";
    Toolbar toolbar;
    private GoogleMap mMap;
    SupportMapFragment mapFragment;

    GalleryAdapter gAdapter;
    ArrayList<GalleryModel> galleryModels;
    /**
     * Static food list and adapter filled by initFoods for the selected menu type.
     */
    public static ArrayList<FoodModel> foodModels;
    public static FoodAdapter fAdapter;
    ArrayList<WorkTimeModel> workTimeModels;

    /**
     * Static menu types; each keeps its foods as raw JSON text that initFoods parses on demand.
     */
    public static ArrayList<MenuTypeModel> menuTypeModels;
    /**
     * Id of the menu type last loaded by initFoods.
     */
    public static int selectedType;
    public static TextView txtTypleTitle;
    View viewLoading;

    RCommentAdapter rcAdapter;
    ArrayList<RCommentModel> rCommentModels;

    /**
     * Paging gate: true lets the scroll listener request the next comment page; it is set false
     * while a request is in flight and after a non-"Ok" reply or a parse failure.
     */
    private boolean loading = true;
    /**
     * Scratch values for the scroll listener; page is the next comment page to request and starts
     * at 1.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount , page = 1;
    String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; all view lookups wait for onViewCreated.
        return inflater.inflate(R.layout.fragment_rest_detail, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Expects an arguments bundle with "Id"; initItems also reads "Title" from it for the
        // toolbar.
        id = getArguments().getInt("Id");
        // initItems must run first, because loadDetail and loadComments write into the views,
        // lists and adapters it creates.
        initItems(view);
        setHasOptionsMenu(true);
        loadDetail();
        loadComments(page);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initItems(final View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("Title"));
            G.toolbarFont(toolbar);
        }

        // The map fragment is nested in this fragment's layout, so it is found through the child
        // fragment manager; the map itself arrives asynchronously.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        viewEmpty = view.findViewById(R.id.viewEmpty);
        progressBar = view.findViewById(R.id.progressBar);
        rvComments = view.findViewById(R.id.rvComments);
        btnAddComment = view.findViewById(R.id.btnAddComment);

        txtTypleTitle = view.findViewById(R.id.txtTypleTitle);
        imgIcon = view.findViewById(R.id.imgIcon);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtCommentNum = view.findViewById(R.id.txtCommentNum);
        txtSite = view.findViewById(R.id.txtSite);
        txtInstagram = view.findViewById(R.id.txtInstagram);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtAddress2 = view.findViewById(R.id.txtAddress2);
        txtOrderStatus = view.findViewById(R.id.txtOrderStatus);
        ratingBar = view.findViewById(R.id.ratingBar);
        rvGallery = view.findViewById(R.id.rvGallery);
        rvFood = view.findViewById(R.id.rvFood);
        rvType = view.findViewById(R.id.rvType);
        vwMenu = view.findViewById(R.id.vwMenu);
        webView = view.findViewById(R.id.webView);
        txtDate = view.findViewById(R.id.txtDate);
        btnTab1 = view.findViewById(R.id.btnTab1);
        btnTab2 = view.findViewById(R.id.btnTab2);
        btnTab3 = view.findViewById(R.id.btnTab3);
        btnTab4 = view.findViewById(R.id.btnTab4);
        viewTab1 = view.findViewById(R.id.viewTab1);
        viewTab2 = view.findViewById(R.id.viewTab2);
        viewTab3 = view.findViewById(R.id.viewTab3);
        viewTab4 = view.findViewById(R.id.viewTab4);
        viewLoading = view.findViewById(R.id.viewLoading);

        txtTel = view.findViewById(R.id.txtTel);
        txtType = view.findViewById(R.id.txtType);
        txtPriceLevel = view.findViewById(R.id.txtPriceLevel);
        txtRegion = view.findViewById(R.id.txtRegion);

        imgLike = view.findViewById(R.id.imgLike);

        btnNavigation = view.findViewById(R.id.btnNavigation);

        rvWorkTime = view.findViewById(R.id.rvWorkTime);

        galleryModels = new ArrayList<>();
        gAdapter = new GalleryAdapter(getActivity(), galleryModels);
        // Gallery thumbnails are laid out three per row.
        GridLayoutManager grid = new GridLayoutManager(G.context, 3);
        rvGallery.setLayoutManager(grid);
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        rvGallery.setAdapter(gAdapter);
        rvGallery.setNestedScrollingEnabled(false);


        // These tags are the only thing the shared tab listener switches on.
        btnTab1.setTag("1");
        btnTab2.setTag("2");
        btnTab3.setTag("3");
        btnTab4.setTag("4");

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every tab is first reset to the idle color and its panel hidden, then only the
                // tapped tab is highlighted and its panel shown, so exactly one panel is visible.
                String selectedTab = v.getTag().toString();
                btnTab1.setBackgroundColor(getActivity().getResources().getColor(R.color.tab));
                btnTab2.setBackgroundColor(getActivity().getResources().getColor(R.color.tab));
                btnTab3.setBackgroundColor(getActivity().getResources().getColor(R.color.tab));
                btnTab4.setBackgroundColor(getActivity().getResources().getColor(R.color.tab));
                btnTab1.setTextColor(getActivity().getResources().getColor(R.color.black));
                btnTab2.setTextColor(getActivity().getResources().getColor(R.color.black));
                btnTab3.setTextColor(getActivity().getResources().getColor(R.color.black));
                btnTab4.setTextColor(getActivity().getResources().getColor(R.color.black));

                viewTab1.setVisibility(View.GONE);
                viewTab2.setVisibility(View.GONE);
                viewTab3.setVisibility(View.GONE);
                viewTab4.setVisibility(View.GONE);

                switch (selectedTab) {
                    case "1":
                        viewTab1.setVisibility(View.VISIBLE);
                        btnTab1.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
                        btnTab1.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;
                    case "2":
                        viewTab2.setVisibility(View.VISIBLE);
                        btnTab2.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
                        btnTab2.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;
                    case "3":
                        viewTab3.setVisibility(View.VISIBLE);
                        btnTab3.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
                        btnTab3.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;
                    case "4":
                        viewTab4.setVisibility(View.VISIBLE);
                        btnTab4.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
                        btnTab4.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;
                }
            }
        };

        btnTab1.setOnClickListener(onClickListener);
        btnTab2.setOnClickListener(onClickListener);
        btnTab3.setOnClickListener(onClickListener);
        btnTab4.setOnClickListener(onClickListener);

        // Selects tab 1 at start; loadDetail may later move the selection if the report is empty.
        btnTab1.performClick();

        menuTypeModels = new ArrayList<>();
        tAdapter = new TypeAdapter(getActivity(), menuTypeModels);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvType.setLayoutManager(llm);
        rvType.setItemAnimator(new DefaultItemAnimator());
        rvType.setAdapter(tAdapter);
        rvType.setNestedScrollingEnabled(false);

        workTimeModels = new ArrayList<>();
        workTimeAdapter = new WorkTimeAdapter(getActivity(), workTimeModels);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvWorkTime.setLayoutManager(lm);
        rvWorkTime.setItemAnimator(new DefaultItemAnimator());
        rvWorkTime.setAdapter(workTimeAdapter);
        rvWorkTime.setNestedScrollingEnabled(false);


        foodModels = new ArrayList<>();
        fAdapter = new FoodAdapter(getActivity(), foodModels);
        // A one-column grid behaves as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(G.context, 1);
        rvFood.setLayoutManager(gridLayoutManager);
        rvFood.setItemAnimator(new DefaultItemAnimator());
        rvFood.setAdapter(fAdapter);
        rvFood.setNestedScrollingEnabled(false);

        // comments list with paging
        rCommentModels = new ArrayList<>();
        rcAdapter = new RCommentAdapter(getActivity(), rCommentModels);
        final GridLayoutManager commentLayoutManager = new GridLayoutManager(G.context, 1);
        rvComments.setLayoutManager(commentLayoutManager);
        rvComments.setItemAnimator(new DefaultItemAnimator());
        rvComments.setAdapter(rcAdapter);
        rvComments.setNestedScrollingEnabled(false);

        rvComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = commentLayoutManager.getChildCount();
                    totalItemCount = commentLayoutManager.getItemCount();
                    pastVisibleItems = commentLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the visible rows reach the item count, e.g.
                        // first visible 6 plus 4 visible reaches 10 of 10 items, so the next page
                        // is fetched.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Clearing the flag before the call keeps further scroll events from
                            // sending duplicate requests; loadComments sets it back to true on an
                            // "Ok" reply.
                            loading = false;
                            //Do pagination.. i.e. fetch new data
                            loadComments(page);

                        }
                    }
                }
            }
        });


        rvGallery.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getActivity().getApplicationContext(), rvGallery, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Bundle bundle = new Bundle();
                // The whole gallery list and the tapped position are handed over, so the slideshow
                // can start at that image and page through the rest.
                bundle.putSerializable("images", galleryModels);
                bundle.putInt("position", position);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                // Shown through the activity's fragment manager under the tag "slideshow".
                newFragment.show(ft, "slideshow");

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                like();
            }
        });

        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + lat + "," + lng + " (" + txtTitle.getText().toString() + ")"));
                startActivity(intent);
            }
        });

        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built with G.context and carries the restaurant id as "Id"; the
                // NEW_TASK flag is added to it.
                Intent i=new Intent(G.context,AddCommentActivity.class);
                i.putExtra("Id",id);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeping the map lets a detail response that arrives later place the marker itself;
        // coordinates of exactly (0,0) count as not loaded, so no marker is placed here for them.
        mMap = googleMap;
        // The detail response came first: its marker is placed now.
        if (lat != 0 || lng != 0) {
            LatLng marker = new LatLng(lat, lng);
            mMap.addMarker(new MarkerOptions().position(marker).title(txtTitle.getText().toString()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 16.0f));
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views and adapters would keep this view tree and its activity alive.
        txtTypleTitle = null;
        tAdapter = null;
        fAdapter = null;
    }


    private void loadDetail() {
        // The loading overlay is hidden only at the end of a fully parsed "Ok" reply; a different
        // result, an exception or a network error leaves it shown.
        viewLoading.setVisibility(View.VISIBLE);
        // POST with the id in the URL path and no body parameters.
        StringRequest request = new StringRequest(Request.Method.POST, "https://restaurants.example/api/Resturant/" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.dd("Data:", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "Result" key throws here and is caught by the outer handler.
                    String status = object.getString("Result");

                    if (status.equals("Ok")) {
                        JSONObject jsonObject = object.getJSONObject("Response");
                        txtTitle.setText(jsonObject.getString("Title"));
                        // txtAddress gets a fixed label before "City، Address", while txtAddress2
                        // shows the same text without the label.
                        txtAddress.setText("آدرس: " + jsonObject.getString("City") + "، " + jsonObject.getString("Address"));
                        txtAddress2.setText(jsonObject.getString("City") + "، " + jsonObject.getString("Address"));
                        txtTel.setText(jsonObject.getString("Tel"));
                        txtType.setText(jsonObject.getString("ResturantType"));

                        txtSite.setText(jsonObject.getString("ShoppingText"));
                        txtInstagram.setText(jsonObject.getString("Instagram"));

                        // Read now and captured as final so that the click listener opens the URL
                        // from this response.
                        final String urlStr = jsonObject.getString("ShoppingUrl");
                        txtSite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = urlStr;
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });


                        final String urlInsta = jsonObject.getString("Instagram");
                        txtInstagram.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "Instagram" value is appended as a path to the Instagram
                                // base URL.
                                String url = "https://www.instagram.com/" + urlInsta;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });

                        txtDate.setText(jsonObject.getString("MrRepotDate"));

                        // Set before initFoods(0) below, because initFoods copies it into every
                        // FoodModel.
                        unit = jsonObject.getString("Unit");
                        txtCommentNum.setText(String.format("(%d نظر)", 0));

                        txtOrderStatus.setText("خارج از سرویس");
                        likeStatus = jsonObject.getBoolean("LikeStatus");
                        // Only the liked icon is set here; when the flag is false the icon from
                        // the layout stays.
                        if (likeStatus)
                            imgLike.setImageResource(R.mipmap.ic_liked);


                        // Only levels 1 to 3 have labels; any other value leaves txtPriceLevel
                        // unchanged.
                        switch (jsonObject.getInt("PriceLevel")) {
                            case 1:
                                txtPriceLevel.setText("پایین");
                                break;
                            case 2:
                                txtPriceLevel.setText("متوسط");
                                break;
                            case 3:
                                txtPriceLevel.setText("بالا");
                                break;
                        }

                        // Joins region titles with "، " only between items, e.g. A, B, C give "A،
                        // B، C"; an empty array gives an empty string.
                        String regions="";
                        JSONArray jsonRegions=jsonObject.getJSONArray("RegionsInResturant");
                        for (int i=0; i<jsonRegions.length(); i++){
                            regions+=jsonRegions.getJSONObject(i).getString("Title");
                            if (jsonRegions.length()>0 && i<jsonRegions.length()-1)
                                regions+="، ";
                        }
                        txtRegion.setText(regions);

                        // The same nopic image is shown while loading and on failure.
                        Picasso.with(G.context)
                                .load(jsonObject.getString("Picture"))
                                .error(R.mipmap.nopic).placeholder(R.mipmap.nopic)
                                .into(imgIcon);

                        String report = jsonObject.getString("MrReport");
                        // A style head with the asset font and right-to-left justified text is
                        // placed before the report HTML.
                        String myHtmlString = "<head><style type='text/css'>@font-face {font-family: MyFont;src: url('file:///android_asset/fonts/iranmedium.ttf')}body {background:#f6f6f6;font-family: MyFont;font-size:12px;padding:8px;line-height:26px;margin:0;text-align: justify;direction:rtl}ul{list-style:none;list-style-position:outside;padding:0}</style>"
                                + report;
                        webView.getSettings().setJavaScriptEnabled(true);
                        // The HTML is loaded as data with an empty base URL and history URL.
                        webView.loadDataWithBaseURL("", myHtmlString, "text/html", "UTF-8", "");

                        JSONArray jsonArray = jsonObject.getJSONArray("ResturantGalleries");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            // Gallery items get id 0 and are appended, not replaced, so the list
                            // holds only what this response supplied.
                            galleryModels.add(new GalleryModel(0,
                                    jsonItem.getString("Title"),
                                    jsonItem.getString("Picture")));
                        }
                        gAdapter.notifyDataSetChanged();


                        jsonArray = jsonObject.getJSONArray("ResturantWorkTimes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            workTimeModels.add(new WorkTimeModel(jsonItem.getString("WeeKDay"),
                                    jsonItem.getString("WorkTime")));
                        }
                        workTimeAdapter.notifyDataSetChanged();

                        // Only a JSONException for a missing key is caught here. A non-numeric
                        // value throws NumberFormatException, which reaches the outer catch and
                        // stops the rest of the parse. lat and lng are assigned before the marker
                        // is placed, so the navigation button uses them even if marker placement
                        // throws. Before the map is ready, onMapReady places the marker.
                        try {
                            lat = Double.parseDouble(jsonObject.getString("Map_XPosition"));
                            lng = Double.parseDouble(jsonObject.getString("Map_YPosition"));
                            LatLng marker = new LatLng(lat, lng);
                            if (mMap != null) {
                                mMap.addMarker(new MarkerOptions()
                                        .position(marker)
                                        .title(jsonObject.getString("Title")));
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 16.0f));
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Each menu type keeps its "Foods" value as JSON text; initFoods parses it
                        // when that type is shown.
                        jsonArray = jsonObject.getJSONArray("FoodMenu");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            menuTypeModels.add(new MenuTypeModel(jsonItem.getInt("Id"),
                                    jsonItem.getString("Title"),
                                    jsonItem.getString("Icon"),
                                    jsonItem.getString("Foods")));
                        }


                        // An empty menu hides the menu view and dims and disables tab 2.
                        boolean showMenu = true;
                        if (jsonArray.length() == 0) {
                            showMenu = false;
                            vwMenu.setVisibility(View.GONE);
                            btnTab2.setEnabled(false);
                            btnTab2.setAlpha(0.3f);
                        }
                        // With no report, tab 1 is dimmed and disabled, and the selection moves to
                        // tab 2 if a menu exists, otherwise to tab 4.
                        if (jsonObject.getString("MrReport").isEmpty()) {
                            btnTab1.setEnabled(false);
                            btnTab1.setAlpha(0.3f);
                            if (showMenu)
                                btnTab2.performClick();
                            else
                                btnTab4.performClick();
                        }

                        // Runs after menuTypeModels is filled; with no types, get(0) throws inside
                        // initFoods, which swallows the exception, so the food list stays empty.
                        initFoods(0);


                        // Refreshes the type strip here as well, since initFoods reaches its own
                        // refresh only when it succeeds.
                        tAdapter.notifyDataSetChanged();

                        viewLoading.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any exception, including JSONException, NumberFormatException or
                    // NullPointerException, ends the parse at that step; the views filled before
                    // it keep their values.
                    Log.i("ERROR", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; nothing on screen changes.
                Log.i("Error:", "" + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request from this fragment gets the headers built by G.createHeader around
                // Volley's defaults.
                return G.createHeader(super.getHeaders());
            }
        };

        // 20-second timeout, zero retries and backoff 1.0, so the request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        G.getInstance().addToRequestQueue(request, "Get Stores");
    }

    /**
     * Requests one comment page; pg is captured so the body carries the page that was current when
     * the request was made.
     */
    private void loadComments(final int pg) {

        // Shown for every page request and hidden in both the response and the error callback.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://restaurants.example/api/ResturantCommentsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("Data:", s);
                try {
                    JSONObject object=new JSONObject(s);
                    if (object.getString("Result").equals("Ok")) {
                        JSONArray jsonArray= object.getJSONArray("Response");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // object is reused for each comment item; the top-level response is no
                            // longer needed at this point.
                            object = jsonArray.getJSONObject(i);
                            rCommentModels.add(new RCommentModel(
                                    object.getString("Name"),
                                    object.getString("Picture"),
                                    object.getString("DateX"),
                                    object.getString("Comment"),
                                    object.getInt("Emojy")
                            ));
                        }

                        rcAdapter.notifyDataSetChanged();
                        // On "Ok" paging is re-enabled and page advances, e.g. page 1 then 2; an
                        // empty "Ok" page still advances the counter.
                        loading = true;
                        page++;
                    } else loading = false;
                    // The empty view is shown when no comments have been collected; nothing here
                    // hides it again.
                    if (rCommentModels.size() == 0)
                        viewEmpty.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.i("ERROR", e.toString());
                    // A parse failure also stops paging.
                    loading = false;
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error:", "" + error.getMessage());
                // loading is left as it was: after a scroll-triggered request it stays false, so
                // no further page is requested.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ResturantId", String.valueOf(id));
                // pg is the captured page, e.g. Page=2 after one successful load.
                params.put("Page", String.valueOf(pg));
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };

        // The request is sent with the tag "Get Stores".
        G.getInstance().addToRequestQueue(stringRequest, "Get Stores");
    }

    /**
     * Static so it can run without a fragment instance; it depends on the static lists, adapters,
     * unit and txtTypleTitle set up by initItems and loadDetail.
     */
    public static void initFoods(int index) {
        // The list is cleared before the try block, so a failure afterward leaves it empty or
        // partly filled.
        foodModels.clear();
        try {
            // An index outside menuTypeModels throws here and is swallowed below, leaving
            // selectedType unchanged.
            selectedType = menuTypeModels.get(index).getId();
            txtTypleTitle.setText(menuTypeModels.get(index).getTitle());
            // Parses the stored JSON text of the chosen type into food items.
            JSONArray jsonArray = new JSONArray(menuTypeModels.get(index).getFoods());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                foodModels.add(new FoodModel(
                        jsonObject.getInt("Id"),
                        jsonObject.getString("Title"),
                        jsonObject.getString("Picture"),
                        jsonObject.getString("Description"),
                        jsonObject.getBoolean("Liked"),
                        jsonObject.getBoolean("isPopular"),
                        jsonObject.getInt("Price"),
                        jsonObject.getInt("Discount"),
                        unit));
            }

            // Both adapters are refreshed only when every item parsed; after onDestroyView the
            // null txtTypleTitle throws earlier instead, and that exception is swallowed too.
            fAdapter.notifyDataSetChanged();
            tAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Sends the restaurant id to the favorite endpoint and updates the icon from the reply.
     */
    private void like() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://restaurants.example/api/Favorite/Resturant/", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("Api Result", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("Result");

                    if (status.equals("Ok")) {
                        // Each "Ok" reply flips the local flag, so the icon alternates on every
                        // successful call.
                        likeStatus = !likeStatus;
                        if (likeStatus)
                            imgLike.setImageResource(R.mipmap.ic_liked);
                        else
                            imgLike.setImageResource(R.mipmap.ic_like);
                    } else {
                        // A non-"Ok" reply shows the server's "ErrorMsg" through G.vToast and
                        // keeps the current state.
                        G.vToast(object.getString("ErrorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the icon stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only body parameter is the restaurant id.
                params.put("Id", String.valueOf(id));
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }
        };

        // Same single-attempt, 20-second policy as the detail request; the request is queued under
        // its own tag.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        G.getInstance().addToRequestQueue(request, "Initialize Application");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before super runs, so this screen shows an empty
        // options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

}
