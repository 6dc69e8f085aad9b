package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services, which no machine here has: a new zoom, and a new target where
 * one is given.
 */
public class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition cameraPosition) {
        return new CameraPosition(target != null ? target : cameraPosition.target, zoom);
    }
}
