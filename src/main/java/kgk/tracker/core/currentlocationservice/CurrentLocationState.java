/*
 * Holds the most recent location as plain mutable fields, with a getter and setter for each;
 * nothing is checked, so any value, including an unset zero, is passed through as stored. Speed
 * here is in metres per second while LocationRecord keeps km/h, so copying between them needs a
 * factor of 3.6: 10 m/s becomes 36 km/h.
 */
package kgk.tracker.core.currentlocationservice;

/**
 * The latest fix: position in degrees, speed in metres per second, altitude in metres, azimut in
 * degrees and location time in seconds.
 */
public class CurrentLocationState {

    private double latitude;
    private double longitude;
    private int satellites;
    private double speed;
    private double altitude;
    private double azimut;
    private boolean gpsStatus;
    /**
     * Seconds, not the milliseconds Android's Location.getTime gives, so a millisecond value must
     * be divided by 1000 before it is stored here.
     */
    private long locationTime;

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

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAzimut() {
        return azimut;
    }

    public void setAzimut(double azimut) {
        this.azimut = azimut;
    }

    public boolean getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }
}
