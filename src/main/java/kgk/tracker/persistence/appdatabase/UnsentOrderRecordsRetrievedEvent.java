/*
 * Carries up to 10000 unsent order rows to EventBus subscribers; its package-private setter lets
 * only this package fill it.
 */
package kgk.tracker.persistence.appdatabase;

import java.util.List;

import kgk.tracker.persistence.orderstorage.OrderRecord;

public class UnsentOrderRecordsRetrievedEvent
{

    private List<OrderRecord> orderRecords;

    public List<OrderRecord> getOrderRecords()
    {
        return orderRecords;
    }

    void setOrderRecords(List<OrderRecord> orderRecords)
    {
        this.orderRecords = orderRecords;
    }
}
