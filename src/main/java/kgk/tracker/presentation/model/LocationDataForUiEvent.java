/*
 * Carries one written record's position, azimuth and satellite count as plain fields for display.
 */
package kgk.tracker.presentation.model;

/**
 * A written record as the screen shows it.
 */
public class LocationDataForUiEvent {

    private int satellitesCount;
    private double latitude;
    private double longitude;
    /**
     * Named like the azimuth argument of MainScreen.setLocationOnMap, unlike azimut in the
     * location classes.
     */
    private double azimuth;

    public void setSatellitesCount(int satellitesCount) {
        this.satellitesCount = satellitesCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }
}
