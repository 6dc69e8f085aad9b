/*
 * Immutable event carrying one write period value fixed at construction.
 */
package kgk.tracker.network.protocolparser;

/**
 * Событие получено время Write Period
 */
public class WritePeriodRetrievedEvent {

    private final int writePeriod;

    public WritePeriodRetrievedEvent(int writePeriod) {
        this.writePeriod = writePeriod;
    }

    public int getWritePeriod() {
        return writePeriod;
    }
}
