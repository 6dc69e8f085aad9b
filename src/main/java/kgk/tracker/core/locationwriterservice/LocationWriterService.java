package kgk.tracker.core.locationwriterservice;

/**
 * Controls periodic recording of the current location. The implementation measures the period in
 * seconds.
 */
public interface LocationWriterService {
    void turnOn();

    void turnOff();

    int getWritePeriod();

    void setWritePeriod(int writePeriod);
}
