// Stand-in for Google Maps (com.google.android.gms.maps), written for this project: a small working
// replacement (not the real library, no map rendering) with only the members the app calls.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map of one SupportMapFragment: keeps the camera and the markers and shows them as text in
 * the fragment's placeholder view.
 */
public final class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraMoveListener cameraMoveListener;
    TextView label;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        showState();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        showState();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Writes the markers' titles and the camera target into the placeholder label, if shown. */
    void showState() {
        if (label == null) return;
        StringBuilder sb = new StringBuilder();
        for (MarkerOptions m : markers) {
            if (m.getTitle() != null) sb.append(m.getTitle()).append('\n');
        }
        sb.append(String.format(Locale.US, "%.6f, %.6f", camera.target.latitude, camera.target.longitude));
        label.setText(sb);
    }
}
