/*
 * Loads three boolean display and detection settings into a settings dialog and writes each change
 * back to storage as soon as the dialog reports it. The dialog and the storage are supplied by the
 * caller. onDialogReady must run while a dialog is attached, and after detachDialog the
 * dialog-facing methods must not be called. Because changes are saved immediately, Cancel only
 * dismisses and keeps whatever was already toggled. The main screen reads the switch-button and
 * order-field flags only in its presenter's onCreate, and OK asks the dialog to restart the app.
 */
package kgk.tracker.presentation.presenter;

import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.view.dialog.SettingsDialog;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.ACCELEROMETER_MOVEMENT_DETECTION_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_ACCELEROMETER_MOVEMENT_DETECTION_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_ORDER_FIELD_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.DEFAULT_SWITCH_BUTTON_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.ORDER_FIELD_DISPLAY_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.PREFERRED_MAP_ZOOM_KEY;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SWITCH_BUTTON_DISPLAY_STATUS;

/**
 * Handles the interaction between SettingsDialog and Persistence and Presentation layers.
 */
public final class SettingsPresenter {

    /**
     * Not final so that detachDialog can clear it; it is null after detaching.
     */
    private SettingsDialog dialog;
    private final SettingsStorage settingsStorage;

    public SettingsPresenter(
            final SettingsDialog settingsDialog,
            final SettingsStorage settingsStorage) {
        this.dialog = settingsDialog;
        this.settingsStorage = settingsStorage;
    }

    public void detachDialog() {
        dialog = null;
    }

    /**
     * Each value falls back to its DEFAULT_ constant when nothing is stored. The two display flags
     * use the same defaults as MainScreenPresenter.onCreate.
     */
    public void onDialogReady() {
        boolean accelerometerMovementDetectionStatus =
                settingsStorage.loadSettingAsBoolean(ACCELEROMETER_MOVEMENT_DETECTION_STATUS, DEFAULT_ACCELEROMETER_MOVEMENT_DETECTION_STATUS);
        dialog.showAccelerometerMovementDetectionStatus(accelerometerMovementDetectionStatus);
        boolean switchButtonDisplayStatus =
                settingsStorage.loadSettingAsBoolean(SWITCH_BUTTON_DISPLAY_STATUS, DEFAULT_SWITCH_BUTTON_DISPLAY_STATUS);
        dialog.showSwitchButtonDisplayStatus(switchButtonDisplayStatus);
        boolean orderFieldDisplayStatus =
                settingsStorage.loadSettingAsBoolean(ORDER_FIELD_DISPLAY_STATUS, DEFAULT_ORDER_FIELD_DISPLAY_STATUS);
        dialog.showOrderFieldDisplayStatus(orderFieldDisplayStatus);
    }

    /**
     * Written through at once; nothing is held back for OK or Cancel.
     */
    public void onAccelerometerMovementDetectionStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean(ACCELEROMETER_MOVEMENT_DETECTION_STATUS, newStatus);
    }

    public void onSwitchButtonDisplayStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean(SWITCH_BUTTON_DISPLAY_STATUS, newStatus);
    }

    public void onOrderFieldDisplayStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean(ORDER_FIELD_DISPLAY_STATUS, newStatus);
    }

    /**
     * Uses the same key as MainScreenPresenter's getSavedZoom and onMapZoomChanged, so either
     * writer changes the zoom the map restores.
     */
    public void onMapZoomChanged(float mapZoomLevel) {
        settingsStorage.saveSettingAsFloat(PREFERRED_MAP_ZOOM_KEY, mapZoomLevel);
    }

    public void onClickOkButton() {
        dialog.restartApp();
    }

    public void onClickCancelButton() {
        // Dismissing does not roll back settings already saved by the change handlers.
        dialog.dismiss();
    }
}
