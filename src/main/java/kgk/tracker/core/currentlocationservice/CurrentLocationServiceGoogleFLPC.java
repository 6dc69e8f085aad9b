/*
 * Feeds fused location updates into a single CurrentLocationState object, which callers read
 * through getCurrentLocationState. turnOn clears the state and, if location permission is held,
 * registers a high-accuracy request every five seconds; turnOff removes it. Each delivered fix
 * overwrites the state through onLocationChanged, which subclasses may override. A null result or
 * reported unavailability zeroes the position and marks GPS lost. The isLocationUpdateRequested
 * flag keeps the request from being registered twice.
 */
package kgk.tracker.core.currentlocationservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class CurrentLocationServiceGoogleFLPC implements CurrentLocationService {
    //тип класса - одиночка
    private static final String TAG = CurrentLocationServiceGoogleFLPC.class.getSimpleName();
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private Context context;
    private static CurrentLocationServiceGoogleFLPC instance;
    public CurrentLocationState currentLocationState;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * True only between a successful request and turnOff; a turnOn without permission leaves it
     * false, so the next turnOn tries again.
     */
    private boolean isLocationUpdateRequested = false;

    private static final int LOCATION_UPDATE_INTERVAL_MILLISECONDS = 5000;

    //-------------------------------------------------------------------------

    public static CurrentLocationServiceGoogleFLPC getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument; the subclass
        // keeps its own separate instance.
        if (instance == null) {
            instance = new CurrentLocationServiceGoogleFLPC(context);
        }
        return instance;
    }

    /**
     * Package-private so the movement-filtering subclass can call it; nothing is requested here,
     * only prepared for turnOn.
     */
    CurrentLocationServiceGoogleFLPC(Context context){
        super();
        this.context = context;
        this.currentLocationState = new CurrentLocationState();
        if(fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        // Create the location request to start receiving updates
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL_MILLISECONDS);
        // With interval and fastest interval equal, fixes arrive no more often than every 5000 ms.
        locationRequest.setFastestInterval(LOCATION_UPDATE_INTERVAL_MILLISECONDS);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    currentLocationStateSettingsForGpsLoss();
                }else {
                    // A batch is applied in order, so the last location in it is what remains in
                    // the state.
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            onLocationChanged(location);
                        }
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // The position is cleared but locationTime is kept, so the time of the last fix
                // survives a loss.
                if(!locationAvailability.isLocationAvailable()) {
                    CurrentLocationServiceGoogleFLPC.this.currentLocationStateSettingsForGpsLoss();
                }
            }
        };

        Log.d(TAG, ": create");
    }
    //CurrentLocationService ---------------------------------
    public CurrentLocationState getCurrentLocationState(){
        return this.currentLocationState;
    }

    @Override
    public boolean isLocationProviderEnabled(){
        // Reflects the last fix or loss, not the device setting: true after any fix, false after
        // turnOn or a loss.
        return currentLocationState.getGpsStatus();
    }

    @Override
    public void turnOff(){
        fusedLocationClient.removeLocationUpdates(locationCallback);
        isLocationUpdateRequested = false;
        Log.d(TAG, ": turnOff");
    }

    @Override
    public void turnOn(){
        initCurrentLocationState();
        requestLocationUpdates();
        Log.d(TAG, ": turnOn");
    }
//-------------------------------------------------------------------------------
    private void requestLocationUpdates() {
        // Prevents the same callback from being registered a second time.
        if (isLocationUpdateRequested) return;

        // Permission is requested only when both fine and coarse are denied; no updates are
        // requested in that branch.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            try {
                // only possible when the context is an Activity
                ActivityCompat.requestPermissions((Activity) this.context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        1000);
            } catch (ClassCastException e) {
                // A non-Activity context ends here, with the stack trace logged and no request
                // made.
                e.printStackTrace();
            }
        }else {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            isLocationUpdateRequested = true;
        }
    }

    public void onLocationChanged(Location location) {
        currentLocationState.setLatitude(location.getLatitude());
        currentLocationState.setLongitude(location.getLongitude());
        // Every fix reports a fixed satellite count of 7.
        currentLocationState.setSatellites(7);
        currentLocationState.setSpeed(location.getSpeed());
        currentLocationState.setAltitude(location.getAltitude());
        currentLocationState.setAzimut(location.getBearing());
        currentLocationState.setGpsStatus(true);
        // Milliseconds become whole seconds, e.g. 12345 ms becomes 12.
        currentLocationState.setLocationTime(location.getTime() / 1000);
    }
//-------------------------------------------------------------------------------
    private void initCurrentLocationState(){
        currentLocationState.setLatitude(0);
        currentLocationState.setLongitude(0);
        currentLocationState.setSatellites(0);
        currentLocationState.setSpeed(0);
        currentLocationState.setAltitude(0);
        currentLocationState.setAzimut(0);
        // Status stays false until the first fix arrives after turnOn.
        currentLocationState.setGpsStatus(false);
        currentLocationState.setLocationTime(0);
    }
    private void currentLocationStateSettingsForGpsLoss(){
        currentLocationState.setLatitude(0);
        currentLocationState.setLongitude(0);
        currentLocationState.setAltitude(0);
        currentLocationState.setAzimut(0);
        currentLocationState.setSatellites(0);
        currentLocationState.setSpeed(0);
        currentLocationState.setGpsStatus(false);
    }
}
