/*
 * Turns one OrderRecord into a Volley JSON POST. The constructor fixes the target URL, read from
 * settings with a built-in default, and a numeric device id. makeRequest serialises the order into
 * a body holding the device id, point id, enter and exit times, a single task and the coordinates
 * with the order number. Volley later calls the supplied listener or error listener with the
 * outcome.
 */
package kgk.tracker.network.message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import kgk.tracker.os.Utils;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.orderstorage.OrderRecord;
import kgk.tracker.persistence.settingsstorage.SettingsConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Запрос к серверу для отправки отчёта о посещении точки
 */
public class SendOrderNetworkRequest {

    private static final String TAG = SendOrderNetworkRequest.class.getSimpleName();

    private OrderRecord orderRecord;
    private Long device_id;
    /**
     * Read when the object is created, so a changed setting affects only requests built
     * afterwards.
     */
    private String url = PersistenceFactory.provideSettingsStorage().loadSettingAsString(SettingsConstants.SEND_ORDER_URL, "https://api.tracker.example/mobile/save_visit_points");
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    public SendOrderNetworkRequest(OrderRecord orderRecord, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.orderRecord = orderRecord;
        this.listener = listener;
        this.errorListener = errorListener;
        // The device id is the IMEI without its first five characters, parsed as a long:
        // "123451234567890" gives 1234567890. An IMEI shorter than five characters makes substring
        // throw. A remainder containing non-digits makes parseLong throw NumberFormatException.
        // Either exception leaves this constructor.
        device_id = Long.parseLong(new Utils().getPhoneImei().substring(5));
    }

    public JsonObjectRequest makeRequest(){
        // Builds a fresh body on each call and hands both listeners to Volley unchanged.
        return new JsonObjectRequest(Request.Method.POST, url, makeSendOrderJsonObject(), listener, errorListener);
    }

    private JSONObject makeSendOrderJsonObject(){

        JSONObject orderJsonObject = new JSONObject();
        try {
            orderJsonObject.put("device_id", device_id);
            orderJsonObject.put("point_id", orderRecord.getPointId());
            orderJsonObject.put("enter_time", orderRecord.getDate());
            // The exit time is not measured: it is always the enter time plus 60, in whatever unit
            // getDate returns.
            orderJsonObject.put("exit_time", orderRecord.getDate() + 60);

            JSONObject taskObject = new JSONObject();
            // Every order carries the same single task with id 1.
            taskObject.put("id", 1);
            JSONArray array = new JSONArray();
            array.put(taskObject);

            orderJsonObject.put("tasks", array);

            JSONObject assignmentsJsonObject = new JSONObject();
            assignmentsJsonObject.put("LAT", orderRecord.getLatitude());
            assignmentsJsonObject.put("LNG", orderRecord.getLongitude());
            assignmentsJsonObject.put("ORDER", orderRecord.getOrderNumber());

            orderJsonObject.put("data", assignmentsJsonObject);

        } catch (JSONException e) {
            // A JSONException leaves the body filled only up to the failing put, yet that partial
            // object is still returned and posted.
            e.printStackTrace();
        }
        return orderJsonObject;
    }

}
