package kgk.tracker;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.settingsstorage.SettingsConstants;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here, and does Android's part: the device's IMEI, SIM
 * serial and sound, the user allowing the permissions the app asks for, the services the app starts
 * and stops, and the GPS fix. Not a test; run it as
 * {@code mvn test -Dtest=StartApp -Dseconds=60 -Dfix=55.751244,37.618423}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setDeviceId("356938035643809");
        shadowOf(telephonyManager).setSimSerialNumber("8970101234567890123");
        SettingsStorage settingsStorage = PersistenceFactory.provideSettingsStorage();
        settingsStorage.saveSettingAsString(SettingsConstants.SOCKET_SERVER_NAME, "127.0.0.1");
        settingsStorage.saveSettingAsString(SettingsConstants.SEND_ORDER_URL, "http://127.0.0.1:9080/mobile/save_visit_points");

        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }

        String fix = System.getProperty("fix");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        while (System.currentTimeMillis() < end) {
            if (fix != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(fix.split(",")[0]));
                location.setLongitude(Double.parseDouble(fix.split(",")[1]));
                location.setTime(Calendar.getInstance().getTimeInMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setAccuracy(5);
                shadowOf(locationManager).simulateLocation(location);
            }
            AndroidHost.run(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }

        View trackerSwitch = activity.findViewById(R.id.trackerSwitch);
        ImageView satellitesStatusIcon = activity.findViewById(R.id.satellitesStatusIcon);
        System.out.println("Title:        " + activity.getTitle());
        System.out.println("Tracker:      " + (AndroidHost.running(TrackerService.class) != null ? "running" : "stopped"));
        System.out.println("Location:     " + ((TextView) activity.findViewById(R.id.locationDataTextView)).getText());
        System.out.println("Satellites:   " + (shadowOf(satellitesStatusIcon.getDrawable()).getCreatedFromResId() == R.drawable.satellites_found ? "found" : "lost"));
        System.out.println("Tracker switch " + (trackerSwitch.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", "
                + (((android.widget.Checkable) trackerSwitch).isChecked() ? "on" : "off"));
        System.out.println("Order field " + (activity.findViewById(R.id.orderField).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", send " + (activity.findViewById(R.id.sendOrderButton).isEnabled() ? "enabled" : "disabled"));
    }
}
