/*
 * Lists the calls a presenter and the map controller make on the main screen to show tracker and
 * scheduler state, the position, order results, dialogs and messages.
 */
package kgk.tracker.presentation.view;

/**
 * The main screen as MainScreenPresenter and GoogleMapController drive it.
 */
public interface MainScreen {
    void setTrackerSwitchButtonState(boolean started);
    void hideSwitchButton();
    void hideOrderField();
    void setSatellitesStatusIconState(boolean found);
    void setLocationData(double latitude, double longitude);
    void setOrderEnabled(boolean enabled);
    void setLocationOnMap(double latitude, double longitude, double azimuth);
    void setSwitchSoundButtonState(boolean soundOn);
    void notifyOrderIsSent(String orderNumber);
    void setSchedulerButtonState(boolean schedulerOn);
    void showMessage(String message);
    void showStorageSettings();
    void showSettings();
    void notifyDemoPeriod();
    void notifyDaysLessOne();
    void notifyDaysMoreLimit();
    void notifyStorageSettingsSavedSuccess();
    /**
     * MainActivity implements this by handing the zoom straight to MainScreenPresenter.
     */
    void onMapZoomChanged(float zoom);
    /**
     * In MainActivity, true selects the on icon and false the off icon.
     */
    void changeUserLocationButtonIcon(boolean centeredOnUser);
}
