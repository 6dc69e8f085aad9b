/*
 * Returns the Announcer from SoundAnnouncer.getInstance, so callers depend only on the Announcer
 * interface.
 */
package kgk.tracker.presentation;

import kgk.tracker.presentation.model.Announcer;
import kgk.tracker.presentation.model.SoundAnnouncer;

public class PresentationFactory {
    public static Announcer provideAnnouncer() {
        return SoundAnnouncer.getInstance();
    }
}
