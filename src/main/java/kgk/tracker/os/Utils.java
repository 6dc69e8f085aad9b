/*
 * Wraps the application context to report connectivity, read the SIM serial and device id, and
 * open the system uninstall screen.
 */
package kgk.tracker.os;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import kgk.tracker.core.MainApp;

/**
 * Device facts and actions, read through the application context.
 */
public class Utils {

    /**
     * Taken from MainApp's static field at construction, so a Utils built before
     * Application.onCreate holds null.
     */
    private final Context context = MainApp.getAppContext();

    public boolean isNetowrkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that exists
        // but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public String getSimNumber() {
        return getTelephonyManager().getSimSerialNumber();
    }

    public String getPhoneImei() {
        return getTelephonyManager().getDeviceId();
    }

    /**
     * Asks Android to uninstall this package; the user confirms in the system dialog.
     */
    public void deleteApp() {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        // Required because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
