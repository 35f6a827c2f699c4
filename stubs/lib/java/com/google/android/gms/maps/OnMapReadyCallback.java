// Stand-in for Google Maps (com.google.android.gms.maps), written for this project: a small working
// replacement (not the real library, no map rendering) with only the members the app calls.
package com.google.android.gms.maps;

/**
 * Told when a SupportMapFragment's map is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
