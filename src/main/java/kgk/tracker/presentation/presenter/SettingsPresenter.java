package kgk.tracker.presentation.presenter;

import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.view.dialog.SettingsDialog;

/**
 * Handles the interaction between SettingsDialog and Persistence and Presentation layers.
 */
public final class SettingsPresenter {

    /**
     * Null after detachDialog, so methods that use the dialog must not be called after it.
     */
    private SettingsDialog dialog;
    private final SettingsStorage settingsStorage;

    public SettingsPresenter(
            final SettingsDialog settingsDialog,
            final SettingsStorage settingsStorage) {
        this.dialog = settingsDialog;
        this.settingsStorage = settingsStorage;
    }

    /**
     * Call this when the dialog goes away so the presenter keeps no reference to it.
     */
    public void detachDialog() {
        dialog = null;
    }

    /**
     * Pushes the three stored flags into the dialog; each one defaults to false if it was never
     * saved.
     */
    public void onDialogReady() {
        boolean accelerometerMovementDetectionStatus =
                settingsStorage.loadSettingAsBoolean("accelerometer_movement_detection_status", false);
        dialog.showAccelerometerMovementDetectionStatus(accelerometerMovementDetectionStatus);
        boolean switchButtonDisplayStatus =
                settingsStorage.loadSettingAsBoolean("switch_button_display_status", false);
        dialog.showSwitchButtonDisplayStatus(switchButtonDisplayStatus);
        boolean orderFieldDisplayStatus =
                settingsStorage.loadSettingAsBoolean("order_field_display_status", false);
        dialog.showOrderFieldDisplayStatus(orderFieldDisplayStatus);
    }

    public void onAccelerometerMovementDetectionStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean("accelerometer_movement_detection_status", newStatus);
    }

    public void onSwitchButtonDisplayStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean("switch_button_display_status", newStatus);
    }

    public void onOrderFieldDisplayStatusChanged(final boolean newStatus) {
        settingsStorage.saveSettingAsBoolean("order_field_display_status", newStatus);
    }

    /**
     * Uses the same key as MainScreenPresenter, so both read and write one stored zoom.
     */
    public void onMapZoomChanged(float mapZoomLevel) {
        settingsStorage.saveSettingAsFloat("preferred_map_zoom_key", mapZoomLevel);
    }

    /**
     * Each setting is saved as its control changes, so OK only restarts the app to apply them.
     */
    public void onClickOkButton() {
        dialog.restartApp();
    }

    /**
     * Cancel only closes the dialog; changes already saved stay saved.
     */
    public void onClickCancelButton() {
        dialog.dismiss();
    }
}
