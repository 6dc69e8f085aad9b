package kgk.tracker.core.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

import kgk.tracker.core.MainApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Counts seconds: each alarm broadcast adds those elapsed since the last one counted. It starts
 * from the device wall clock, and each server time event resets it.
 */
public class AlarmClock extends BroadcastReceiver implements Clock {

    private PendingIntent pendingIntent;
    private static AlarmClock instance;

    private static volatile long time;
    // Elapsed real time, in milliseconds, up to which time has counted the seconds
    private static volatile long countedUntil;
    private volatile boolean isClockStarted;

    public AlarmClock() {
        Intent intent = new Intent(MainApp.getAppContext(), AlarmClock.class);
        // Every instance builds an equal intent, so all of them share one PendingIntent and cancel
        // in stopClock removes alarms set by any instance.
        pendingIntent = PendingIntent.getBroadcast(MainApp.getAppContext(), 0, intent,0);
        // The system builds one for each broadcast; getInstance keeps returning the first one.
        if (AlarmClock.instance == null) {
            AlarmClock.instance = this;
        }
    }

    public static AlarmClock getInstance(){
        if(AlarmClock.instance == null) {
            AlarmClock.instance = new AlarmClock();
        }
        return AlarmClock.instance;
    }

    private synchronized void setTime(long time) {
        AlarmClock.time = time;
        countedUntil = SystemClock.elapsedRealtime();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // time is static, so the tick reaches the shared count whichever instance receives the
        // broadcast. Repeating alarms come batched and late, so it adds the whole seconds elapsed.
        long seconds = (SystemClock.elapsedRealtime() - countedUntil) / 1000;
        AlarmClock.time += seconds;
        countedUntil += seconds * 1000;
    }

    @Override
    public void turnOn() {
        EventBus.getDefault().register(this);
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        setTime(timeInMillis/1000);
        startClock();
    }

    @Override
    public void turnOff() {
        EventBus.getDefault().unregister(this);
        isClockStarted = false;
        stopClock();
    }

    @Override
    public long getTime() {
        return AlarmClock.time;
    }

    private void startClock(){
        // Prevents scheduling the alarm twice. turnOff clears the flag before cancelling.
        if(isClockStarted == false) {
            AlarmManager alarmManager = (AlarmManager) MainApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
            // Inexact repeating lets the system batch or delay alarms; each delivered alarm counts
            // the seconds elapsed since the last.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pendingIntent);
            isClockStarted = true;
        }
    }
    private void stopClock(){
        AlarmManager alarmManager = (AlarmManager) MainApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Subscribe
    public void onEvent(ServerDataEvent event){
        // Server time overrides the local count.
        this.setTime(event.getTime());
        startClock();
    }
}
