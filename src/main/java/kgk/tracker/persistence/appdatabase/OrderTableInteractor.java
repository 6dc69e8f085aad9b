/*
 * Contract for storing order records, marking them sent, and querying or pruning them; AppDatabase
 * posts query results through EventBus.
 */
package kgk.tracker.persistence.appdatabase;

import kgk.tracker.persistence.orderstorage.OrderRecord;

public interface OrderTableInteractor {
    void writeOrder(OrderRecord orderRecord);

    void getUnsentOrderRecords();

    void updateSendOrderStatus(int id, int sendStatus);

    void getOrderRecordsByPeriod(long startDate, long endDate);

    void deleteOldOrderRecords(int daysOld);
}
