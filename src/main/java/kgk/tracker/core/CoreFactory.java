/*
 * Hands out the core services the rest of the app uses: the clock, the current-location service,
 * the location writer and the master password. Every provider except the password returns an
 * instance obtained through getInstance; the password is a constant. Which location service comes
 * back depends on a stored setting that is read on each call.
 */
package kgk.tracker.core;

import android.content.Context;

import kgk.tracker.core.clock.Clock;
import kgk.tracker.core.clock.ServerAndSystemClock;
import kgk.tracker.core.currentlocationservice.AccelerometerAndroid;
import kgk.tracker.core.currentlocationservice.CurrentLocationService;
import kgk.tracker.core.currentlocationservice.CurrentLocationServiceGoogleFLPC;
import kgk.tracker.core.currentlocationservice.CurrentLocationServiceGoogleMovement;
import kgk.tracker.core.locationwriterservice.LocationWriterService;
import kgk.tracker.core.locationwriterservice.LocationWriterServicePeriodic;
import kgk.tracker.persistence.PersistenceFactory;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.ACCELEROMETER_MOVEMENT_DETECTION_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_ACCELEROMETER_MOVEMENT_DETECTION_STATUS;

/**
 * Фабрика объектов ядра
 */
public class CoreFactory {

    private static final String MASTER_PASSWORD = "MASTER_PASSWORD_PLACEHOLDER";

    public static Clock provideClock() {
        return ServerAndSystemClock.getInstance();
    }

    /**
     * Movement detection is read from the settings, which the settings dialog saves before it
     * restarts the app.
     */
    public static CurrentLocationService provideCurrentLocationService() {
        // The application context is static state set in MainApp.onCreate, so this provider only
        // works once the Application has been created.
        Context context = MainApp.getAppContext();
        // When the accelerometer movement-detection setting is true, the movement-based service,
        // fed by an Android accelerometer, is returned. When the setting is false, or unset and
        // falling back to the default constant, CurrentLocationServiceGoogleFLPC is returned.
        if (PersistenceFactory.provideSettingsStorage().loadSettingAsBoolean(ACCELEROMETER_MOVEMENT_DETECTION_STATUS, DEFAULT_ACCELEROMETER_MOVEMENT_DETECTION_STATUS)) {
            return CurrentLocationServiceGoogleMovement.getInstance(context, new AccelerometerAndroid(context));
        }
        return CurrentLocationServiceGoogleFLPC.getInstance(context);
    }

    public static LocationWriterService provideLocationWriterService() {
        return LocationWriterServicePeriodic.getInstance();
    }

    public static String provideMasterPassword() {
        return MASTER_PASSWORD;
    }
}
