/*
 * Variant of the fused location service that drops fixes while the injected MovementDetector
 * reports no motion, so a stationary device keeps its last position. Permission handling, request
 * settings and loss handling are inherited unchanged.
 */
package kgk.tracker.core.currentlocationservice;

import android.content.Context;
import android.location.Location;
import android.util.Log;

public final class CurrentLocationServiceGoogleMovement extends CurrentLocationServiceGoogleFLPC {
    private static final String TAG = CurrentLocationServiceGoogleMovement.class.getSimpleName();
    private static CurrentLocationServiceGoogleMovement instance;
    private final MovementDetector movementDetector;

    private CurrentLocationServiceGoogleMovement(Context context, MovementDetector movementDetector){
        super(context);
        this.movementDetector = movementDetector;
    }

    /**
     * The detector from the first call is kept; the arguments of later calls are ignored.
     */
    public static CurrentLocationServiceGoogleMovement getInstance(Context context, MovementDetector movementDetector){
        if (instance == null) {
            instance = new CurrentLocationServiceGoogleMovement(context, movementDetector);
        }
        return instance;
    }

    // same as the base class, but only updates while moving or when no position is known yet
    @Override
    public void onLocationChanged(Location location) {
        // A position of exactly 0,0, as left by turnOn or a GPS loss, counts as unknown, so one
        // fix is accepted even at rest. A dropped fix also leaves gpsStatus and locationTime
        // untouched.
        if ((movementDetector.isMoving()) || (getCurrentLocationState().getLatitude() == 0 && getCurrentLocationState().getLongitude() == 0)) {
            getCurrentLocationState().setLatitude(location.getLatitude());
            getCurrentLocationState().setLongitude(location.getLongitude());
            getCurrentLocationState().setSatellites(7);
            getCurrentLocationState().setSpeed(location.getSpeed());
            getCurrentLocationState().setAltitude(location.getAltitude());
            getCurrentLocationState().setAzimut(location.getBearing());
            getCurrentLocationState().setGpsStatus(true);
            getCurrentLocationState().setLocationTime(location.getTime() / 1000);
        }
        Log.d(TAG, ": onLocationChanged: ");
    }

}
