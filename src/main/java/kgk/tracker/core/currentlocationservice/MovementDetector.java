/*
 * Reports whether the device is currently considered to be moving.
 */
package kgk.tracker.core.currentlocationservice;

public interface MovementDetector {
    boolean isMoving();
}
