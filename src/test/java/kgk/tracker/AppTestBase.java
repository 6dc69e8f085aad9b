/*
 * Base for Robolectric tests that run the whole app. Before each test it clears the app's
 * singletons and the default EventBus by reflection, resets AndroidHost, and fakes the phone's
 * IMEI, SIM serial and media playback. Helpers launch MainActivity, answer dialogs, feed GPS
 * positions and turn the looper through AndroidHost.run until a condition holds.
 */
package kgk.tracker;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kgk.tracker.core.clock.ServerAndSystemClock;
import kgk.tracker.core.currentlocationservice.CurrentLocationServiceGoogleFLPC;
import kgk.tracker.core.currentlocationservice.CurrentLocationServiceGoogleMovement;
import kgk.tracker.core.locationwriterservice.LocationWriterServicePeriodic;
import kgk.tracker.network.NetworkService;
import kgk.tracker.network.socketservice.SocketConnectionService;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.AppDatabase;
import kgk.tracker.persistence.appdatabase.RecordsByPeriodRetreivedEvent;
import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.model.SoundAnnouncer;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with a new app: no singletons or EventBus subscribers left from another test,
 * a device with an IMEI, a SIM serial and sound, and no service running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Given to the shadow TelephonyManager as the device id, which Utils.getPhoneImei, and so
     * AuthPacketImei, reads.
     */
    static final String IMEI = "356938035643809";
    /**
     * The same string CoreFactory.provideMasterPassword returns, so tests can get past the
     * password dialogs.
     */
    static final String MASTER_PASSWORD = "MASTER_PASSWORD_PLACEHOLDER";

    protected Application app;
    protected SettingsStorage settings;

    @Before
    public void startClean() throws Exception {
        // Each listed class must have a static field named exactly instance, or setup fails with
        // NoSuchFieldException. For a lazily built singleton such as NetworkService, nulling the
        // field makes the next getInstance build a fresh one.
        for (Class<?> singleton : List.of(AppDatabase.class, SocketConnectionService.class, NetworkService.class,
                LocationWriterServicePeriodic.class, SoundAnnouncer.class, ServerAndSystemClock.class,
                CurrentLocationServiceGoogleFLPC.class, CurrentLocationServiceGoogleMovement.class)) {
            setStatic(singleton, "instance", null);
        }
        // EventBus.getDefault rebuilds its default bus when this is null, so subscribers
        // registered by an earlier test are dropped.
        setStatic(EventBus.class, "defaultInstance", null);
        AndroidHost.reset();
        app = RuntimeEnvironment.getApplication();
        settings = PersistenceFactory.provideSettingsStorage();
        // Gives every data source a default media description, since the shadow MediaPlayer
        // rejects sources it has no information for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setDeviceId(IMEI);
        shadowOf(telephonyManager).setSimSerialNumber("8970101234567890123");
    }

    @After
    public void stopServices() {
        AndroidHost.reset();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Granting before launch makes MainActivity skip its permission request, since it only asks
     * when fine location or phone state is missing.
     */
    void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    MainActivity launch() throws Exception {
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume, so the scheduler service has
        // been asked to start by the time it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        AndroidHost.run(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Answers the permission dialog as a user who allows all.
     */
    void allowRequestedPermissions(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so with three permissions the
        // result is {0, 0, 0} and MainActivity tells the presenter location was granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /**
     * Delivers a GPS fix as the device would, five seconds after the last.
     */
    void fix(double latitude, double longitude, float speed) throws Exception {
        AndroidHost.run(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(Calendar.getInstance().getTimeInMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        AndroidHost.run(Duration.ofMillis(10));
    }

    /**
     * Types into the latest dialog's text field and presses its OK button.
     */
    static void answerDialog(int editTextId, String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editTextId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.run(Duration.ofMillis(10));
    }

    /**
     * Runs the app, Android's part included, until the condition holds; fails after the timeout.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (!condition.getAsBoolean()) {
            // Checked before each extra pass, so a condition that is already true never fails,
            // even after the timeout.
            assertTrue("timed out", System.currentTimeMillis() < end);
            AndroidHost.run(Duration.ofMillis(100));
            // The real sleep gives background threads time to post their results; with seconds = 5
            // the loop makes at most about 50 passes.
            Thread.sleep(100);
        }
    }

    /**
     * Runs a storage query and returns the event it posts.
     */
    static <E> E await(Class<E> type, Runnable query) throws Exception {
        // Registered before the query runs, so an event posted on the calling thread is not
        // missed.
        Collector<E> collector = new Collector<>(type);
        query.run();
        waitFor(() -> !collector.events.isEmpty(), 5);
        EventBus.getDefault().unregister(collector);
        return collector.events.get(0);
    }

    static List<LocationRecord> storedRecords() throws Exception {
        return await(RecordsByPeriodRetreivedEvent.class,
                () -> PersistenceFactory.provideLocationStorage().getRecordsByPeriod(0, Long.MAX_VALUE)).getLocationRecords();
    }

    /**
     * Collects every event of one type that the app posts.
     */
    public static class Collector<T> {
        /**
         * Thread-safe because EventBus may post from a background thread while waitFor reads on
         * the test thread.
         */
        final List<T> events = new CopyOnWriteArrayList<>();
        private final Class<T> type;

        Collector(Class<T> type) {
            this.type = type;
            EventBus.getDefault().register(this);
        }

        /**
         * Subscribing to Object receives every posted event, since EventBus by default also
         * delivers events to subscribers of their supertypes; onEvent then filters by type.
         */
        @Subscribe
        public void onEvent(Object event) {
            if (type.isInstance(event)) {
                events.add(type.cast(event));
            }
        }
    }
}
