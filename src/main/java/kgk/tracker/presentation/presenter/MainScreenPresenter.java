/*
 * Connects the main screen to stored settings, the current location service, order storage and
 * tracker service control. onCreate registers for EventBus events and applies the stored display
 * settings, onResume refreshes the screen from the current location state, and onDestroy
 * unregisters and drops the screen. The screen-facing methods are therefore meant for the span
 * between onCreate and onDestroy. Resume and location events treat a position as usable only when
 * latitude and longitude are both non-zero, and this drives the satellite icon and whether orders
 * can be placed. Password events gate the PasswordOperation actions, and a storage-period event is
 * range-checked before it is saved.
 */
package kgk.tracker.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import kgk.tracker.R;
import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.MainApp;
import kgk.tracker.core.clock.Clock;
import kgk.tracker.core.currentlocationservice.CurrentLocationService;
import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.core.trackerservice.TrackerServiceStatusEvent;
import kgk.tracker.network.protocolparser.AuthEvent;
import kgk.tracker.os.Utils;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.orderstorage.OrderRecord;
import kgk.tracker.persistence.orderstorage.OrderStorage;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.model.LocationDataForUiEvent;
import kgk.tracker.presentation.model.MaxStoringPeriodInDaysSetEvent;
import kgk.tracker.presentation.model.PasswordEnteredEvent;
import kgk.tracker.presentation.view.MainScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static kgk.tracker.persistence.locationstorage.LocationStorageSQLite.MIN_STORING_PERIOD_IN_DAYS;
import static kgk.tracker.persistence.locationstorage.LocationStorageSQLite.STORING_PERIOD_IN_DAYS_LIMIT;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_ORDER_FIELD_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_SWITCH_BUTTON_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.ORDER_FIELD_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.PREFERRED_MAP_ZOOM_DEFAULT;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.PREFERRED_MAP_ZOOM_KEY;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_SERVICE_MANUAL_MODE_DAY;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_SERVICE_MANUAL_MODE_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_STATUS_DEFAULT_VALUE;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SOUND_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SWITCH_BUTTON_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.TRACKER_SERVICE_STATUS;

public class MainScreenPresenter {

    private final static String TAG = MainScreenPresenter.class.getSimpleName();

    private MainScreen mainScreen;
    private SettingsStorage settingsStorage;
    private CurrentLocationService currentLocationService;
    private LocationStorage locationStorage;
    private OrderStorage orderStorage;
    private Clock clock;

    /**
     * All collaborators come from the factories; only the screen is supplied by the caller.
     */
    public MainScreenPresenter(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
        settingsStorage = PersistenceFactory.provideSettingsStorage();
        currentLocationService = CoreFactory.provideCurrentLocationService();
        locationStorage = PersistenceFactory.provideLocationStorage();
        orderStorage = PersistenceFactory.provideOrderStorage();
        clock = CoreFactory.provideClock();
    }

    public void onCreate() {
        // This registration pairs with the unregister in onDestroy. EventBus rejects registering
        // the same subscriber twice, so onCreate must not run again without onDestroy in between.
        EventBus.getDefault().register(this);

        // With no stored value, the tracker switch is shown as on.
        boolean trackerServiceStatus = settingsStorage.loadSettingAsBoolean(TRACKER_SERVICE_STATUS, true);
        mainScreen.setTrackerSwitchButtonState(trackerServiceStatus);

        // Each element is hidden only when its stored flag is false. SettingsPresenter writes
        // these same flags, and the screen applies them only here.
        if (!settingsStorage.loadSettingAsBoolean(SWITCH_BUTTON_DISPLAY_STATUS, DEFAULT_SWITCH_BUTTON_DISPLAY_STATUS)) {
            mainScreen.hideSwitchButton();
        }

        if (!settingsStorage.loadSettingAsBoolean(ORDER_FIELD_DISPLAY_STATUS, DEFAULT_ORDER_FIELD_DISPLAY_STATUS)) {
            mainScreen.hideOrderField();
        }
    }

    public void onCreateOptionsMenu() {
        mainScreen.setSchedulerButtonState(settingsStorage.loadSettingAsBoolean(SCHEDULER_STATUS, SCHEDULER_STATUS_DEFAULT_VALUE));
    }

    /**
     * Repeats the screen updates of the LocationDataForUiEvent handler, using the location
     * service's current state; that type exposes getAzimut rather than getAzimuth.
     */
    public void onResume() {
        try {
            CurrentLocationState currentLocationState = currentLocationService.getCurrentLocationState();
            mainScreen.setSatellitesStatusIconState(currentLocationState.getLatitude() != 0.0 && currentLocationState.getLongitude() != 0.0);
            mainScreen.setLocationData(currentLocationState.getLatitude(), currentLocationState.getLongitude());
            mainScreen.setOrderEnabled(currentLocationState.getLatitude() != 0.0 && currentLocationState.getLongitude() != 0.0);
            mainScreen.setLocationOnMap(currentLocationState.getLatitude(), currentLocationState.getLongitude(), currentLocationState.getAzimut());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // After this, any method that touches mainScreen would throw, so none may be called after
        // onDestroy.
        mainScreen = null;
    }

    public boolean getSoundStatus() {
        return settingsStorage.loadSettingAsBoolean(SOUND_STATUS, false);
    }

    public void switchSoundStatus() {
        // Inverts the stored flag (default off), saves it and shows it on the button;
        // SoundAnnouncer reads the same flag before each clip.
        boolean newSoundStatus = !settingsStorage.loadSettingAsBoolean(SOUND_STATUS, false);
        settingsStorage.saveSettingAsBoolean(SOUND_STATUS, newSoundStatus);
        mainScreen.setSwitchSoundButtonState(newSoundStatus);
    }

    /**
     * Toggling twice leaves the stored tracker status as it was, but passes through the opposite
     * state: a running service is stopped and started again, and a stopped one is started and
     * stopped. Both toggles also mark manual scheduler mode with today's day.
     */
    public void locationPermissionGranted() {
        switchTrackerServiceStatus();
        switchTrackerServiceStatus();
    }

    public void writeOrderRecord(String orderNumber) {
        OrderRecord orderRecord = new OrderRecord();
        CurrentLocationState currentLocationState = currentLocationService.getCurrentLocationState();

        // The point id is the same fixed constant for every order written here.
        orderRecord.setPointId(164524);
        orderRecord.setLatitude(currentLocationState.getLatitude());
        orderRecord.setLongitude(currentLocationState.getLongitude());
        orderRecord.setOrderNumber(orderNumber);
        // The order takes the time of the last location fix, not the current time, together with
        // that fix's coordinates and GPS status.
        orderRecord.setDate(currentLocationState.getLocationTime());
        orderRecord.setGpsStatus(currentLocationState.getGpsStatus());
        // New records are marked as not yet history.
        orderRecord.setHistoryStatus(false);

        orderStorage.writeOrder(orderRecord);
        // The screen is told the order is sent right after the local write.
        mainScreen.notifyOrderIsSent(orderNumber);
    }

    /**
     * Falls back to PREFERRED_MAP_ZOOM_DEFAULT when no zoom has been saved; onMapZoomChanged
     * writes the same key.
     */
    public float getSavedZoom() {
        return settingsStorage.loadSettingAsFloat(PREFERRED_MAP_ZOOM_KEY, PREFERRED_MAP_ZOOM_DEFAULT);
    }

    public void onMapZoomChanged(float zoom) {
        settingsStorage.saveSettingAsFloat(PREFERRED_MAP_ZOOM_KEY, zoom);
    }

    public CurrentLocationState getCurrentLocationState() {
        return currentLocationService.getCurrentLocationState();
    }

    /**
     * Flips the tracker service between running and stopped and stores the result. It also records
     * that the change was manual and on which day of the month it happened.
     */
    private void switchTrackerServiceStatus() {
        Context appContext = MainApp.getAppContext();
        Intent serviceIntent;
        Calendar calendar = Calendar.getInstance();

        settingsStorage.saveSettingAsBoolean(SCHEDULER_SERVICE_MANUAL_MODE_STATUS, true);
        settingsStorage.saveSettingAsInt(SCHEDULER_SERVICE_MANUAL_MODE_DAY, calendar.get(Calendar.DAY_OF_MONTH));

        // Read settings to determine what to do.
        boolean newServiceStatus = !settingsStorage.loadSettingAsBoolean(TRACKER_SERVICE_STATUS, true);

        // Manage service state.
        serviceIntent = new Intent(appContext, TrackerService.class);

        // newServiceStatus inverts the stored flag, which defaults to true, so with nothing stored
        // the first call takes the stop branch.
        if (newServiceStatus) {
            // Start service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 (API 26) and later require startForegroundService here; older
                // versions use startService.
                appContext.startForegroundService(serviceIntent);
            } else {
                appContext.startService(serviceIntent);
            }
        } else {
            // Stop service.
            appContext.stopService(serviceIntent);
            // The screen is cleared directly here rather than waiting for a later event.
            mainScreen.setSatellitesStatusIconState(false);
            mainScreen.setOrderEnabled(false);
        }

        // Update settings and GUI info.
        settingsStorage.saveSettingAsBoolean(TRACKER_SERVICE_STATUS, newServiceStatus);
    }

    /**
     * Inverts the stored scheduler flag and shows the new value; it is reached only through a
     * correct password.
     */
    private void switchSchedulerStatus() {
        boolean oldSchedulerStatus = settingsStorage.loadSettingAsBoolean(SCHEDULER_STATUS, SCHEDULER_STATUS_DEFAULT_VALUE);
        settingsStorage.saveSettingAsBoolean(SCHEDULER_STATUS, !oldSchedulerStatus);
        mainScreen.setSchedulerButtonState(!oldSchedulerStatus);
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread, unlike the
     * MAIN-mode handlers below.
     */
    @Subscribe()
    @SuppressWarnings("unused")
    public void onEvent(TrackerServiceStatusEvent event) {
        // The switch follows the service's reported state, and a stop also turns off the satellite
        // icon and ordering.
        mainScreen.setTrackerSwitchButtonState(event.isStarted());
        if (!event.isStarted()) {
            mainScreen.setSatellitesStatusIconState(false);
            mainScreen.setOrderEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(LocationDataForUiEvent event) {
        // Example: latitude 55.7 with longitude 0.0 turns the icon off and disables ordering, yet
        // the coordinates are still displayed and placed on the map.
        mainScreen.setSatellitesStatusIconState(event.getLatitude() != 0.0 && event.getLongitude() != 0.0);
        mainScreen.setLocationData(event.getLatitude(), event.getLongitude());
        mainScreen.setOrderEnabled(event.getLatitude() != 0.0 && event.getLongitude() != 0.0);
        mainScreen.setLocationOnMap(event.getLatitude(), event.getLongitude(), event.getAzimuth());
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(PasswordEnteredEvent event) {
        // Either the factory's master password or the fixed service string is accepted; anything
        // else only shows the wrong-password message and performs no operation. The password must
        // be non-null, because equals is called on it.
        if (!(event.getPassword().equals(CoreFactory.provideMasterPassword())) && !(event.getPassword().equals("SERVICE_PASSWORD_PLACEHOLDER"))) {
            mainScreen.showMessage(MainApp.getAppContext().getString(R.string.wrong_password_message));
        } else {
            // Each operation maps to one action; a null operation would throw here, so the poster
            // must set it.
            switch (event.getPasswordOperation()) {
                case DeleteApp:
                    Utils utils = new Utils();
                    utils.deleteApp();
                    break;
                case TrackerSwitch:
                    switchTrackerServiceStatus();
                    break;
                case SchedulerSwitch:
                    switchSchedulerStatus();
                    break;
                case StorageSettings:
                    mainScreen.showStorageSettings();
                    break;
                case Settings:
                    mainScreen.showSettings();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(AuthEvent event) {
        // A false authorization status shows the demo-period notice; a true one does nothing.
        if (!event.getAuthStatus()) {
            mainScreen.notifyDemoPeriod();
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(MaxStoringPeriodInDaysSetEvent event) {
        int days = event.getDays();
        // The bounds are inclusive: MIN_STORING_PERIOD_IN_DAYS and STORING_PERIOD_IN_DAYS_LIMIT
        // themselves are saved. Values outside them only trigger a notice and nothing is stored.
        if (days < MIN_STORING_PERIOD_IN_DAYS) {
            mainScreen.notifyDaysLessOne();
        } else if (days > STORING_PERIOD_IN_DAYS_LIMIT) {
            mainScreen.notifyDaysMoreLimit();
        } else {
            // Saved under MAX_STORING_LIMIT_IN_DAYS, a settings key separate from the storage
            // constants used in the check.
            settingsStorage.saveSettingAsInt(MAX_STORING_LIMIT_IN_DAYS, days);
            mainScreen.notifyStorageSettingsSavedSuccess();
        }
    }
}
