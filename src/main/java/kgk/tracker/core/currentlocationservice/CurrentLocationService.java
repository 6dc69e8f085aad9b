/*
 * Contract for starting, stopping and reading a shared location state.
 */
package kgk.tracker.core.currentlocationservice;

public interface CurrentLocationService {
    void turnOn();
    void turnOff();
    CurrentLocationState getCurrentLocationState();
    boolean isLocationProviderEnabled();
}
