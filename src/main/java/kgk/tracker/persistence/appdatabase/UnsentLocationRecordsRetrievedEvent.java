/*
 * Carries up to 10000 unsent location rows from AppDatabase to EventBus subscribers, which then
 * mark each row sent by its id.
 */
package kgk.tracker.persistence.appdatabase;

import java.util.List;

import kgk.tracker.persistence.locationstorage.LocationRecord;

public class UnsentLocationRecordsRetrievedEvent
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
