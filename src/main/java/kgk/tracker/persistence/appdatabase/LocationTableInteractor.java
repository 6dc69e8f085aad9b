/*
 * Contract for storing location records, marking them sent, and querying or pruning them;
 * AppDatabase delivers query results as EventBus events.
 */
package kgk.tracker.persistence.appdatabase;

import kgk.tracker.persistence.locationstorage.LocationRecord;

public interface LocationTableInteractor
{

    void writeLocation(LocationRecord locationRecord);

    void getUnsentLocationRecords();

    void updateSendStatus(int id, int sendStatus);

    void getRecordsByPeriod(long startDate, long endDate);

    void deleteOldRecords(int daysOld);
}
