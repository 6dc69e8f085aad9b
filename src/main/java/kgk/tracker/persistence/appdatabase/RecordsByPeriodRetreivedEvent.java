/*
 * Carries the location records that AppDatabase.getRecordsByPeriod found to EventBus subscribers;
 * when AppDatabase posts it, the list is empty rather than null if nothing matched.
 */
package kgk.tracker.persistence.appdatabase;

import java.util.List;

import kgk.tracker.persistence.locationstorage.LocationRecord;

public class RecordsByPeriodRetreivedEvent
{

    private List<LocationRecord> locationRecords;

    public List<LocationRecord> getLocationRecords()
    {
        return locationRecords;
    }

    public void setLocationRecords(List<LocationRecord> locationRecords)
    {
        this.locationRecords = locationRecords;
    }
}
