/*
 * Plays a sound when a location fix appears or disappears, as reported by LocationDataForUiEvent
 * posts on the default EventBus. A single lazily created instance owns two MediaPlayer clips and
 * receives events only between turnOn and turnOff. An event counts as valid when both coordinates
 * are non-zero. A valid event that follows no fix plays the found clip once, and invalid events
 * play the lost clip at most once per two-minute window. Playback also depends on the stored sound
 * setting, which is read at each announcement.
 */
package kgk.tracker.presentation.model;

import android.media.MediaPlayer;

import java.util.Calendar;

import kgk.tracker.R;
import kgk.tracker.core.MainApp;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SOUND_STATUS;

public class SoundAnnouncer implements Announcer {
    private static final String TAG = SoundAnnouncer.class.getSimpleName();
    /**
     * The gap, 120 seconds, between repeated lost announcements while the fix stays missing.
     */
    private static final int SATELLITES_LOST_ANNOUNCEMENT_INTERVAL_SECONDS = 2 * 60;

    private SettingsStorage settingsStorage;
    private MediaPlayer satellitesLostSound;
    private MediaPlayer satellitesFoundSound;
    /**
     * True after a found announcement and until the next lost announcement; it starts false, so
     * the first valid event announces.
     */
    private boolean locationFound;
    /**
     * Epoch seconds of the last lost announcement. A value of 0 means none since the last found,
     * so the next invalid event announces at once, because any current time minus 0 exceeds 120.
     */
    private long lastSatellitesLostAnnouncementTimeSeconds;

    private static SoundAnnouncer instance;

    /**
     * Both clips are created once here against the application context and are reused for every
     * announcement.
     */
    private SoundAnnouncer() {
        settingsStorage = PersistenceFactory.provideSettingsStorage();
        satellitesLostSound = MediaPlayer.create(MainApp.getAppContext(), R.raw.gps_lost);
        satellitesFoundSound = MediaPlayer.create(MainApp.getAppContext(), R.raw.gps_found);

        satellitesLostSound.setVolume(0.8f, 0.8f);
        satellitesFoundSound.setVolume(0.8f, 0.8f);
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static SoundAnnouncer getInstance() {
        if (instance == null) {
            instance = new SoundAnnouncer();
        }
        return instance;
    }

    /**
     * Until this is called, onEvent receives nothing.
     */
    @Override
    public void turnOn() {
        // listen
        EventBus.getDefault().register(this);
    }

    @Override
    public void turnOff() {
        // Stops event delivery; the MediaPlayers stay allocated for a later turnOn.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both checks run on every event, and at most one can fire, because they require opposite
     * validity.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(LocationDataForUiEvent event) {

        // if latitude, longitude exist and satellites not found before - announce "satellites found"
        if (isLocationValid(event) && !locationFound) {
            locationFound = true;
            // Resetting to 0 lets a loss right after a fix be announced immediately instead of
            // waiting out the interval.
            lastSatellitesLostAnnouncementTimeSeconds = 0;
            announce(satellitesFoundSound);
        }

        // if latitude, longitude not exist and the announcement interval has passed - announce "satellites lost"
        if (!isLocationValid(event) && isTimeForAnotherLostSatellitesAnnounce()) {
            locationFound = false;
            // Example: after a lost announcement at 1000 s, further invalid events stay silent
            // until the clock reaches 1121 s.
            lastSatellitesLostAnnouncementTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
            announce(satellitesLostSound);
        }
    }

    private boolean isLocationValid(LocationDataForUiEvent event) {
        // A coordinate of exactly 0.0 on either axis counts as no fix.
        return event.getLatitude() != 0.0 && event.getLongitude() != 0.0;
    }

    private void announce(MediaPlayer mediaPlayer) {
        // The sound setting defaults to off, so with nothing stored no clip plays, though the
        // found/lost state is still updated.
        if (settingsStorage.loadSettingAsBoolean(SOUND_STATUS, false)) {
            mediaPlayer.start(); // no need to call prepare(); create() does that for you
        }
    }

    private boolean isTimeForAnotherLostSatellitesAnnounce() {
        long currentTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
        // The comparison is strictly greater, so exactly 120 seconds after the last announcement
        // is still too soon.
        return (currentTimeSeconds - lastSatellitesLostAnnouncementTimeSeconds) > SATELLITES_LOST_ANNOUNCEMENT_INTERVAL_SECONDS;
    }
}
