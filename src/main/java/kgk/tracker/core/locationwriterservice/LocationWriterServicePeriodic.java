package kgk.tracker.core.locationwriterservice;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.clock.Clock;
import kgk.tracker.core.currentlocationservice.CurrentLocationService;
import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.core.locationwriterservice.event.WritePeriodChanged;
import kgk.tracker.os.Utils;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.orderstorage.OrderStorage;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.model.LocationDataForUiEvent;

import org.greenrobot.eventbus.EventBus;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DATA_SEND_INTERVAL;

/**
 * Singleton. While it is on, it sleeps for the write period, stores the current location and posts
 * it to the UI. Without a location provider it writes about every 20 seconds instead.
 */
public class LocationWriterServicePeriodic implements LocationWriterService {

    private static final String TAG = LocationWriterServicePeriodic.class.getSimpleName();

    private static final int MIN_WRITE_PERIOD = 5;
    private static final int MAX_WRITE_PERIOD = 60;
    private static final int PING_INTERVAL = 5;
    private static final int WRITE_PERIOD_GPS_DISABLED = 20;

    private static LocationWriterServicePeriodic instance;
    /**
     * Static, so every instance shares the period. The writer loop reads it on each pass, so a
     * change applies from the next sleep.
     */
    private static int writePeriod = MIN_WRITE_PERIOD;

    private SettingsStorage settingsStorage;

    private LocationStorage locationStorage;
    private OrderStorage orderStorage;
    private volatile boolean threadSwitch;
    // The threads of the latest turnOn; a thread that is no longer named here stops
    private volatile Thread locationWriterHandlerThread;
    private volatile Thread deleteOldRecordsThread;


    /**
     * Restores the period saved by setWritePeriod, falling back to 5 seconds.
     */
    private LocationWriterServicePeriodic() {
        settingsStorage = PersistenceFactory.provideSettingsStorage();
        writePeriod = settingsStorage.loadSettingAsInt(DATA_SEND_INTERVAL, MIN_WRITE_PERIOD);
    }

    public static LocationWriterServicePeriodic getInstance() {
        if (instance == null) {
            instance = new LocationWriterServicePeriodic();
        }
        return instance;
    }

    @Override
    public void turnOn() {
        // Set before the threads start so the writer loop runs. The storages are fetched before
        // either thread starts because both runnables use them.
        threadSwitch = true;
        locationStorage = PersistenceFactory.provideLocationStorage();
        orderStorage = PersistenceFactory.provideOrderStorage();
        locationWriterHandlerThread = new Thread(new LocationWriterRunnable());
        locationWriterHandlerThread.start();
        deleteOldRecordsThread = new Thread(new DeleteOldRecordsRunnable());
        deleteOldRecordsThread.start();
        Log.d(TAG, ": turnOn: ");
    }

    @Override
    public void turnOff() {
        // Both threads check this at the top of their loops; the interrupts end their sleeps, so
        // they stop before the next write or purge. A pass still running can reach the nulled
        // storages, and their NullPointerException catches absorb that.
        threadSwitch = false;
        locationStorage = null;
        orderStorage = null;
        locationWriterHandlerThread.interrupt();
        deleteOldRecordsThread.interrupt();
        Log.d(TAG, ": turnOff: ");
    }

    private class LocationWriterRunnable implements Runnable {

        private CurrentLocationService currentLocationService;
        private Clock clock;

        LocationWriterRunnable() {
            currentLocationService = CoreFactory.provideCurrentLocationService();
            clock = CoreFactory.provideClock();
        }

        @Override
        public void run() {

            // time never moves backwards. It takes the fix's time when that is newer and otherwise
            // grows by the seconds slept, so records keep increasing timestamps even when the fix
            // is stale.
            long time = 0;
            long pingCounter = 0;

            while (threadSwitch && Thread.currentThread() == locationWriterHandlerThread) {
                if (currentLocationService.isLocationProviderEnabled()) {

                    try {
                        // The sleep comes before the read, so the first record is written one
                        // period after turnOn.
                        TimeUnit.SECONDS.sleep(writePeriod);
                        CurrentLocationState currentLocationState = currentLocationService.getCurrentLocationState();
                        if (time < currentLocationState.getLocationTime()) {
                            time = currentLocationState.getLocationTime();
                        }
                        // The last argument is true when no network is available.
                        locationStorage.writeLocation(currentLocationState, time, !new Utils().isNetowrkAvailable());
                        LocationDataForUiEvent locationDataForUiEvent = new LocationDataForUiEvent();
                        locationDataForUiEvent.setSatellitesCount(currentLocationState.getSatellites());
                        locationDataForUiEvent.setLatitude(currentLocationState.getLatitude());
                        locationDataForUiEvent.setLongitude(currentLocationState.getLongitude());
                        locationDataForUiEvent.setAzimuth(currentLocationState.getAzimut());
                        EventBus.getDefault().post(locationDataForUiEvent);

                    } catch (InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch as well, so time advances even when a pass failed.
                    time = time + writePeriod;
                } else {
                    // 20 / 5 = 4, so every fourth 5-second tick writes and the other three only
                    // sleep.
                    pingCounter++;
                    try {
                        // Without a location provider, write only every WRITE_PERIOD_GPS_DISABLED seconds
                        if (pingCounter % (WRITE_PERIOD_GPS_DISABLED / PING_INTERVAL) == 0) {
                            TimeUnit.SECONDS.sleep(MIN_WRITE_PERIOD);
                            CurrentLocationState currentLocationState = currentLocationService.getCurrentLocationState();
                            if (time < currentLocationState.getLocationTime()) {
                                time = currentLocationState.getLocationTime();
                            }
                            // If there is no fix time and none recorded yet, the clock supplies
                            // the time.
                            if (time == 0) {
                                time = clock.getTime();
                            }
                            locationStorage.writeLocation(currentLocationState, time, !new Utils().isNetowrkAvailable());
                            LocationDataForUiEvent locationDataForUiEvent = new LocationDataForUiEvent();
                            locationDataForUiEvent.setSatellitesCount(currentLocationState.getSatellites());
                            locationDataForUiEvent.setLatitude(currentLocationState.getLatitude());
                            locationDataForUiEvent.setLongitude(currentLocationState.getLongitude());
                            locationDataForUiEvent.setAzimuth(currentLocationState.getAzimut());
                            EventBus.getDefault().post(locationDataForUiEvent);
                        } else {
                            TimeUnit.SECONDS.sleep(MIN_WRITE_PERIOD);
                        }
                    } catch (InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Added on every tick, whether it wrote or not, so time tracks the seconds
                    // slept. Until a time is known it stays 0, so the first write takes the clock's.
                    if (time != 0) {
                        time = time + MIN_WRITE_PERIOD;
                    }
                }
            }
        }
    }

    /**
     * Purges old location and order records once, then again every 24 hours until turnOff.
     */
    private class DeleteOldRecordsRunnable implements Runnable {
        @Override
        public void run() {
            while (threadSwitch && Thread.currentThread() == deleteOldRecordsThread) {
                try {
                    locationStorage.deleteOldRecords();
                    orderStorage.deleteOldOrderRecords();
                    TimeUnit.HOURS.sleep(24L);
                } catch (InterruptedException | NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public int getWritePeriod() {
        return writePeriod;
    }

    @Override
    public void setWritePeriod(int writePeriod) {
        if (writePeriod < MIN_WRITE_PERIOD) {
            writePeriod = MIN_WRITE_PERIOD;
        }
        if (writePeriod > MAX_WRITE_PERIOD) {
            writePeriod = MAX_WRITE_PERIOD;
        }
        settingsStorage.saveSettingAsInt(DATA_SEND_INTERVAL, writePeriod);
        // Qualified because the parameter shadows the static field.
        LocationWriterServicePeriodic.writePeriod = writePeriod;
        EventBus.getDefault().post(new WritePeriodChanged());
    }

}
