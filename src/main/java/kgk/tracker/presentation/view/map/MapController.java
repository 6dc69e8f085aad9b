/*
 * Map operations for the main screen: zoom, a user marker drawn at a degree, centering on the
 * user, and the follow-the-user state.
 */
package kgk.tracker.presentation.view.map;

public interface MapController {
    void displayZoom(float zoom, boolean animated);
    void displayUserMarker(double latitude, double longitude, double degree);
    void centerCameraOnUser(double userLatitude, double userLongitude, boolean animated);
    boolean onCenteredOnUserButtonPressed(double latitude, double longitude, double degree);
    boolean setIsCameraCenteredOnUser(double userLatitude, double userLongitude);
}
