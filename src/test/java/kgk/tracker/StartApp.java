package kgk.tracker;

import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.persistence.settingsstorage.SettingsConstants;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here, and does Android's part (see AppTestBase; the
 * device has a connected network already): the user allowing the permissions the app asks for,
 * the services the app starts and stops, and a GPS fix every five seconds. Not a test; run it as
 * {@code mvn test -Dtest=StartApp -Dseconds=60 -Dfix=55.751244,37.618423}.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        settings.saveSettingAsString(SettingsConstants.SOCKET_SERVER_NAME, "127.0.0.1");
        settings.saveSettingAsString(SettingsConstants.SEND_ORDER_URL, "http://127.0.0.1:9080/mobile/save_visit_points");
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        // The user allows at once, before Android has started the services that the app asked for.
        allowRequestedPermissions(activity);

        String[] fix = System.getProperty("fix", "").split(",");
        long end = Calendar.getInstance().getTimeInMillis() + 1000L * Integer.getInteger("seconds", 30);
        while (Calendar.getInstance().getTimeInMillis() < end) {
            if (fix.length == 2) {
                fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), 0);
            } else {
                AndroidHost.run(Duration.ofSeconds(5));
            }
            Thread.sleep(5000);
        }
        AndroidHost.run(Duration.ofSeconds(1));

        View trackerSwitch = activity.findViewById(R.id.trackerSwitch);
        ImageView satellitesStatusIcon = activity.findViewById(R.id.satellitesStatusIcon);
        System.out.println("Title:        " + activity.getTitle());
        System.out.println("Tracker:      " + (AndroidHost.running(TrackerService.class) != null ? "running" : "stopped"));
        System.out.println("Location:     " + ((TextView) activity.findViewById(R.id.locationDataTextView)).getText());
        System.out.println("Satellites:   " + (shadowOf(satellitesStatusIcon.getDrawable()).getCreatedFromResId() == R.drawable.satellites_found ? "found" : "lost"));
        System.out.println("Tracker switch " + (trackerSwitch.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", "
                + (((Checkable) trackerSwitch).isChecked() ? "on" : "off"));
        System.out.println("Order field " + (activity.findViewById(R.id.orderField).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", send " + (activity.findViewById(R.id.sendOrderButton).isEnabled() ? "enabled" : "disabled"));
    }
}
