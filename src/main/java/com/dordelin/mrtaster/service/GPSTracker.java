/*
 * Reads one device location when a tracker is built. If neither fine nor coarse location
 * permission is granted, or there is no LocationManager, the location stays null. Otherwise the
 * GPS provider is tried before the network provider, and the first non-null last known fix is
 * used. If no provider is enabled it stops there. If providers are enabled but none has a fix, it
 * falls back to the static newest. If that is also empty, it asks each enabled provider for one
 * update through a shared static listener on the main looper. That update only fills newest, so
 * only a tracker built afterwards can use it. The getters read the stored fix, giving 0 when there
 * is none.
 */
package com.dordelin.mrtaster.service;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Reads the device location once, at construction: the last known location of the GPS or network
 * provider. When neither has one it asks each enabled provider for a single fix, kept in newest,
 * so that a later tracker finds it.
 */
public class GPSTracker {

    /**
     * Shared by all trackers and written only by the listener's onLocationChanged. It is replaced
     * by each new fix and never cleared, and its age is never checked.
     */
    private static Location newest;
    /**
     * One static instance for every tracker. Only onLocationChanged does anything; the status and
     * provider callbacks are ignored.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            newest = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Context context;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        // Either permission is enough. With only coarse granted, the GPS provider calls can throw
        // the SecurityException handled below.
        boolean granted = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Leaving early keeps location null, so canGetLocation reports false.
        if (!granted || lm == null) return;
        try {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            boolean enabled = false;
            for (String provider : providers) {
                if (!lm.isProviderEnabled(provider)) continue;
                enabled = true;
                Location last = lm.getLastKnownLocation(provider);
                // Only the first non-null fix is kept. If GPS and network both have one, the GPS
                // fix wins. If GPS has none, the network fix is used.
                if (location == null) location = last;
            }
            // With both providers disabled, neither newest nor a fresh request is tried.
            if (!enabled) return;
            // This may be a fix caught by an earlier tracker's request, however old it is.
            if (location == null) location = newest;
            // This tracker stays without a location even after the request. A fix that comes back
            // later only reaches trackers built afterwards, through newest.
            if (location == null) {
                for (String provider : providers) {
                    // Asking again with the same listener replaces the earlier request.
                    if (lm.isProviderEnabled(provider)) lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Permission can be refused at call time despite the check above. That is treated the
            // same as having no fix.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // This gives 0 instead of throwing. Since 0,0 is itself a valid coordinate, callers should
        // check canGetLocation first.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Offers to open the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS خاموش است")
                .setMessage("برای یافتن رستوران های نزدیک، موقعیت مکانی را روشن کنید.")
                .setPositiveButton("تنظیمات", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
