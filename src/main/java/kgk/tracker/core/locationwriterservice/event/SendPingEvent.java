package kgk.tracker.core.locationwriterservice.event;

/**
 * Marker event with no payload; subscribers react to its type alone.
 */
public class SendPingEvent {
}
