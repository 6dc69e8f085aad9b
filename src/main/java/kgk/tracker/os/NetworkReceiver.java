/*
 * Turns each connectivity broadcast into a ConnectivityChangeEvent on the default EventBus.
 */
package kgk.tracker.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the network state on every connectivity broadcast.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityChangeEvent connectivityChangeEvent = new ConnectivityChangeEvent();
        // The status is read from the active network at that moment; the intent's extras are
        // ignored.
        connectivityChangeEvent.setInternetStatus(new Utils().isNetowrkAvailable());
        EventBus.getDefault().post(connectivityChangeEvent);
    }
}
