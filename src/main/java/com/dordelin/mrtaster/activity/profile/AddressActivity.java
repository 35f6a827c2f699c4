/*
 * Lets the user add a new address or edit an existing one, depending on the "Type" intent extra,
 * and posts it to the shop API. onCreate reads the mode and zeroes the static coordinates. It then
 * wires the views, copies the static addressModel into the form when editing, and loads the city
 * list into the searchable spinner. Submit runs checkConnection, then validateForm, then
 * saveAddress, and the activity finishes once the server answers Ok. The spinner listener, the
 * validator and the request all share the selectedCity, lat and lng fields.
 */
package com.dordelin.mrtaster.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.bkhezry.searchablespinner.SearchableSpinner;
import com.github.bkhezry.searchablespinner.interfaces.OnItemSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.MapsActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.AddressModel;
import com.dordelin.mrtaster.model.CityModel;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {

    /**
     * Values for the "Type" extra. A missing extra defaults to ADD_ADDRESS. The form seeding, the
     * endpoint and the Id field in the body all test only for EDIT_ADDRESS.
     */
    public static final int ADD_ADDRESS = 1, EDIT_ADDRESS = 2;
    Button btnSubmit, btnLocation;
    EditText edtAddress, edtPhone;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;

    /**
     * selectedCity holds the server id of the chosen city, and -1 means none. selectedCityPos is
     * that city's index in the loaded list and stays 0 when no id matches, so the first city is
     * preselected.
     */
    int type = 0, selectedCity = -1, selectedCityPos = 0;
    /**
     * Static so a caller can supply the address to edit before starting this activity. initValues
     * and getBody read it only in edit mode, and there it must not be null.
     */
    public static AddressModel addressModel;
    /**
     * Static fields that any class can write. onCreate zeroes both, and validateForm treats either
     * one being exactly 0 as no location chosen.
     */
    public static double lat, lng;

    SearchableSpinner spnCity;
    ArrayList<CityModel> cityModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        type = getIntent().getIntExtra("Type",ADD_ADDRESS);
        lat = 0;
        lng = 0;

        // initItems must run before initValues, because initValues writes into the EditTexts that
        // initItems looks up. Both run before getCity so the spinner exists and selectedCity
        // already holds the edited address's city when the list is matched.
        initItems();
        initValues();

        getCity();
    }

    private void initItems() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if(type == ADD_ADDRESS) {
                getSupportActionBar().setTitle("افزودن آدرس");
            }else {
                getSupportActionBar().setTitle("ویرایش آدرس");
            }
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        edtAddress = findViewById(R.id.edtAddress);
        edtPhone = findViewById(R.id.edtPhone);
        progressBar = findViewById(R.id.progressBar);
        spnCity = findViewById(R.id.spnCity);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnLocation = findViewById(R.id.btnLocation);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnection();
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result, so nothing comes back here. lat and lng are
                // only checked when Submit is pressed.
                Intent i = new Intent(G.context, MapsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    private void initValues(){
        // In edit mode the text, coordinates and city id are seeded from addressModel. An edit
        // whose stored coordinates are nonzero therefore passes the location check without
        // reopening the map.
        if(type == EDIT_ADDRESS){
            edtAddress.setText(addressModel.getAddress());
            edtPhone.setText(addressModel.getContactNumber());
            lat = addressModel.getLat();
            lng = addressModel.getLng();
            selectedCity = addressModel.getCityId();
        }
    }

    /**
     * Swaps Submit for the progress bar while a request runs, so Submit cannot be pressed then.
     * INVISIBLE keeps the button's layout space, while GONE on the bar frees its space.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs every check instead of stopping at the first, so several toasts can queue, and sends
     * the request only when all checks pass. For example, city -1, an empty phone and lat 0 give
     * three toasts and no request. After a successful city load selectedCity holds a real id, so
     * the city check only fires when the load failed or returned no cities.
     */
    private void validateForm() {

        String address = edtAddress.getText().toString(), phone = edtPhone.getText().toString();

        boolean error = false;

        if (selectedCity == -1) {
            G.vToast("لطفا شهر را انتخاب کنید!");
            error = true;
        }

        if (TextUtils.isEmpty(address)) {
            G.vToast("لطفا آدرس خود را وارد کنید!");
            error = true;
        }

        if (TextUtils.isEmpty(phone)) {
            G.vToast("لطفا شماره تماس خود را وارد کنید!");
            error = true;
        }

        // Zero stands for "not set", so a real coordinate of exactly 0 on either axis is rejected
        // too.
        if (lat == 0 || lng == 0) {
            G.vToast("لطفا موقعیت خود را وارد کنید!");
            error = true;
        }

        if (!error) {
            saveAddress(address, phone, selectedCity,lat,lng);
        }

    }

    private void getCity() {

        // Submit stays hidden until cities load. A network error brings it back and offers to
        // load them again.
        showProgress(true);

        // Volley delivers both listeners on the main thread, which is why they can update views
        // directly.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/CityWithResturant", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Api Result",response);
                showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);

                    String result = jObj.getString("Result");
                    ArrayList<String> cList = new ArrayList<>();
                    // Any result other than "Ok" shows the server's Message and leaves the spinner
                    // without an adapter.
                    if (result.equals("Ok")) {
                        JSONArray jArr = jObj.getJSONArray("Response");
                        cityModels = new ArrayList<>();
                        for(int i=0; i<jArr.length(); i++) {
                            JSONObject jo = jArr.getJSONObject(i);
                            cityModels.add(new CityModel(jo.getInt("Id"), jo.getString("Title")));
                            if(selectedCity == jo.getInt("Id")) {
                                selectedCityPos = i;
                            }
                            cList.add(jo.getString("Title"));
                        }
                        ArrayAdapter arrayAdapter = new ArrayAdapter(AddressActivity.this, android.R.layout.simple_spinner_item, cList);
                        spnCity.setAdapter(arrayAdapter);
                        // The preselection runs before the listener is attached, so the city it
                        // shows is taken as chosen here.
                        spnCity.setSelectedItem(selectedCityPos);
                        // Guarded because get on an empty list would throw. With no cities,
                        // selectedCity keeps its previous value.
                        if (!cityModels.isEmpty()) selectedCity = cityModels.get(selectedCityPos).getId();
                        spnCity.setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(View view, int position, long id) {
                                // Reads the spinner's own position rather than the position
                                // argument, and maps it through cityModels, whose order matches
                                // cList.
                                selectedCity = cityModels.get(spnCity.getSelectedPosition()).getId();
                            }

                            @Override
                            public void onNothingSelected() {

                            }
                        });
                    } else {
                        G.vToast(jObj.getString("Message"));
                    }

                } catch (JSONException e) {
                    // A JSON error is only logged. The spinner stays as it was, and Submit is
                    // already visible again.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // Indefinite, so it stays until the user acts. The retry calls getCity directly
                // without checking connectivity again.
                Snackbar.make(coordinatorLayout, "خطا در ارتباط با سرور!", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getCity();
                            }
                        })
                        .show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from G.createHeader applied on top of Volley's defaults, the same
                // as in every request in these files.
                return G.createHeader(super.getHeaders());
            }

        };
        // 20-second timeout and zero retries, so a slow server reaches onErrorResponse after a
        // single attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strRequest, "Initialize Application");
    }

    private void saveAddress(final String address, final String contactNumber, final int cityId, final double lat, final double lng) {

        showProgress(true);

        // Hides the soft keyboard before the request. This is skipped when no view has focus or
        // the service is unavailable.
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Both endpoints get the same body. Edit mode differs only in the URL and the extra Id
        // field.
        String url = "https://shop.example/api/Address/Add";
        if(type == EDIT_ADDRESS) {
            url = "https://shop.example/api/Address/Edit";
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Api Result", response);

                        showProgress(false);
                        try {
                            JSONObject jObj = new JSONObject(response);

                            String result = jObj.getString("Result");

                            if (result.equals("Ok")) {
                                G.vToast("آدرس شما با موفقیت ثبت شد");
                                // When this screen was opened from AddressListActivity, that
                                // activity's onResume reloads the list, so the saved address shows
                                // up there.
                                finish();
                            } else {
                                // A failed save reads its text from ErrorMsg, while getCity reads
                                // Message.
                                G.vToast(jObj.getString("ErrorMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike getCity, a failed save only shows a toast. Submit comes back so
                        // the user can press it again.
                        error.printStackTrace();
                        showProgress(false);
                        G.vToast("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.");
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return G.createHeader(super.getHeaders());
            }

            @Override
            public byte[] getBody() {

                // The text, city and coordinates come from the parameters captured at submit time,
                // not from the live fields. Id is the exception and is read from addressModel.
                JSONObject jsonObject = new JSONObject();
                try {
                    if(type == EDIT_ADDRESS) {
                        jsonObject.put("Id", addressModel.getId());
                    }
                    jsonObject.put("Title", "");
                    jsonObject.put("Address", address);
                    jsonObject.put("Phone", contactNumber);
                    jsonObject.put("CityId", cityId);
                    // GoogleMapX carries lat and GoogleMapY carries lng.
                    jsonObject.put("GoogleMapX", lat);
                    jsonObject.put("GoogleMapY", lng);

                    // Encoded as UTF-8 so any non-ASCII characters in the address or phone reach
                    // the server intact. This matches the JSON content type declared below.
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        G.getInstance().addToRequestQueue(postRequest, "Send Otp");


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so any interceptors registered with it take part
        // when this screen's views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {

        // Connectivity is checked only when Submit is pressed. Offline, an indefinite snackbar
        // offers a retry, and each retry checks again before validating.
        if (ConnectivityReceiver.isConnected()) {
            validateForm();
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
            // The toolbar's up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
