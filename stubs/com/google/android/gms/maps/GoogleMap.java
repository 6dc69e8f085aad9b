package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services, which no machine here has: keeps the markers and the camera
 * position, applies each camera update at once and tells the idle listener afterwards on the main
 * thread, as the camera stops.
 */
public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(markers);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        cameraPosition = cameraUpdate.apply(cameraPosition);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * With nothing drawn there is nothing to animate: the camera moves at once.
     */
    public void animateCamera(CameraUpdate cameraUpdate) {
        moveCamera(cameraUpdate);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) {
        this.onCameraIdleListener = onCameraIdleListener;
    }
}
