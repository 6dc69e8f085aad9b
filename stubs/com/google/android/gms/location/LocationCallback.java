package com.google.android.gms.location;

/**
 * Stand-in for Google Play services, which no machine here has: receives fixes and availability changes.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
