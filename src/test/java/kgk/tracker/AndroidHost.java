package kgk.tracker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part that Robolectric leaves out: the services the app starts and stops are created,
 * started and destroyed, in the order the app asked, whenever {@link #run} turns the main looper.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class AndroidHost extends ShadowContextImpl {

    private record Request(boolean start, Intent intent) {
    }

    private static final Queue<Request> requests = new ConcurrentLinkedQueue<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Implementation
    protected ComponentName startService(Intent intent) {
        requests.add(new Request(true, intent));
        return super.startService(intent);
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        requests.add(new Request(false, intent));
        return super.stopService(intent);
    }

    /**
     * Runs the main looper for the given time and carries out the service requests made so far.
     */
    public static void run(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        for (Request request; (request = requests.poll()) != null; ) {
            String name = request.intent().getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (request.start()) {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), request.intent()).create();
                    services.put(name, service);
                }
                service.withIntent(request.intent()).startCommand(0, 1);
            } else if (service != null) {
                services.remove(name).destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Service running(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> service = services.get(serviceClass.getName());
        return service == null ? null : service.get();
    }

    /**
     * Destroys what still runs and forgets the requests, so that the next test starts clean.
     */
    public static void reset() {
        requests.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }
}
