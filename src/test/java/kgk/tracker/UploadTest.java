package kgk.tracker;

import android.location.LocationManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kgk.tracker.core.CoreFactory;
import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.network.NetworkFactory;
import kgk.tracker.network.socketservice.SocketService;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.UnsentLocationRecordsRetrievedEvent;
import kgk.tracker.persistence.appdatabase.UnsentOrderRecordsRetrievedEvent;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.orderstorage.OrderRecord;
import kgk.tracker.persistence.settingsstorage.SettingsConstants;
import kgk.tracker.presentation.view.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTestBase {

    /**
     * Saved as the socket server name before each test, so the service connects to the peer.
     */
    private static final String PEER = "127.0.0.2";

    /**
     * The tracking server's part: it keeps each packet it reads and answers P444 to each IMEI auth
     * packet after the given delay, taking the app's connections one after another. It listens on
     * 127.0.0.2, so that a server stand-in running on 127.0.0.1 is left alone.
     */
    private static class TrackingPeer implements Closeable {
        /**
         * Each packet holds unsigned byte values 0 to 255, including the two header bytes the
         * reader fills in itself; a copy-on-write list lets the accept thread add while the test
         * thread polls.
         */
        final List<int[]> packets = new CopyOnWriteArrayList<>();
        /**
         * Counts every accepted connection, including one dropped by closeFirst.
         */
        final AtomicInteger connections = new AtomicInteger();
        /**
         * The port is fixed with a backlog of 1; construction throws if the port is still bound.
         */
        private final ServerSocket serverSocket = new ServerSocket(9016, 1, InetAddress.getByName(PEER));

        TrackingPeer() throws IOException {
            this(false, 0);
        }

        /**
         * With closeFirst, the first connection is closed a second after it is made, as a server
         * shutting down would.
         */
        TrackingPeer(boolean closeFirst, long answerDelay) throws IOException {
            new Thread(() -> {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        // Counting comes first, so only connection 1 is dropped: after the sleep,
                        // continue leaves the try block, which closes the socket.
                        if (connections.incrementAndGet() == 1 && closeFirst) {
                            Thread.sleep(1000);
                            continue;
                        }
                        DataInputStream input = new DataInputStream(socket.getInputStream());
                        while (true) {
                            // The header check consumes the leading bytes. If they are 42 then 249
                            // the packet is taken as 32 bytes (auth), and otherwise as 22 bytes.
                            int[] packet = new int[input.readUnsignedByte() == 42 && input.readUnsignedByte() == 249 ? 32 : 22];
                            packet[0] = 42;
                            // The header is written rather than read, so every 22-byte packet is
                            // recorded with 250 in byte 1.
                            packet[1] = packet.length == 32 ? 249 : 250;
                            for (int index = 2; index < packet.length; index++) {
                                packet[index] = input.readUnsignedByte();
                            }
                            packets.add(packet);
                            // Only auth packets carrying the test IMEI get an answer; another
                            // identifier, such as the 19-digit one checked below, gets none.
                            if (packet[1] == 249 && identifier(packet).equals(IMEI)) {
                                Thread.sleep(answerDelay);
                                socket.getOutputStream().write("P444\n".getBytes(StandardCharsets.US_ASCII));
                            }
                        }
                    } catch (IOException | InterruptedException closed) {
                        // the connection or the test is over
                    }
                }
            }).start();
        }

        @Override
        public void close() throws IOException {
            // Frees port 9016 and stops the accept thread.
            serverSocket.close();
        }
    }

    @Before
    public void pointAtThisMachine() {
        grantPermissions();
        // Runs after the permissions are granted and before any test body turns a service on.
        settings.saveSettingAsString(SettingsConstants.SOCKET_SERVER_NAME, PEER);
    }

    /**
     * Builds the value from the highest byte down, unsigned: bytes 0xF4, 0xFF give 65524. Callers
     * cast to int or short to read signed fields, and (short) 65524 is -12.
     */
    private static long littleEndian(int[] packet, int offset, int length) {
        long value = 0;
        for (int index = length - 1; index >= 0; index--) {
            value = (value << 8) | packet[offset + index];
        }
        return value;
    }

    /**
     * Bytes 9 to 28 hold up to 20 characters, ending at the first zero byte; each byte becomes one
     * char.
     */
    private static String identifier(int[] authPacket) {
        StringBuilder identifier = new StringBuilder();
        for (int index = 9; index < 29 && authPacket[index] != 0; index++) {
            identifier.append((char) authPacket[index]);
        }
        return identifier.toString();
    }

    @Test
    public void socketServiceAuthenticatesThenSendsEachUnsentRecordAndMarksItSent() throws Exception {
        LocationStorage storage = PersistenceFactory.provideLocationStorage();
        CurrentLocationState state = new CurrentLocationState();
        state.setLatitude(-33.868812);
        state.setLongitude(151.209296);
        state.setSpeed(10);
        state.setAltitude(-12);
        state.setAzimut(270);
        state.setSatellites(7);
        state.setGpsStatus(true);
        // The two records differ only in time and the boolean; the checks below expect byte 21 to
        // be 3 for the first and 1 for the second.
        storage.writeLocation(state, 1797500000L, true);
        storage.writeLocation(state, 1797500005L, false);
        SocketService socketService = NetworkFactory.provideSocketService();

        try (TrackingPeer peer = new TrackingPeer()) {
            long start = Calendar.getInstance().getTimeInMillis() / 1000;
            socketService.turnOn();
            // Two 22-byte packets mean both records were sent.
            waitFor(() -> peer.packets.stream().filter(packet -> packet[1] == 250).count() == 2, 90);
            socketService.turnOff();
            // Counted from the end because auth packets come first: last-2 is the auth packet with
            // the 19-digit identifier, followed by the two location packets.
            int last = peer.packets.size() - 1;

            int[] imeiAuth = peer.packets.get(0);
            assertEquals(IMEI, identifier(imeiAuth));
            // Bytes 2 to 5 hold seconds since the epoch, which must be within 20 of the test
            // start.
            assertEquals((double) start, littleEndian(imeiAuth, 2, 4), 20);
            assertArrayEquals(new int[]{23, 0, 0}, new int[]{imeiAuth[6], imeiAuth[7], imeiAuth[8]});
            assertArrayEquals(new int[]{48, 49, 48}, new int[]{imeiAuth[29], imeiAuth[30], imeiAuth[31]});
            assertEquals("8970101234567890123", identifier(peer.packets.get(last - 2)));

            int[] location = peer.packets.get(last - 1);
            assertEquals(250, location[1]);
            assertEquals(1797500000L, littleEndian(location, 2, 4));
            // Degrees times one million as a signed int: -33.868812 becomes -33868812.
            assertEquals(-33868812, (int) littleEndian(location, 6, 4));
            assertEquals(151209296, (int) littleEndian(location, 10, 4));
            // A speed of 10 arrives as 36, which is 10 times 3.6.
            assertEquals(36, littleEndian(location, 14, 2));
            assertEquals(-12, (short) littleEndian(location, 16, 2));
            assertEquals(270, littleEndian(location, 18, 2));
            assertEquals(7, location[20]);
            assertEquals(3, location[21]);
            assertEquals(1, peer.packets.get(last)[21]);
        }
        // After the run both records count as sent, so the unsent query returns none.
        assertTrue(await(UnsentLocationRecordsRetrievedEvent.class,
                () -> PersistenceFactory.provideLocationStorage().getUnsentLocationRecords()).getLocationRecords().isEmpty());
    }

    @Test
    public void aClosedConnectionIsMadeAgainAndASlowAnswerKeepsIt() throws Exception {
        PersistenceFactory.provideLocationStorage().writeLocation(new CurrentLocationState(), 1797500000L, false);
        SocketService socketService = NetworkFactory.provideSocketService();

        // The first connection is dropped after a second, and every auth answer is held for 3000
        // ms.
        try (TrackingPeer peer = new TrackingPeer(true, 3000)) {
            socketService.turnOn();
            // The first connection's data is never read, so any packet means the second connection
            // is up.
            waitFor(() -> !peer.packets.isEmpty(), 40);
            // While the answer is awaited, records are looked for again, as the query thread does
            PersistenceFactory.provideLocationStorage().getUnsentLocationRecords();
            waitFor(() -> peer.packets.stream().anyMatch(packet -> packet[1] == 250), 30);
            socketService.turnOff();
            // The re-query during the held answer must not have caused a third connection.
            assertEquals(2, peer.connections.get());
        }
    }

    @Test
    public void ordersWithFixAndNumberGoToTheVisitApiAndItsAnswerMarksThem() throws Exception {
        Map<String, JSONObject> visits = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back when the URL is saved.
        HttpServer visitApi = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        visitApi.createContext("/mobile/save_visit_points", exchange -> {
            try {
                JSONObject visit = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String order = visit.getJSONObject("data").getString("ORDER");
                visits.put(order, visit);
                // Only A1 gets status true, D4 gets HTTP 500, and a body that fails to parse gets
                // 400 with no body.
                byte[] answer = ("{\"status\": " + order.equals("A1") + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(order.equals("D4") ? 500 : 200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        visitApi.start();
        settings.saveSettingAsString(SettingsConstants.SEND_ORDER_URL,
                "http://127.0.0.1:" + visitApi.getAddress().getPort() + "/mobile/save_visit_points");
        MainActivity activity = launch();
        CoreFactory.provideCurrentLocationService().turnOn();
        fix(55.75, 37.61, 0);
        long fixTime = CoreFactory.provideCurrentLocationService().getCurrentLocationState().getLocationTime();
        // The empty order number is typed as well.
        for (String order : List.of("A1", "B2", "D4", "")) {
            typeOrder(activity, order);
        }
        // Turning GPS off and running the main looper delivers the disabled provider before C3 is
        // typed; C3 still shows the sent toast.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AndroidHost.run(Duration.ofMillis(10));
        typeOrder(activity, "C3");
        assertEquals("Order C3 sent", ShadowToast.getTextOfLatestToast());
        SocketService socketService = NetworkFactory.provideSocketService();

        try (TrackingPeer peer = new TrackingPeer()) {
            socketService.turnOn();
            // The map is keyed by order number, so a repeated post of one order does not raise the
            // count.
            waitFor(() -> visits.size() == 3, 100);
            // Gives the app time to take in the answers, then runs the main looper before the
            // service stops.
            Thread.sleep(1000);
            AndroidHost.run(Duration.ofMillis(10));
            socketService.turnOff();
        } finally {
            visitApi.stop(0);
        }
        JSONObject visit = visits.get("A1");
        // The device id is the IMEI without its first five characters, read as a number.
        assertEquals(Long.parseLong(IMEI.substring(5)), visit.getLong("device_id"));
        assertEquals(164524, visit.getLong("point_id"));
        assertEquals(fixTime, visit.getLong("enter_time"));
        // The exit time is 60 after the fix time, which is also the enter time.
        assertEquals(fixTime + 60, visit.getLong("exit_time"));
        assertEquals(1, visit.getJSONArray("tasks").getJSONObject(0).getInt("id"));
        assertEquals(55.75, visit.getJSONObject("data").getDouble("LAT"), 0);
        assertEquals(37.61, visit.getJSONObject("data").getDouble("LNG"), 0);
        // Only A1's answer had status true, so B2 (false), D4 (500), the empty number and C3 stay
        // unsent.
        waitFor(() -> unsentOrderNumbers().equals(Set.of("B2", "D4", "", "C3")), 10);
    }

    /**
     * Sets the number and clicks send on the calling thread.
     */
    private static void typeOrder(MainActivity activity, String orderNumber) {
        ((EditText) activity.findViewById(R.id.orderNumberEditText)).setText(orderNumber);
        activity.findViewById(R.id.sendOrderButton).performClick();
    }

    private static Set<String> unsentOrderNumbers() {
        Set<String> orderNumbers = new HashSet<>();
        try {
            for (OrderRecord order : await(UnsentOrderRecordsRetrievedEvent.class,
                    () -> PersistenceFactory.provideOrderStorage().getUnsentOrderRecords()).getOrderRecords()) {
                orderNumbers.add(order.getOrderNumber());
            }
        } catch (Exception e) {
            // Checked failures become an AssertionError so this can run inside the waitFor
            // condition.
            throw new AssertionError(e);
        }
        return orderNumbers;
    }
}
