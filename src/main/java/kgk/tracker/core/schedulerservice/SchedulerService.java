package kgk.tracker.core.schedulerservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kgk.tracker.core.MainApp;
import kgk.tracker.core.trackerservice.TrackerService;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_SERVICE_MANUAL_MODE_DAY;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_SERVICE_MANUAL_MODE_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_STATUS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.SCHEDULER_STATUS_DEFAULT_VALUE;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.TRACKER_SERVICE_STATUS;

/**
 * Keeps TrackerService running only inside the 7:00–21:00 window, checking every 30 seconds. In
 * manual mode, or with the scheduler disabled, the saved tracker state decides instead.
 */
public class SchedulerService extends Service {

    private static final String TAG = SchedulerService.class.getSimpleName();

    private static final int CHECK_TIME_INTERVAL = 30;

    private volatile boolean schedulerStatus;
    private Calendar startTime;
    private Calendar stopTime;


    private SettingsStorage settingsStorage;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settingsStorage = PersistenceFactory.provideSettingsStorage();
        initStartAndStopTimes();
        schedulerStatus = true;

        // The loop starts here rather than in onStartCommand, so repeated start requests add no
        // threads.
        new Thread(new SchedulerRunnable()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop exits after its current sleep, up to 30 seconds later.
        schedulerStatus = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * isWorkingPeriod reads only the hour fields.
     */
    private void initStartAndStopTimes() {
        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 7);
        startTime.set(Calendar.MINUTE, 0);
        stopTime = Calendar.getInstance();
        stopTime.set(Calendar.HOUR_OF_DAY, 21);
        stopTime.set(Calendar.MINUTE, 0);

    }

    private class SchedulerRunnable implements Runnable {
        @Override
        public void run() {
            while (schedulerStatus) {
                try {
                    checkTime();
                    TimeUnit.SECONDS.sleep(CHECK_TIME_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkTime() {
        Context applicationContext = MainApp.getAppContext();
        Intent serviceIntent = new Intent(applicationContext, TrackerService.class);
        if (isWorkingPeriod()) {
            // From API 26 a background start needs startForegroundService. TrackerService must
            // then call startForeground, which it does in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(serviceIntent);
            } else {
                applicationContext.startService(serviceIntent);
            }
            // Saved on every check, so the stored state mirrors the last decision.
            settingsStorage.saveSettingAsBoolean(TRACKER_SERVICE_STATUS, true);
        } else {
            applicationContext.stopService(serviceIntent);
            settingsStorage.saveSettingAsBoolean(TRACKER_SERVICE_STATUS, false);
        }
    }

    private boolean isWorkingPeriod() {
        Calendar currentTime = Calendar.getInstance();
        // Manual mode, or a disabled scheduler, lets the saved tracker state override the hours.
        if (settingsStorage.loadSettingAsBoolean(SCHEDULER_SERVICE_MANUAL_MODE_STATUS, false)
                || !settingsStorage.loadSettingAsBoolean(SCHEDULER_STATUS, SCHEDULER_STATUS_DEFAULT_VALUE)) {
            // Calendar.DATE is the day of the month. A missing manual-mode day counts as today.
            int currentDay = currentTime.get(Calendar.DATE);
            int manualModeDay = settingsStorage.loadSettingAsInt(SCHEDULER_SERVICE_MANUAL_MODE_DAY, currentDay);

            // With the scheduler disabled, this compares today with itself and always holds. With
            // it enabled, manual mode lasts only for its saved day and is cleared on any other
            // day.
            if (currentDay == (settingsStorage.loadSettingAsBoolean(SCHEDULER_STATUS, SCHEDULER_STATUS_DEFAULT_VALUE) ? manualModeDay : currentDay)) {
                return settingsStorage.loadSettingAsBoolean(TRACKER_SERVICE_STATUS, false);
            } else {
                settingsStorage.saveSettingAsBoolean(SCHEDULER_SERVICE_MANUAL_MODE_STATUS, false);
            }
        }
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        int stopHour = stopTime.get(Calendar.HOUR_OF_DAY);
        // The stop hour is exclusive: 20:59 is inside the window, 21:00 is not.
        return currentHour >= startHour && currentHour < stopHour;
    }
}
