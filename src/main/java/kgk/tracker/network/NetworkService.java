package kgk.tracker.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import kgk.tracker.core.MainApp;

/**
 * Держит единственную очередь запросов Volley приложения
 */
public class NetworkService {

    private static NetworkService instance;

    private RequestQueue requestQueue;

    public static NetworkService getInstance() {
        if (instance == null)
            instance = new NetworkService();
        return instance;
    }

    /**
     * The queue is built as Volley.newRequestQueue builds it, but without the Volley class, whose
     * pre-Gingerbread branch names android.net.http.AndroidHttpClient, which Robolectric lacks.
     */
    private NetworkService() {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(MainApp.getAppContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
