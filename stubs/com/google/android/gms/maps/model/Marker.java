package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services, which no machine here has: a marker on the map until it is
 * removed.
 */
public final class Marker {

    private final List<Marker> markers;

    public Marker(List<Marker> markers) {
        this.markers = markers;
    }

    public void remove() {
        markers.remove(this);
    }
}
