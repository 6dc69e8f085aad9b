package kgk.tracker.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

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

    private NetworkService() {
        requestQueue = Volley.newRequestQueue(MainApp.getAppContext());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
