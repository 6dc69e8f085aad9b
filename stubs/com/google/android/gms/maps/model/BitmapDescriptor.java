package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services, which no machine here has: a marker's image.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
