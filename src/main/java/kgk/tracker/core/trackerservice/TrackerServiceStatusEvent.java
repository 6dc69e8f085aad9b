package kgk.tracker.core.trackerservice;

/**
 * Posted by TrackerService when it starts and when it stops.
 */
public class TrackerServiceStatusEvent {

    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
