/*
 * A mutable row of stored location history that LocationPacket later frames. The packet sends its
 * date as four bytes, its coordinates times a million, and its speed, altitude and azimut rounded
 * to two bytes each.
 */
package kgk.tracker.persistence.locationstorage;

/**
 * One row of the location table; the date is in seconds and the speed in km/h.
 */
public class LocationRecord {

    /**
     * Returned by LocationPacket.getId, so it identifies the packet built from this row.
     */
    private int id;
    private long date;
    private double latitude;
    private double longitude;
    /**
     * Only the low byte reaches the packet, so 300 satellites would go out as 44.
     */
    private int satellites;
    /**
     * Rounded to a whole km/h when framed, so 12.5 becomes 13.
     */
    private double speed;
    private double altitude;
    private double azimut;
    private boolean gpsStatus;
    /**
     * Becomes bit 1 of the packet's flag byte, with gpsStatus as bit 0.
     */
    private boolean historyStatus;
    /**
     * Unlike the other two flags, not written into the packet.
     */
    private boolean sendStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public boolean getHistoryStatus() {
        return historyStatus;
    }

    public void setHistoryStatus(boolean historyStatus) {
        this.historyStatus = historyStatus;
    }

    public boolean getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(boolean sendStatus) {
        this.sendStatus = sendStatus;
    }
}
