/*
 * Declares the order-record store: write, read unsent or by period, update send status, prune old
 * records, and set a storing period.
 */
package kgk.tracker.persistence.orderstorage;

public interface OrderStorage {
    void writeOrder(OrderRecord orderRecord);
    void getUnsentOrderRecords();
    void updateOrderSendStatus(int id, int sendStatus);
    void getOrderRecordsByPeriod(long startDateInMillis, long endDateInMillis);
    void deleteOldOrderRecords();
    void setMaxStoringPeriodInDays(int maxStoringPeriodInDays);
}
