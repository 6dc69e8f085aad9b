/*
 * Declares the location-record store: writing a fix with its date and history flag, reading unsent
 * or period-bounded records, updating send status, and pruning by a day limit. None of its methods
 * return data.
 */
package kgk.tracker.persistence.locationstorage;

import kgk.tracker.core.currentlocationservice.CurrentLocationState;

public interface LocationStorage {
    void writeLocation(CurrentLocationState currentLocationState, long dateInMillis, boolean historyStatus);
    void getUnsentLocationRecords();
    void updateSendStatus(int id, int sendStatus);
    void getRecordsByPeriod(long startDateInMillis, long endDateInMillis);
    void deleteOldRecords();
    void setMaxStoringPeriodInDays(int maxStoringPeriodInDays);
}
