/*
 * Immutable event carrying a requested storage period in days; the value is unchecked until a
 * subscriber validates its range.
 */
package kgk.tracker.presentation.model;

public class MaxStoringPeriodInDaysSetEvent {
    private final int days;

    public MaxStoringPeriodInDaysSetEvent(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }
}
