/*
 * A mutable row of stored order history: an order number together with the position, date and
 * status flags that go with it. Each field has a getter and setter with no checks.
 */
package kgk.tracker.persistence.orderstorage;

/**
 * One row of the order table; the date is in seconds.
 */
public class OrderRecord {

    private int id;
    private long pointId;
    /**
     * Seconds, so a value taken from System.currentTimeMillis must be divided by 1000.
     */
    private long date;
    private double latitude;
    private double longitude;
    /**
     * Free text rather than a number type, so leading zeros are kept, and it stays null until set.
     */
    private String orderNumber;
    /**
     * The same three status flags that LocationRecord carries.
     */
    private boolean gpsStatus;
    private boolean historyStatus;
    private boolean sendStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPointId() {
        return pointId;
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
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

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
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
