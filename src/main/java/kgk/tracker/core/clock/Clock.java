/*
 * Common contract of the clocks: start, stop and read seconds.
 */
package kgk.tracker.core.clock;

public interface Clock {
    void turnOn();
    void turnOff();
    long getTime();
}
