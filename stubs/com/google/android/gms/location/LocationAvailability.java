package com.google.android.gms.location;

/**
 * Stand-in for Google Play services, which no machine here has: whether fixes can be had.
 */
public class LocationAvailability {

    private final boolean locationAvailable;

    LocationAvailability(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }
}
