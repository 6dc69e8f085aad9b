/*
 * Keeps a seconds counter that turnOn seeds from the device wall clock, a background thread
 * advances once per second, and each ServerDataEvent from the default EventBus overwrites. getTime
 * does not read that counter: on each call it returns the current wall clock in seconds. Events
 * reach the clock only after turnOn registers it; turnOff unregisters it and ends the counting
 * thread.
 */
package kgk.tracker.core.clock;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerAndSystemClock implements Clock {
    private static final String TAG = ServerAndSystemClock.class.getSimpleName();
    private volatile long time;
    /**
     * Guards startClock against starting a second thread; the thread loop runs only while this
     * stays true.
     */
    private volatile boolean isClockStarted;
    private static ServerAndSystemClock instance;

    //-----------------------------singleton----------------------------------------
    private ServerAndSystemClock() {
    }

    public static ServerAndSystemClock getInstance() {
        if (instance == null) {
            instance = new ServerAndSystemClock();
        }
        return instance;
    }

    //-------------------------------public---------------------------------------
    @Override
    public void turnOn() {
        EventBus.getDefault().register(this);
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        time = timeInMillis/1000;
        startClock();
    }

    @Override
    public void turnOff() {
        EventBus.getDefault().unregister(this);
        // The thread sees this after its current one-second sleep and then exits; no interrupt is
        // sent.
        isClockStarted = false;
    }

    @Override
    public long getTime() {
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        // Milliseconds are cut down to whole seconds, e.g. 12999 ms gives 12.
        return timeInMillis/1000;
    }

    //-----------------------------private-----------------------------------------
    private void setTimeFromServer(long serverTime) {
        setTime(serverTime);
        // A thread starts only if none is running, so repeated server events just reset the
        // counter.
        startClock();
    }
    private void startClock(){
        if(isClockStarted == false) {
            new Thread(new ServerAndSystemClock.ClockRunnable()).start();
            isClockStarted = true;
        }
    }
    private synchronized void setTime(long time) {
        this.time = time;
    }

    //----------------------------events-----------------------------------------
    @Subscribe
    public void onEvent(ServerDataEvent event){
        this.setTimeFromServer(event.getTime());
    }
    //----------------------------inner class-------------------------------------
    class ClockRunnable implements Runnable {
        public void run() {
            while(isClockStarted) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                    setTime(time+1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps going while isClockStarted
                    // holds.
                    e.printStackTrace();
                }
            }
        }
    }
}
