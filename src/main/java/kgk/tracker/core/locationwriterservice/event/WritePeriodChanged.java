package kgk.tracker.core.locationwriterservice.event;

/**
 * Posted after a new period is stored; subscribers read getWritePeriod for the value.
 */
public class WritePeriodChanged {
}
