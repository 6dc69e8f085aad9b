package com.google.android.gms.location;

/**
 * Stand-in for Google Play services, which no machine here has: the interval that updates are asked for.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The GPS provider is the only one here, so the priority changes nothing.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * LocationManager has no fastest interval; the interval alone paces the updates.
     */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
