package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services, which no machine here has: with nothing drawn, a marker's looks
 * are taken and not used.
 */
public final class MarkerOptions {

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor bitmapDescriptor) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
