package kgk.tracker.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelHelper {
    /**
     * Posted notifications refer to the channel by this id, so renaming it registers a new channel
     * instead of changing the existing one.
     */
    public static String CHANNEL_ID = "kgk.tracker.notification_channel_id";
    private static String channelName = "KGK notifications";
    private static String channelDescription = "description";

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Calling this again with an id that already exists does not create a duplicate, so it
            // can run on every start.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(channelDescription);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
