package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services, which no machine here has: hands out a client backed by Android's
 * LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
