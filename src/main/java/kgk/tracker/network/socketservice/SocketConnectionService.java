/*
 * Keeps one TCP connection to the tracking server and feeds it stored locations, while orders go
 * out over HTTP. turnOn registers for EventBus events and starts a connect loop. Each successful
 * connect starts a reader, a writer and two storage pollers, all running while connectionStatus
 * stays true. The pollers ask storage for unsent records, and the answers return as EventBus
 * events. These fill packetsToSend with location or authorisation packets, or fill ordersToSend
 * for Volley. Lines read from the socket go to the protocol parser, whose AuthEvent enables
 * location sending. The writer sends packets one by one and holds while an answer is awaited.
 */
package kgk.tracker.network.socketservice;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kgk.tracker.network.NetworkFactory;
import kgk.tracker.network.NetworkService;
import kgk.tracker.network.message.Packet;
import kgk.tracker.network.protocolparser.AuthEvent;
import kgk.tracker.network.protocolparser.ConfirmationEvent;
import kgk.tracker.network.protocolparser.NetworkProtocolParser;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.UnsentLocationRecordsRetrievedEvent;
import kgk.tracker.persistence.appdatabase.UnsentOrderRecordsRetrievedEvent;
import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.orderstorage.OrderRecord;
import kgk.tracker.persistence.orderstorage.OrderStorage;
import kgk.tracker.persistence.settingsstorage.SettingsConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сервис взаимодействия с сервером по сокетам
 */
public class SocketConnectionService implements SocketService{

    private static final String TAG = SocketConnectionService.class.getSimpleName();
    private static final String SERVER_NAME = "rcv.tracker.example";
    private static final int SERVER_PORT = 9016;
    /**
     * Milliseconds since the last send after which the writer drops the whole queue and marks the
     * connection down.
     */
    private static final int SERVER_CONNECTION_CHECK_TIMEOUT = 5000;
    /**
     * Seconds slept before every connect attempt, and once more after a failed one.
     */
    private static final int SERVER_CONNECTION_INTERVAL = 10;

    /**
     * Seconds between storage polls: 5 for locations, 30 for orders.
     */
    private static final int LOCATION_RECORDS_QUERY_INTERVAL = 5;
    private static final int ORDER_RECORDS_QUERY_INTERVAL = 30;

    /**
     * Created lazily in getInstance; the private constructor forces all access through it.
     */
    private static SocketConnectionService instance;

    private Socket socket;

    /**
     * Setting connectionStatus to false ends the reader, writer and poller loops at their next
     * check. authStatus decides whether retrieved locations become location packets or a single
     * IMEI authorisation packet.
     */
    private volatile boolean connectionStatus;
    private volatile boolean authStatus;
    /**
     * Set only by turnOn and turnOff, and read by the connect loop to stop retrying once the
     * service is off.
     */
    private boolean socketServiceStatus;

    /**
     * While waitingForConfirmation is true the writer sends nothing. confirmationId is the id of
     * the last written packet, compared with each incoming ConfirmationEvent.
     */
    private volatile boolean waitingForConfirmation;
    private volatile int confirmationId;

    private LocationStorage locationStorage = PersistenceFactory.provideLocationStorage();
    private OrderStorage orderStorage = PersistenceFactory.provideOrderStorage();
    private NetworkProtocolParser networkProtocolParser = NetworkFactory.provideNetworkProtocolParser();
    /**
     * Copy-on-write lists let the EventBus handlers add while the writer iterates. The writer's
     * iterator sees a snapshot, so packets added mid-pass wait for the next pass.
     */
    private List<Packet> packetsToSend = new CopyOnWriteArrayList<>();
    private List<OrderRecord> ordersToSend = new CopyOnWriteArrayList<>();

    public static SocketConnectionService getInstance(){
        if (instance==null)
            instance = new SocketConnectionService();
        return instance;
    }

    private SocketConnectionService() {
    }

    /**
     * Запуск сервиса
     */
    @Override
    public void turnOn() {
        // Registering before any thread starts ensures the events posted by the pollers and the
        // parser reach the handlers below.
        EventBus.getDefault().register(this);
        socketServiceStatus = true;
        Thread socketConnectionThread = new Thread(new SocketConnectionRunnable());
        socketConnectionThread.start();
        Log.d(TAG, ": turnOn");
    }

    /**
     * Останов сервиса
     */
    @Override
    public void turnOff() {

        EventBus.getDefault().unregister(this);

        // With every flag cleared, the loops stop at their next check.
        socketServiceStatus = false;
        connectionStatus = false;
        authStatus = false;
        waitingForConfirmation = false;

        try {
            // Closing the socket makes a blocked read throw. The reader then calls
            // reconnectToSocket, whose new connect loop breaks out because socketServiceStatus is
            // false.
            if (socket!=null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, ": turnOff");
    }

    private void connectToSocket(){
        // Retries until connected or until the service is off. The sleep comes first, so even the
        // first attempt waits SERVER_CONNECTION_INTERVAL seconds.
        while (!connectionStatus) {
            try {
                TimeUnit.SECONDS.sleep(SERVER_CONNECTION_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try{
                if (!connectionStatus && socketServiceStatus){
                    socket = new Socket();
                    // The host comes from settings with the built-in name as default; the port is
                    // fixed. connect is given no timeout and blocks until it succeeds or throws.
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(PersistenceFactory.provideSettingsStorage().loadSettingAsString(SettingsConstants.SOCKET_SERVER_NAME, SERVER_NAME), SERVER_PORT);
                    socket.connect(inetSocketAddress);

                    DataInputStream socketInput = new DataInputStream(socket.getInputStream());
                    DataOutputStream socketOutput = new DataOutputStream(socket.getOutputStream());

                    Thread socketReadThread = new Thread(new SocketReadRunnable(socketInput));
                    Thread socketWriteThread = new Thread(new SocketWriteRunnable(socketOutput));
                    Thread locationRecordsLocalQueryThread = new Thread(new LocationRecordsLocalQueryRunnable());
                    Thread orderRecordsLocalQueryThread = new Thread(new OrderRecordsLocalQueryRunnable());

                    // Set before starting the threads, because each of their loops exits
                    // immediately while the flag is false.
                    connectionStatus = true;
                    socketReadThread.start();
                    socketWriteThread.start();
                    locationRecordsLocalQueryThread.start();
                    orderRecordsLocalQueryThread.start();

                } else if (!socketServiceStatus)
                    break;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // This extra sleep plus the one at the loop top means a failed attempt is
                    // followed by 20 s before the next one.
                    TimeUnit.SECONDS.sleep(SERVER_CONNECTION_INTERVAL);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }


        }
    }

    /**
     * Clearing both flags stops the writer and pollers, and forces authorisation to start again on
     * the new connection. A fresh connect loop is then started.
     */
    private void reconnectToSocket(){
        connectionStatus = false;
        authStatus = false;
        Thread socketConnectionThread = new Thread(new SocketConnectionRunnable());
        socketConnectionThread.start();
        Log.d(TAG, ": reconnectToSocket");
    }

    private class SocketConnectionRunnable implements Runnable{

        @Override
        public void run() {
            Log.d(TAG, ": run SocketConnectionRunnable");
            connectToSocket();
        }
    }

    private class SocketReadRunnable implements Runnable {

        DataInputStream socketInput;

        SocketReadRunnable(DataInputStream socketInput){
            this.socketInput = socketInput;
        }

        @Override
        public void run() {
            Log.d(TAG, ": run SocketReadRunnable");

            while (connectionStatus){
                try {
                    String line;
                    // readLine returns each line without its terminator; every line goes to the
                    // parser before it is logged.
                    while ((line = socketInput.readLine()) != null){
                        networkProtocolParser.parsePacket(line);
                        Log.d(TAG, ": read - "+line);
                    }
                    // End of stream: the server has closed the connection
                    reconnectToSocket();
                } catch (IOException e) {
                    // An IOException, including one caused by turnOff closing the socket, takes
                    // the same reconnect path as end of stream.
                    reconnectToSocket();
                }
            }

            try {
                socketInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private class SocketWriteRunnable implements Runnable {

        DataOutputStream socketOutput;

        SocketWriteRunnable(DataOutputStream socketOutput){
            this.socketOutput = socketOutput;
        }

        @Override
        public void run() {
            Log.d(TAG, ": run SocketWriteRunnable");

            // Kept across passes, so a confirmation awaited since an earlier pass is timed from
            // its packet's send
            long packetSendTime = 0;
            while (connectionStatus){
                // Packets written in this pass are removed only after the pass, because the
                // iterator walks a snapshot.
                List<Packet> packetSuccesfullySent = new ArrayList<>();
                if (!packetsToSend.isEmpty()){
                    Iterator<Packet> iterator = packetsToSend.iterator();
                    // While a confirmation is awaited the same packet is held until the timeout elapses
                    while (iterator.hasNext()) {
                        // While an answer is awaited, next is not called, so the loop keeps
                        // re-checking the timeout below. It holds until a ConfirmationEvent or an
                        // AuthEvent clears the flag, or the timeout fires.
                        if (!waitingForConfirmation){
                            Packet packet = iterator.next();
                            // A packet taken while the socket is down is not recorded as sent, so
                            // it stays queued for a later pass.
                            if (!socket.isClosed() && socket.isConnected() && connectionStatus){
                                Log.d(TAG, ": write - "+Arrays.toString(packet.convertToIntegers()));
                                try {
                                    // Each int goes out as one byte, because
                                    // DataOutputStream.write keeps only its low eight bits.
                                    for (int aByte : packet.convertToIntegers()) {
                                        socketOutput.write(aByte);
                                    }
                                    socketOutput.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Not sent: drop the queue and the connection, as on a timeout
                                    packetsToSend.clear();
                                    connectionStatus = false;
                                    break;
                                }
                                // A positive id posts a ConfirmationEvent right after the write.
                                // EventBus delivers it on this thread, so the handler below runs
                                // before the loop continues. For id 7, the event matches
                                // confirmationId 7, clears waitingForConfirmation and calls
                                // updateSendStatus(7, 1).
                                confirmationId = packet.getId();
                                waitingForConfirmation = packet.isAnswerRequired();
                                packetSendTime = Calendar.getInstance().getTimeInMillis();
                                packetSuccesfullySent.add(packet);
                                if (confirmationId > 0){
                                    ConfirmationEvent confirmationEvent = new ConfirmationEvent();
                                    confirmationEvent.setConfirmationId(confirmationId);
                                    EventBus.getDefault().post(confirmationEvent);
                                }

                            }
                        }
                        // Checked on every iteration, whether a packet was sent or not. A packet
                        // sent at time t with no answer holds the loop until t + 5000 ms, after
                        // which the queue is dropped. On a new writer packetSendTime starts at 0,
                        // so a still-awaited answer exceeds the timeout at the first check.
                        long waitTime = Calendar.getInstance().getTimeInMillis() - packetSendTime;
                        if (waitTime>SERVER_CONNECTION_CHECK_TIMEOUT){
                            Log.d(TAG, " SERVER_CONNECTION_CHECK_TIMEOUT ");
                            packetsToSend.clear();
                            waitingForConfirmation = false;
                            connectionStatus = false;
                            break;
                        }
                    }
                }
                // Also runs after a break, so packets already written are not resent.
                packetsToSend.removeAll(packetSuccesfullySent);

                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                socketOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private class LocationRecordsLocalQueryRunnable implements Runnable{

        @Override
        public void run() {
            Log.d(TAG, ": run LocationRecordsLocalQueryRunnable");
            while (connectionStatus){
                try {
                    TimeUnit.SECONDS.sleep(LOCATION_RECORDS_QUERY_INTERVAL);
                    // A new query is made only once the queue is empty. The records come back
                    // through UnsentLocationRecordsRetrievedEvent, handled below.
                    if (packetsToSend.isEmpty()){
                        locationStorage.getUnsentLocationRecords();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class OrderRecordsLocalQueryRunnable implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, ": run OrderRecordsLocalQueryRunnable");
            while (connectionStatus){
                try {
                    TimeUnit.SECONDS.sleep(ORDER_RECORDS_QUERY_INTERVAL);
                    // A pass with no pending orders asks storage for them, and a later pass sends
                    // whatever has arrived and empties the list. Orders therefore wait up to 30 s
                    // between retrieval and sending.
                    if (ordersToSend.isEmpty()){
                        orderStorage.getUnsentOrderRecords();
                    } else {
                        for (OrderRecord order: ordersToSend) {
                            sendOrder(order);
                        }
                        ordersToSend.clear();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(UnsentLocationRecordsRetrievedEvent event){
        // Before authorisation, a whole batch of unsent locations yields just one IMEI
        // authorisation packet; the records are fetched again on a later poll. After
        // authorisation, each record becomes one location packet.
        if (authStatus) {
            for (LocationRecord locationRecord : event.getLocationRecords()) {
                Packet packet = NetworkFactory.provideLocationPacket(locationRecord);
                packetsToSend.add(packet);
            }
        } else {
            Packet packet = NetworkFactory.provideAuthPacketImei();
            packetsToSend.add(packet);
        }
    }

    @Subscribe
    public void onEvent(UnsentOrderRecordsRetrievedEvent event){
        // Appended here; the order poller sends them on its next pass.
        ordersToSend.addAll(event.getOrderRecords());
    }

    @Subscribe
    public void onEvent(AuthEvent authEvent){
        // A true status queues the SIM packet and clears waitingForConfirmation, so a writer
        // holding for an answer moves on. A false status only records it.
        authStatus = authEvent.getAuthStatus();
        if (authStatus) {
            Packet packet = NetworkFactory.provideAuthPacketSim();
            packetsToSend.add(packet);
            waitingForConfirmation = false;
        }
    }

    @Subscribe
    public void onEvent(ConfirmationEvent confirmationEvent){
        // Events with another id are ignored. A match releases the writer and passes the id to
        // locationStorage.updateSendStatus with status 1.
        if (confirmationId == confirmationEvent.getConfirmationId()){
            waitingForConfirmation = false;
            locationStorage.updateSendStatus(confirmationEvent.getConfirmationId(), 1); // 1 - значит запись была успешно передана на сервер
        }
    }

    private void sendOrder(final OrderRecord order){
        // Orders with a latitude or longitude of zero or below, or with an empty order number, are
        // skipped and keep their stored status.
        if (
                order.getLatitude()>0
                && order.getLongitude()>0
                && ! order.getOrderNumber().isEmpty()
        ){
            JsonObjectRequest jsonObjectRequest = NetworkFactory.provideSendOrderNetworkRequest(order,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a response whose status field is true marks the order sent.
                                // A false status leaves it unchanged, and a missing or non-boolean
                                // field ends in the catch.
                                if (response.getBoolean("status"))
                                    orderStorage.updateOrderSendStatus(order.getId(), 1); // 1 - значит запись была успешно передана на сервер
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley error sets the order's send status back to 0.
                            orderStorage.updateOrderSendStatus(order.getId(), 0);
                            Log.d(TAG, error.toString());
                        }
                    });

            // Queued on NetworkService's shared Volley queue; the listeners above run when Volley
            // delivers the result.
            NetworkService.getInstance().getRequestQueue().add(jsonObjectRequest);
        }

    }

}
