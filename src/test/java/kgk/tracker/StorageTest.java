/*
 * Writes location and order records through the storages from `PersistenceFactory` and reads them
 * back through events that `await` waits for. This covers the query by period, the query for
 * unsent records with its send status, and the purge of records older than the saved storing
 * period. Each test gets fresh storages from `openStorages`.
 */
package kgk.tracker;

import java.util.Calendar;
import java.util.List;

import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.RecordsByPeriodRetreivedEvent;
import kgk.tracker.persistence.appdatabase.UnsentLocationRecordsRetrievedEvent;
import kgk.tracker.persistence.appdatabase.UnsentOrderRecordsRetrievedEvent;
import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.orderstorage.OrderRecord;
import kgk.tracker.persistence.orderstorage.OrderStorage;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StorageTest extends AppTestBase {

    private LocationStorage locationStorage;
    private OrderStorage orderStorage;

    @Before
    public void openStorages() {
        locationStorage = PersistenceFactory.provideLocationStorage();
        orderStorage = PersistenceFactory.provideOrderStorage();
    }

    /**
     * Only the latitude and the date vary between records. The other fields are fixed, so a test
     * can tell records apart by latitude.
     */
    private void writeLocation(double latitude, long date) {
        CurrentLocationState state = new CurrentLocationState();
        state.setLatitude(latitude);
        state.setLongitude(37.61);
        state.setSatellites(7);
        state.setSpeed(2.5);
        locationStorage.writeLocation(state, date, false);
    }

    private List<LocationRecord> unsentRecords() throws Exception {
        // The storage answers by posting an event; `await` runs the query and waits for that
        // event.
        return await(UnsentLocationRecordsRetrievedEvent.class, locationStorage::getUnsentLocationRecords).getLocationRecords();
    }

    @Test
    public void locationStorageGivesRecordsByPeriodUnsentRecordsAndSendStatus() throws Exception {
        writeLocation(55.1, 100);
        writeLocation(55.2, 200);
        writeLocation(55.3, 300);

        // Both bounds are excluded: of the dates 100, 200 and 300, only 200 lies strictly inside
        // (100, 300).
        List<LocationRecord> inPeriod = await(RecordsByPeriodRetreivedEvent.class,
                () -> locationStorage.getRecordsByPeriod(100, 300)).getLocationRecords();
        assertEquals(1, inPeriod.size());
        LocationRecord record = inPeriod.get(0);
        assertEquals(55.2, record.getLatitude(), 0);
        assertEquals(37.61, record.getLongitude(), 0);
        assertEquals(7, record.getSatellites());
        // The speed was written as 2.5 and reads back as 9.0, which is 2.5 times 3.6.
        assertEquals(9.0, record.getSpeed(), 0);

        assertEquals(3, unsentRecords().size());
        // Setting status 1 on the 200 record takes it out of the unsent query. The remaining two
        // come back in date order, 55.1 then 55.3.
        locationStorage.updateSendStatus(record.getId(), 1);
        List<LocationRecord> unsent = unsentRecords();
        assertEquals(2, unsent.size());
        assertEquals(55.1, unsent.get(0).getLatitude(), 0);
        assertEquals(55.3, unsent.get(1).getLatitude(), 0);
    }

    @Test
    public void recordsAndOrdersOlderThanTheStoringPeriodArePurged() throws Exception {
        settings.saveSettingAsInt("max_storing_limit_in_days", 10);
        // Record dates are in seconds, so the milliseconds are divided by 1000, and a day is 86400
        // seconds.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        // With a 10-day limit, the record 11 days old is past it and the one 9 days old is within
        // it. The orders use the same two ages.
        writeLocation(55.1, now - 11 * 86400);
        writeLocation(55.2, now - 9 * 86400);
        for (String orderNumber : List.of("old", "new")) {
            OrderRecord order = new OrderRecord();
            order.setOrderNumber(orderNumber);
            order.setDate(now - (orderNumber.equals("old") ? 11 : 9) * 86400);
            order.setPointId(164524);
            order.setLatitude(55.75);
            order.setLongitude(37.61);
            order.setGpsStatus(true);
            orderStorage.writeOrder(order);
        }

        // Each storage purges its own table; the location purge leaves orders alone.
        locationStorage.deleteOldRecords();
        orderStorage.deleteOldOrderRecords();

        List<LocationRecord> records = unsentRecords();
        assertEquals(1, records.size());
        assertEquals(55.2, records.get(0).getLatitude(), 0);
        List<OrderRecord> orders = await(UnsentOrderRecordsRetrievedEvent.class, orderStorage::getUnsentOrderRecords).getOrderRecords();
        assertEquals(1, orders.size());
        OrderRecord order = orders.get(0);
        assertEquals("new", order.getOrderNumber());
        // The kept order keeps every field it was written with, including its date in seconds.
        assertEquals(now - 9 * 86400, order.getDate());
        assertEquals(164524, order.getPointId());
        assertEquals(55.75, order.getLatitude(), 0);
        assertEquals(true, order.getGpsStatus());
    }
}
