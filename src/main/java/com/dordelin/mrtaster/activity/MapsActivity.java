/*
 * Lets the user pick a position on a map and passes it to the address screen through static
 * fields. tempLat and tempLng hold the current choice. checkLocation polls GPSTracker once a
 * second until both a fix and the map are ready, then centers the camera there. After onMapReady,
 * every camera move overwrites the choice with the camera's target. The select button copies the
 * pair into AddressActivity.lat and lng and closes.
 */
package com.dordelin.mrtaster.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.profile.AddressActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.service.GPSTracker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    
    /**
     * Static, so the pair outlives the activity; 0.0 in both is what checkLocation reads as no fix
     * yet.
     */
    public static double tempLat;
    public static double tempLng;
    
    /**
     * Null until onMapReady, and checkLocation keeps polling while it is null.
     */
    private GoogleMap mMap;
    public static AppCompatActivity thisActivity;
    Button btnSelect;
    
    ProgressDialog progressDialog;
    GPSTracker gps;
    
    
    
    
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_maps);
        
        
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById (R.id.map);
        // The map arrives later through onMapReady, so nothing in onCreate can use mMap.
        mapFragment.getMapAsync (this);

        
  
        
        thisActivity = this;
        btnSelect = findViewById (R.id.btnSelect);
        
        
        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled (true);
            getSupportActionBar().setDisplayShowHomeEnabled (true);
            getSupportActionBar().setTitle ("انتخاب موقعیت");
            G.toolbarFont (toolbar);
        }
        
        

        // Needs thisActivity, which is assigned above.
        requestPermission();
        
        
        
        
        progressDialog = new ProgressDialog (this);
        progressDialog.setTitle ("");
        progressDialog.setMessage ("جستجوی موقعیت شما");
        
        // With a location available, the first values are read at once and the progress dialog
        // stays up until checkLocation centers the map. Otherwise the settings prompt is shown and
        // the pair is zeroed, so polling waits for a fix.
        gps = new GPSTracker (this);
        if(gps.canGetLocation())
        {
            tempLat = gps.getLatitude();
            tempLng = gps.getLongitude();
            progressDialog.show();
        }
        else
        {
            gps.showSettingsAlert();
            tempLat = 0.0 ;
            tempLng = 0.0;
            checkLocation();
        }
        checkLocation();

        
        
        btnSelect.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Hands over whatever position is current at the press, whether it came from GPS
                // or from panning the map.
                AddressActivity.lat = tempLat;
                AddressActivity.lng = tempLng;
                G.vToast (tempLat + "/" + tempLng);
                finish();
            }
        });
    }
    
    // Polls the GPS every second until a position is known, then centers the map on it
    private void checkLocation()
    {
        // The no-argument Handler posts to this thread's looper, so each run happens on the main
        // thread one second after it is scheduled and schedules at most one more.
        new Handler().postDelayed (new Runnable()
        {
            @Override
            public void run()
            {
                // Polling ends with the screen.
                if (isFinishing() || isDestroyed()) return;
                Log.i ("TAG", "A");
                if(gps.canGetLocation())
                {
                    Log.i ("TAG", "B");
                    tempLat = gps.getLatitude();
                    tempLng = gps.getLongitude();
                    // A fix can first appear during polling, so the dialog may not be up yet.
                    if (!progressDialog.isShowing()) progressDialog.show();
                }
                else
                {
                    Log.i ("TAG", "C");
                    tempLat = 0.0 ;
                    tempLng = 0.0;
                }
                // A real fix at exactly (0, 0) is treated as no fix, and polling continues; so
                // it does until onMapReady has set mMap.
                if ((tempLat == 0.0 && tempLng == 0.0) || mMap == null)
                    checkLocation();
                else
                {
                    Log.i ("TAG", "D");
                    LatLng location = new LatLng (tempLat, tempLng);
                    mMap.getUiSettings().setZoomControlsEnabled (true);
                    // Zoom 16 matches the level onMapReady starts at.
                    mMap.moveCamera (CameraUpdateFactory.newLatLngZoom (location, 16f));
                    progressDialog.dismiss();
                }
            }
        },1000);
    }
    
    
    
    /**
     * Branches the same way as MainActivity.requestPermission. The fine check uses G.context,
     * while the coarse check and both requests use thisActivity.
     */
    public static void requestPermission() {
        int GPS_REQUEST_CODE = 1;
        if (ContextCompat.checkSelfPermission (G.context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions (thisActivity, permissions, GPS_REQUEST_CODE);
        }
        else if (ContextCompat.checkSelfPermission (thisActivity, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions (thisActivity, permissions, GPS_REQUEST_CODE);
        }
    }
    
    
    @Override
    public void onMapReady (GoogleMap googleMap)
    {
        mMap = googleMap;
        // A fixed start point is shown until checkLocation moves the camera to the device's
        // position.
        LatLng start = new LatLng (36.3150376,59.5404097);
        mMap.moveCamera (CameraUpdateFactory.newLatLngZoom (start, 16f));
        // From here on, a pan or zoom replaces the chosen position with the camera's centre.
        mMap.setOnCameraMoveListener (new GoogleMap.OnCameraMoveListener()
        {
            @Override
            public void onCameraMove()
            {
                LatLng latLng = mMap.getCameraPosition().target;
                tempLat = latLng.latitude;
                tempLng = latLng.longitude;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) 
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())   //click in action bar
        {
            case android.R.id.home: // actionbar back arrow
                // There is no onBackPressed override here, so the arrow closes the screen without
                // passing a position to AddressActivity.
                onBackPressed();
                return true;
                
        }
        return super.onOptionsItemSelected (item);
    }

}
