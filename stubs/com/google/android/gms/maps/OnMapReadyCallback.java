package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services, which no machine here has: hears when the map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
