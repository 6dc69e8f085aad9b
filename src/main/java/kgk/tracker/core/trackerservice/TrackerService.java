package kgk.tracker.core.trackerservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import kgk.tracker.R;
import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.NotificationChannelHelper;
import kgk.tracker.core.clock.Clock;
import kgk.tracker.core.currentlocationservice.CurrentLocationService;
import kgk.tracker.core.locationwriterservice.LocationWriterService;
import kgk.tracker.network.NetworkFactory;
import kgk.tracker.network.socketservice.SocketService;
import kgk.tracker.os.ConnectivityChangeEvent;
import kgk.tracker.os.NetworkReceiver;
import kgk.tracker.os.Utils;
import kgk.tracker.presentation.PresentationFactory;
import kgk.tracker.presentation.model.Announcer;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Foreground service that owns the tracking components. It turns them on in onCreate and off in
 * onDestroy.
 */
public class TrackerService extends Service {

    private static final String TAG = TrackerService.class.getSimpleName();

    private static final int SERVICE_ID = 103;

    private Clock clock;
    private CurrentLocationService currentLocationService;
    private SocketService socketService;
    private LocationWriterService locationWriterService;
    private Announcer announcer;
    private NetworkReceiver networkReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the network receiver, so no ConnectivityChangeEvent it posts is
        // missed.
        EventBus.getDefault().register(this);
        TrackerServiceStatusEvent trackerServiceStatusEvent = new TrackerServiceStatusEvent();
        trackerServiceStatusEvent.setStarted(true);
        EventBus.getDefault().post(trackerServiceStatusEvent);
        clock = CoreFactory.provideClock();
        currentLocationService = CoreFactory.provideCurrentLocationService();
        locationWriterService = CoreFactory.provideLocationWriterService();
        socketService = NetworkFactory.provideSocketService();
        announcer = PresentationFactory.provideAnnouncer();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
        clock.turnOn();
        currentLocationService.turnOn();
        locationWriterService.turnOn();
        announcer.turnOn();
        // The socket starts only when a network is available. After that, onEvent follows
        // connectivity changes.
        if (new Utils().isNetowrkAvailable()) {
            socketService.turnOn();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before a notification using CHANNEL_ID is built.
        NotificationChannelHelper.createNotificationChannel(this);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, NotificationChannelHelper.CHANNEL_ID)
                .setContentTitle(getString(R.string.main_screen_toolbar_title))
                .setContentText(getString(R.string.tracker_service_content_text))
                .setSmallIcon(R.drawable.notification_logo)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // Runs on every start command. After startForegroundService this must happen promptly or
        // the system raises an error, and the id must be non-zero.
        startForeground(SERVICE_ID, notification);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the socket is shut, so a late connectivity event cannot reopen it.
        EventBus.getDefault().unregister(this);
        TrackerServiceStatusEvent trackerServiceStatusEvent = new TrackerServiceStatusEvent();
        trackerServiceStatusEvent.setStarted(false);
        EventBus.getDefault().post(trackerServiceStatusEvent);
        clock.turnOff();
        currentLocationService.turnOff();
        // turnOff is called even if the socket was never turned on.
        socketService.turnOff();
        locationWriterService.turnOff();
        announcer.turnOff();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        stopForeground(true);
        stopSelf();
    }


    @Subscribe
    public void onEvent(ConnectivityChangeEvent connectivityChangeEvent) {
        if (connectivityChangeEvent.getInternetStatus()) {
            socketService.turnOn();

        } else {
            socketService.turnOff();
        }
    }

}
