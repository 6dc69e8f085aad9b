/*
 * Drives the main activity through launches under Robolectric and checks what the user sees: the
 * title, map fragment and permission request, the location text, satellite icon and send button
 * that follow each record, the map camera following the user, the password-guarded menu items, the
 * storage-period and settings dialogs, and the found and lost sounds. Each test starts from
 * `launch()` and steps the looper with `AndroidHost.run`, so that posted events, services and
 * dialog handlers take effect before the next assertion. Settings are read and written through the
 * shared `settings` store, and several tests set a key before launching because the activity reads
 * it on start.
 */
package kgk.tracker;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.schedulerservice.SchedulerService;
import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.presentation.model.LocationDataForUiEvent;
import kgk.tracker.presentation.model.SoundAnnouncer;
import kgk.tracker.presentation.view.activity.MainActivity;
import kgk.tracker.presentation.view.dialog.SettingsDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenStartsSchedulerAndAsksForPermissions() throws Exception {
        MainActivity activity = launch();

        assertEquals("Tracker", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // Launching alone is enough to start the scheduler service; no menu action or permission
        // is needed first.
        assertNotNull(AndroidHost.running(SchedulerService.class));
        // The last permission request must carry both fine location and phone state. `containsAll`
        // lets the app ask for more than these two.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(List.of(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)));
    }

    @Test
    public void grantedLocationPermissionRestartsTrackerSoThatUpdatesBegin() throws Exception {
        // With this status saved before launch, the activity starts the tracker on its own, even
        // though no permission has been granted yet.
        settings.saveSettingAsBoolean("tracker_service_status", true);
        MainActivity activity = launch();
        waitFor(() -> AndroidHost.running(TrackerService.class) != null, 5);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // The tracker is running but has no location listener, because location permission is
        // still missing at this point.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Granting the permissions makes the activity restart the tracker. The short looper run
        // lets that restart finish before the listener check.
        allowRequestedPermissions(activity);
        AndroidHost.run(Duration.ofMillis(10));

        assertNotNull(AndroidHost.running(TrackerService.class));
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachRecordUpdatesScreenAndMapWhichFollowsTheUserUntilToggled() throws Exception {
        grantPermissions();
        MainActivity activity = launch();
        CoreFactory.provideCurrentLocationService().turnOn();
        // A one-element array holds the map so the callback lambda can set it; a plain local
        // variable would have to be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // `getMapAsync` answers on the looper, so `map[0]` stays null until this run.
        AndroidHost.run(Duration.ofMillis(10));
        ImageView satellitesIcon = activity.findViewById(R.id.satellitesStatusIcon);
        View sendButton = activity.findViewById(R.id.sendOrderButton);

        postRecord(55.75, 37.61);
        // A non-zero fix switches the icon to "found", fills the location text from the
        // `location_data` format and enables sending. The camera is also centred on the user.
        assertEquals(R.drawable.satellites_found, shadowOf(satellitesIcon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.location_data, 55.75, 37.61),
                ((TextView) activity.findViewById(R.id.locationDataTextView)).getText().toString());
        assertTrue(sendButton.isEnabled());
        assertEquals(55.75, map[0].getCameraPosition().target.latitude, 0);

        // A camera stop within four decimals of the user keeps following; a farther one ends it.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.75004, 37.61), 14));
        AndroidHost.run(Duration.ofMillis(10));
        assertEquals(14, settings.loadSettingAsFloat("preferred_map_zoom_key", 0), 0);
        postRecord(55.76, 37.62);
        assertEquals(55.76, map[0].getCameraPosition().target.latitude, 0);
        // 55.8 differs from the user's 55.76 already in the second decimal, so this camera stop
        // ends following.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.8, 37.62), 14));
        AndroidHost.run(Duration.ofMillis(10));
        ImageView userLocationButton = activity.findViewById(R.id.userLocationButton);
        assertEquals(R.drawable.my_location_off, shadowOf(userLocationButton.getDrawable()).getCreatedFromResId());
        postRecord(55.77, 37.62);
        // With following off, the record at 55.77 leaves the camera where the user put it, at
        // 55.8.
        assertEquals(55.8, map[0].getCameraPosition().target.latitude, 0);

        // Each click flips following, and the button icon shows the new state: on after the first
        // click, off after the second.
        userLocationButton.performClick();
        assertEquals(R.drawable.my_location_on, shadowOf(userLocationButton.getDrawable()).getCreatedFromResId());
        userLocationButton.performClick();
        assertEquals(R.drawable.my_location_off, shadowOf(userLocationButton.getDrawable()).getCreatedFromResId());

        // A record at 0, 0 counts as no fix: the icon shows satellites lost and the send button is
        // disabled.
        postRecord(0, 0);
        assertEquals(R.drawable.satellites_lost, shadowOf(satellitesIcon.getDrawable()).getCreatedFromResId());
        assertFalse(sendButton.isEnabled());
    }

    /**
     * A fix, and the record that the writer makes of it.
     */
    private void postRecord(double latitude, double longitude) throws Exception {
        // The fix updates the location service state, and the event is what the screen subscribes
        // to. The 10 ms run delivers the event on the main looper before the caller asserts.
        fix(latitude, longitude, 0);
        LocationDataForUiEvent event = new LocationDataForUiEvent();
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        EventBus.getDefault().post(event);
        AndroidHost.run(Duration.ofMillis(10));
    }

    @Test
    public void wrongPasswordShowsMessageAndOpensNothing() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // A wrong password only shows a toast. The settings dialog that the item guards is never
        // created.
        answerDialog(R.id.passwordEditText, "guess");

        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
    }

    @Test
    public void rightPasswordRunsTheGuardedOperation() throws Exception {
        grantPermissions();
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.menu_scheduler);
        // The scheduler item takes a different password from the master one, and accepting it both
        // saves `scheduler_status` and checks the menu item.
        answerDialog(R.id.passwordEditText, "SERVICE_PASSWORD_PLACEHOLDER");
        assertTrue(settings.loadSettingAsBoolean("scheduler_status", false));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_scheduler).isChecked());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        answerDialog(R.id.passwordEditText, MASTER_PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);

        shadowOf(activity).clickMenuItem(R.id.menu_storage_settings);
        answerDialog(R.id.passwordEditText, MASTER_PASSWORD);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.maxStoringPeriodInDaysEditText));

        shadowOf(activity).clickMenuItem(R.id.menu_delete_app);
        answerDialog(R.id.passwordEditText, MASTER_PASSWORD);
        // Deleting the app is handed to the system uninstaller through an `ACTION_DELETE` intent
        // for this package. The test checks the intent rather than any removal.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:kgk.tracker", delete.getDataString());
    }

    @Test
    public void storageSettingsTakeOneToSixtyDays() throws Exception {
        MainActivity activity = launch();
        activity.showStorageSettings();
        TextView days = ShadowDialog.getLatestDialog().findViewById(R.id.maxStoringPeriodInDaysEditText);
        // The hint shows the saved period. With nothing saved, it is 31 days.
        assertEquals("Current value: 31", days.getHint().toString());

        // The accepted range is 1 to 60 days: 0 and 61 each get their own toast, and neither is
        // saved.
        answerDialog(R.id.maxStoringPeriodInDaysEditText, "0");
        assertEquals(activity.getString(R.string.days_less_one_message), ShadowToast.getTextOfLatestToast());
        activity.showStorageSettings();
        answerDialog(R.id.maxStoringPeriodInDaysEditText, "61");
        assertEquals(activity.getString(R.string.days_more_limit_message), ShadowToast.getTextOfLatestToast());
        activity.showStorageSettings();
        // An empty entry is dropped silently. The toast count stays at the two from 0 and 61, and
        // the stored period is still 31.
        answerDialog(R.id.maxStoringPeriodInDaysEditText, "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(31, settings.loadSettingAsInt("max_storing_limit_in_days", 31));

        activity.showStorageSettings();
        // 45 is within 1 to 60, so it is saved with a confirmation toast, and the next dialog
        // shows it in the hint.
        answerDialog(R.id.maxStoringPeriodInDaysEditText, "45");
        assertEquals(activity.getString(R.string.storage_settings_saved_message), ShadowToast.getTextOfLatestToast());
        assertEquals(45, settings.loadSettingAsInt("max_storing_limit_in_days", 31));
        activity.showStorageSettings();
        days = ShadowDialog.getLatestDialog().findViewById(R.id.maxStoringPeriodInDaysEditText);
        assertEquals("Current value: 45", days.getHint().toString());
    }

    @Test
    public void settingsAreSavedAsTheyChangeAndShapeTheMainScreen() throws Exception {
        grantPermissions();
        MainActivity activity = launch();
        // With the display settings off, the tracker switch and the order field are not shown at
        // all.
        assertEquals(View.GONE, activity.findViewById(R.id.trackerSwitch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.orderField).getVisibility());

        activity.showSettings();
        SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
        // Each checkbox writes its setting the moment it is clicked; no OK is needed, as Cancel
        // below shows.
        dialog.findViewById(R.id.settingsDialog_accelerometerCheckBox).performClick();
        dialog.findViewById(R.id.settingsDialog_switchButtonCheckBox).performClick();
        dialog.findViewById(R.id.settingsDialog_orderFieldCheckBox).performClick();
        assertTrue(settings.loadSettingAsBoolean("accelerometer_movement_detection_status", false));
        assertTrue(settings.loadSettingAsBoolean("switch_button_display_status", false));
        assertTrue(settings.loadSettingAsBoolean("order_field_display_status", false));
        // Cancel closes the dialog without undoing the saved clicks, which the reopened dialog
        // confirms through the checked order-field box.
        dialog.findViewById(R.id.settingsDialog_cancelButton).performClick();
        AndroidHost.run(Duration.ofMillis(10));
        assertFalse(dialog.isShowing());

        activity.showSettings();
        dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(((Checkable) dialog.findViewById(R.id.settingsDialog_orderFieldCheckBox)).isChecked());
        // The current manager is kept so it can be put back whatever OK does.
        SecurityManager securityManager = System.getSecurityManager();
        // If the OK handler ends the process, `checkExit` throws instead, so the test JVM keeps
        // running and the exception is caught below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            dialog.findViewById(R.id.settingsDialog_okButton).performClick();
        } catch (SecurityException exit) {
            assertEquals("exit", exit.getMessage());
        } finally {
            System.setSecurityManager(securityManager);
        }
        // Before exiting, OK starts `MainActivity` again with `FLAG_ACTIVITY_CLEAR_TASK`, so the
        // new screen is built from the saved settings.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A fresh launch reads the settings saved above, so the switch and the order field now
        // show.
        activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trackerSwitch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.orderField).getVisibility());
    }

    @Test
    public void soundToggleDecidesWhetherFoundAndLostArePlayed() throws Exception {
        grantPermissions();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are recorded in the order the app creates them. The indices below rely on the
        // lost-sound player being created before the found-sound one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = launch();
        SoundAnnouncer.getInstance().turnOn();
        ShadowMediaPlayer lost = players.get(0);
        ShadowMediaPlayer found = players.get(1);

        postRecord(55.75, 37.61);
        // Sound starts off, so a found fix plays nothing.
        assertFalse(found.isReallyPlaying());

        // The sound menu item turns announcements on and shows as checked.
        shadowOf(activity).clickMenuItem(R.id.menu_sound);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_sound).isChecked());
        // With sound on, going from a fix to 0, 0 plays the lost sound, and getting a fix back
        // plays the found sound.
        postRecord(0, 0);
        assertTrue(lost.isReallyPlaying());
        postRecord(55.75, 37.61);
        assertTrue(found.isReallyPlaying());
    }
}
