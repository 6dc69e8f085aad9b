/*
 * Drives a Google map for the main screen. It draws a single user marker rotated by a heading and
 * moves the camera to the user at the presenter's saved zoom. It also tracks whether the camera
 * follows the user. The map arrives later through onMapReady, which must run before any other
 * method uses googleMap. Following starts true, is toggled by the center button, and is recomputed
 * in onCameraIdle against the presenter's current location; the view's zoom and button icon are
 * then updated.
 */
package kgk.tracker.presentation.view.map;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kgk.tracker.R;
import kgk.tracker.core.MainApp;
import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.presentation.presenter.MainScreenPresenter;
import kgk.tracker.presentation.view.MainScreen;

public final class GoogleMapController implements MapController, OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    @SuppressWarnings("unused")
    private static final String TAG = GoogleMapController.class.getSimpleName();

    /**
     * Set only in onMapReady; null before then.
     */
    private GoogleMap googleMap;
    private MainScreen mapView;
    private MainScreenPresenter mapViewPresenter;
    private SupportMapFragment mapFragment;
    private Marker userMarker;
    /**
     * While true, centerCameraOnUser moves the camera. While false, location updates redraw the
     * marker but leave the camera where the user put it.
     */
    private boolean isCameraCenteredOnUser = true;

    public GoogleMapController(MainScreen mapView, SupportMapFragment mapFragment, MainScreenPresenter mapViewPresenter) {
        this.mapView = mapView;
        this.mapFragment = mapFragment;
        mapFragment.getMapAsync(this);
        this.mapViewPresenter = mapViewPresenter;
    }

    @Override
    public void displayZoom(float zoom, boolean animated) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
        moveCamera(cameraUpdate, animated);
    }

    @Override
    public void displayUserMarker(double latitude, double longitude, double degForDisplay) {
        // Removing the previous marker first keeps at most one user marker on the map.
        if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }
        MarkerOptions myMarkerOptions = new MarkerOptions().position(new LatLng(latitude, longitude));
        // Anchor 0.5, 0.5 puts the icon centre on the position, so the icon stays centred on the
        // user's point. The icon is drawn already turned by the heading, so the marker is not.
        userMarker = googleMap.addMarker(myMarkerOptions.icon(generateMyLocationMarkerIcon((float) degForDisplay)).anchor(0.5f, 0.5f));

        // Recentering still depends on isCameraCenteredOnUser, so a camera the user has panned
        // away is not pulled back.
        centerCameraOnUser(latitude, longitude, true);
    }

    @Override
    public void centerCameraOnUser(double latitude, double longitude, boolean animated) {
        // Uses the presenter's saved zoom, not the camera's current zoom.
        float zoom = mapViewPresenter.getSavedZoom();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        if (isCameraCenteredOnUser) {
            moveCamera(cameraUpdate, animated);
        }
    }

    @Override
    public boolean onCenteredOnUserButtonPressed(double latitude, double longitude, double degree) {
        // Turning following off only flips the flag. Turning it on redraws the marker, which
        // recenters the camera because the flag is now true. The new state is returned to the
        // caller.
        if (isCameraCenteredOnUser) {
            isCameraCenteredOnUser = false;
        } else {
            isCameraCenteredOnUser = true;
            displayUserMarker(latitude, longitude, degree);
        }
        return isCameraCenteredOnUser;
    }

    // Compares camera target and user position rounded to four decimal places.
    @Override
    public boolean setIsCameraCenteredOnUser(double userLatitude, double userLongitude) {
        // With no marker yet, the camera counts as centered.
        if (userMarker == null) {
            return true;
        }
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        if (isCameraCenteredOnUser) {
            // A mismatch in either coordinate ends following. Camera latitude 55.75583 and user
            // latitude 55.75587 round to 55.7558 and 55.7559, so the flag turns false. 55.75581
            // and 55.75584 both give 55.7558, so following is kept.
            if (roundCoordinate(cameraPosition.target.latitude, 4) != roundCoordinate(userLatitude, 4)
                    || roundCoordinate(cameraPosition.target.longitude, 4) != roundCoordinate(userLongitude, 4)) {
                isCameraCenteredOnUser = false;
            }
        } else {
            // Following resumes only when both rounded coordinates match, for example after the
            // user pans back onto their position.
            if (roundCoordinate(cameraPosition.target.latitude, 4) == roundCoordinate(userLatitude, 4)
                    && roundCoordinate(cameraPosition.target.longitude, 4) == roundCoordinate(userLongitude, 4)) {
                isCameraCenteredOnUser = true;
            }
        }
        return isCameraCenteredOnUser;
    }

    private double roundCoordinate(double coordinate, int scale) {
        return new BigDecimal(coordinate).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private void moveCamera(CameraUpdate cameraUpdate, boolean animated) {
        if (animated) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private BitmapDescriptor generateMyLocationMarkerIcon(float degree) {
        Context appContext = MainApp.getAppContext();
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View myLocationMarker = inflater.inflate(R.layout.user_location_marker_layout, null);
        myLocationMarker.findViewById(R.id.user_location_marker_arrow).setRotation(degree);

        // 33 dp is converted to pixels and truncated; at density 2.625 that is 86.625, giving 86
        // px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33,
                appContext.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33,
                appContext.getResources().getDisplayMetrics());

        return BitmapDescriptorFactory.fromBitmap(ImageProcessor.bitmapFromView(myLocationMarker, width, height));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A fresh map starts in following mode. The idle listener is registered after the initial
        // zoom is requested.
        isCameraCenteredOnUser = true;
        displayZoom(mapViewPresenter.getSavedZoom(), true);
        this.googleMap.setOnCameraIdleListener(this);
    }

    @Override
    public void onCameraIdle() {
        // Runs after every camera stop, including the controller's own animations.
        float zoom = googleMap.getCameraPosition().zoom;
        mapView.onMapZoomChanged(zoom);
        // The centered check uses the presenter's current location rather than the marker's
        // position.
        CurrentLocationState locationState = mapViewPresenter.getCurrentLocationState();
        boolean centeredOnUser = setIsCameraCenteredOnUser(locationState.getLatitude(), locationState.getLongitude());
        mapView.changeUserLocationButtonIcon(centeredOnUser);
    }
}
