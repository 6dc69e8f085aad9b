package kgk.tracker.core.clock;

/**
 * Carries the server time in seconds since the epoch.
 */
public class ServerDataEvent {

    private long time;

    public long getTime() {
        return time;
    }
}
