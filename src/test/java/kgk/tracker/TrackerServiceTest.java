/*
 * Exercises the tracker's background parts under Robolectric: the tracker service and what it
 * registers on `EventBus`, the location service and its accelerometer gate, the periodic writer
 * and its period limits, the alarm clock, the scheduler's hour window and manual mode, and the
 * socket's response to network changes. Fixes come from the base class's `fix`, and looper time
 * passes through `AndroidHost.run`. Events are gathered with `Collector`, and `waitFor` polls for
 * them. Because scheduler tests move the default time zone, the zone captured when the test object
 * is built is restored after each test.
 */
package kgk.tracker;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Checkable;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.clock.AlarmClock;
import kgk.tracker.core.clock.ServerAndSystemClock;
import kgk.tracker.core.currentlocationservice.CurrentLocationService;
import kgk.tracker.core.locationwriterservice.LocationWriterService;
import kgk.tracker.core.locationwriterservice.LocationWriterServicePeriodic;
import kgk.tracker.core.locationwriterservice.event.WritePeriodChanged;
import kgk.tracker.core.schedulerservice.SchedulerService;
import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.network.socketservice.SocketConnectionService;
import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.presentation.model.LocationDataForUiEvent;
import kgk.tracker.presentation.model.SoundAnnouncer;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackerServiceTest extends AppTestBase {

    /**
     * The zone is captured when JUnit builds the test object, which happens before any test
     * changes it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void trackerSwitchStartsAndStopsTheServiceAndItsParts() throws Exception {
        grantPermissions();
        settings.saveSettingAsBoolean("tracker_service_status", false);
        MainActivity activity = launch();
        View trackerSwitch = activity.findViewById(R.id.trackerSwitch);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        EventBus bus = EventBus.getDefault();

        // The click does not toggle the switch by itself; the switch only changes after the
        // password dialog is answered.
        trackerSwitch.performClick();
        assertFalse(((Checkable) trackerSwitch).isChecked());
        answerDialog(R.id.passwordEditText, MASTER_PASSWORD);
        TrackerService service = (TrackerService) AndroidHost.running(TrackerService.class);
        assertNotNull(service);
        assertTrue(((Checkable) trackerSwitch).isChecked());
        // The service runs in the foreground, and tapping its notification opens the main
        // activity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Starting the tracker registers the clock, the sound announcer and the socket on the bus,
        // and adds a location listener. Stopping it undoes all four.
        assertTrue(bus.isRegistered(ServerAndSystemClock.getInstance()));
        assertTrue(bus.isRegistered(SoundAnnouncer.getInstance()));
        assertTrue(bus.isRegistered(SocketConnectionService.getInstance()));
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        trackerSwitch.performClick();
        answerDialog(R.id.passwordEditText, MASTER_PASSWORD);
        assertNull(AndroidHost.running(TrackerService.class));
        assertFalse(((Checkable) trackerSwitch).isChecked());
        assertFalse(bus.isRegistered(ServerAndSystemClock.getInstance()));
        assertFalse(bus.isRegistered(SoundAnnouncer.getInstance()));
        assertFalse(bus.isRegistered(SocketConnectionService.getInstance()));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fixesFeedTheLocationStateAndLosingTheFixZeroesIt() throws Exception {
        grantPermissions();
        CurrentLocationService service = CoreFactory.provideCurrentLocationService();
        service.turnOn();

        // The third argument is the speed, which is stored in the state unchanged at 10.
        fix(55.75, 37.61, 10);
        assertEquals(55.75, service.getCurrentLocationState().getLatitude(), 0);
        assertEquals(10, service.getCurrentLocationState().getSpeed(), 0);
        assertTrue(service.isLocationProviderEnabled());

        // Turning the GPS provider off clears the state to zeros and marks the provider disabled.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AndroidHost.run(Duration.ofMillis(10));
        assertEquals(0, service.getCurrentLocationState().getLatitude(), 0);
        assertEquals(0, service.getCurrentLocationState().getSpeed(), 0);
        assertFalse(service.isLocationProviderEnabled());
    }

    @Test
    public void withMovementDetectionTheAccelerometerDecidesWhetherAFixMoves() throws Exception {
        grantPermissions();
        settings.saveSettingAsBoolean("accelerometer_movement_detection_status", true);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        CurrentLocationService service = CoreFactory.provideCurrentLocationService();
        service.turnOn();

        // With movement detection on and no accelerometer samples yet, the first fix is taken but
        // the second, at 55.80, is ignored.
        fix(55.75, 37.61, 0);
        fix(55.80, 37.61, 0);
        assertEquals(55.75, service.getCurrentLocationState().getLatitude(), 0);
        assertTrue(service.isLocationProviderEnabled());

        // A swing of 3 reads as movement, so the next fix is applied.
        accelerate(sensorManager, accelerometer, 3);
        fix(55.80, 37.61, 0);
        assertEquals(55.80, service.getCurrentLocationState().getLatitude(), 0);

        // A steady reading of gravity reads as standing still again, so the fix at 55.85 is
        // dropped and 55.80 stays.
        accelerate(sensorManager, accelerometer, 0);
        fix(55.85, 37.61, 0);
        assertEquals(55.80, service.getCurrentLocationState().getLatitude(), 0);
    }

    /**
     * One block of samples whose magnitude swings around gravity by the given amount.
     */
    private void accelerate(SensorManager sensorManager, Sensor accelerometer, float swing) {
        // The samples alternate above and below gravity. With a swing of 3, the magnitudes are
        // about 12.8 and 6.8; with 0, each sample equals gravity.
        for (int sample = 0; sample < 52; sample++) {
            float z = SensorManager.GRAVITY_EARTH + (sample % 2 == 0 ? swing : -swing);
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
    }

    @Test
    public void writerStoresARecordEachWritePeriodAndPostsItToTheScreen() throws Exception {
        grantPermissions();
        Collector<LocationDataForUiEvent> screen = new Collector<>(LocationDataForUiEvent.class);
        CoreFactory.provideCurrentLocationService().turnOn();
        // 10.123 comes back as 36.44 in the stored record: 10.123 times 3.6 is 36.4428, kept to
        // two decimals.
        fix(55.75, 37.61, 10.123f);
        LocationWriterService writer = CoreFactory.provideLocationWriterService();

        // The service restarting at once leaves one writer, not two
        writer.turnOn();
        writer.turnOff();
        writer.turnOn();
        // Two records are written one write period apart. A second writer left running would give
        // a gap smaller than the period between the two dates.
        waitFor(() -> screen.events.size() == 2, 15);
        writer.turnOff();

        assertEquals(55.75, screen.events.get(0).getLatitude(), 0);
        List<LocationRecord> records = storedRecords();
        assertEquals(2, records.size());
        assertEquals(36.44, records.get(0).getSpeed(), 0);
        assertTrue(records.get(0).getGpsStatus());
        assertEquals(writer.getWritePeriod(), records.get(1).getDate() - records.get(0).getDate());
    }

    @Test
    public void writePeriodIsKeptWithinFiveToSixtySecondsAndSaved() throws Exception {
        Collector<WritePeriodChanged> changes = new Collector<>(WritePeriodChanged.class);
        LocationWriterService writer = CoreFactory.provideLocationWriterService();

        // The period is clamped to 5 to 60 seconds: 3 becomes 5 and 90 becomes 60. Each call posts
        // a change event, three in all.
        writer.setWritePeriod(3);
        assertEquals(5, writer.getWritePeriod());
        writer.setWritePeriod(90);
        assertEquals(60, writer.getWritePeriod());
        writer.setWritePeriod(30);
        assertEquals(3, changes.events.size());
        // Clearing the singleton makes the factory build a new writer. That writer reads 30 back,
        // so the period was saved and not just held in memory.
        setStatic(LocationWriterServicePeriodic.class, "instance", null);
        assertEquals(30, CoreFactory.provideLocationWriterService().getWritePeriod());
    }

    @Test
    public void withoutAFixTheWriterStoresEveryTwentySecondsTimedByTheClock() throws Exception {
        grantPermissions();
        Collector<LocationDataForUiEvent> screen = new Collector<>(LocationDataForUiEvent.class);
        CoreFactory.provideCurrentLocationService().turnOn();
        LocationWriterService writer = CoreFactory.provideLocationWriterService();
        long start = Calendar.getInstance().getTimeInMillis();

        writer.turnOn();
        // With no fix, the first record comes only after about twenty seconds, which is why the
        // test allows 25 and checks that at least 19 have passed.
        waitFor(() -> !screen.events.isEmpty(), 25);
        writer.turnOff();

        assertTrue(Calendar.getInstance().getTimeInMillis() - start >= 19000);
        LocationRecord record = storedRecords().get(0);
        // A record written without a fix has GPS status false, and its date comes from the app
        // clock, within 2 seconds of it.
        assertFalse(record.getGpsStatus());
        assertEquals((double) CoreFactory.provideClock().getTime(), record.getDate(), 2);
    }

    @Test
    public void theAlarmClockCountsTheSecondsThatPassBetweenBatchedAlarms() {
        AlarmClock clock = AlarmClock.getInstance();
        clock.turnOn();
        long start = clock.getTime();
        // The alarm is delivered once after 61 seconds have passed, and the clock advances by the
        // whole 61 seconds, not by one alarm's worth.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        clock.onReceive(app, new Intent(app, AlarmClock.class));
        clock.turnOff();
        assertEquals(start + 61, clock.getTime());
    }

    @Test
    public void schedulerRunsTheTrackerFromSevenToTwentyOneOnly() throws Exception {
        settings.saveSettingAsBoolean("scheduler_status", true);

        // The window is 7 to 21 with the end excluded: hour 7 starts the tracker, hour 21 stops
        // it, and each decision is saved as the tracker status.
        atLocalHour(7);
        assertTrue(schedulerStartsTracker());
        assertTrue(settings.loadSettingAsBoolean("tracker_service_status", false));
        atLocalHour(21);
        assertFalse(schedulerStartsTracker());
        assertFalse(settings.loadSettingAsBoolean("tracker_service_status", true));
    }

    @Test
    public void aHandSwitchRulesForItsDayAndWithTheSchedulerOffTheSavedStateRules() throws Exception {
        settings.saveSettingAsBoolean("scheduler_status", true);
        settings.saveSettingAsBoolean("tracker_service_status", true);
        settings.saveSettingAsBoolean("scheduler_service_manual_mode_status", true);
        // At 23, outside the window, manual mode set for today keeps the tracker on.
        atLocalHour(23);
        int today = Calendar.getInstance().get(Calendar.DATE);
        settings.saveSettingAsInt("scheduler_service_manual_mode_day", today);
        assertTrue(schedulerStartsTracker());

        // today % 28 + 1 always differs from today: for example, 5 gives 6 and 28 gives 1. A
        // manual day that is not today is dropped, and the scheduler goes back to the hour window.
        settings.saveSettingAsInt("scheduler_service_manual_mode_day", today % 28 + 1);
        assertFalse(schedulerStartsTracker());
        assertFalse(settings.loadSettingAsBoolean("scheduler_service_manual_mode_status", true));

        // With the scheduler off, the saved tracker status rules, so the tracker stops even at
        // noon.
        settings.saveSettingAsBoolean("scheduler_status", false);
        settings.saveSettingAsBoolean("tracker_service_status", false);
        atLocalHour(12);
        assertFalse(schedulerStartsTracker());
    }

    private void atLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is chosen so that local time reads the wanted hour. For hour 7 at UTC hour
        // 10, floorMod(7 − 10 + 12, 24) − 12 = −3, giving GMT-3. The result always lies between
        // −12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utcHour + 12, 24) - 12)));
    }

    /**
     * Creates the scheduler and tells whether its first check starts the tracker or stops it.
     */
    private boolean schedulerStartsTracker() throws Exception {
        // Creating the scheduler makes its first check. That check shows up as either a started or
        // a stopped service on the application shadow.
        ServiceController<SchedulerService> scheduler = Robolectric.buildService(SchedulerService.class).create();
        long end = System.currentTimeMillis() + 5000;
        try {
            while (System.currentTimeMillis() < end) {
                // The queue is polled every 10 ms for up to 5 seconds. A started service is
                // checked before a stopped one.
                if (shadowOf(app).getNextStartedService() != null) {
                    return true;
                }
                if (shadowOf(app).getNextStoppedService() != null) {
                    return false;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("the scheduler decided nothing");
        } finally {
            // The scheduler is destroyed after every call, so each call to this helper makes a
            // fresh first check.
            scheduler.destroy();
        }
    }

    @Test
    public void networkChangesTurnTheSocketOnAndOff() throws Exception {
        grantPermissions();
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class).create();
        SocketConnectionService socket = SocketConnectionService.getInstance();
        assertTrue(EventBus.getDefault().isRegistered(socket));
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        // The connected network is kept so it can be restored once the loss has been broadcast.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        // With no active network, the connectivity broadcast makes the socket leave the bus.
        // Restoring the network brings it back.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.run(Duration.ofMillis(10));
        assertFalse(EventBus.getDefault().isRegistered(socket));

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.run(Duration.ofMillis(10));
        assertTrue(EventBus.getDefault().isRegistered(socket));
        tracker.destroy();
    }
}
