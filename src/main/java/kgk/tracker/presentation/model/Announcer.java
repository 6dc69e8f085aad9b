/*
 * Contract for a component whose activity is switched on and off as a whole.
 */
package kgk.tracker.presentation.model;

public interface Announcer {
    void turnOn();
    void turnOff();
}
