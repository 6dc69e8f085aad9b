/*
 * Static providers for the network layer. The socket and network services come back as their
 * shared singletons. The protocol parser and the authorisation and location packets are created
 * fresh on each call. For an order, a ready Volley POST request is returned.
 */
package kgk.tracker.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import kgk.tracker.network.message.AuthPacketImei;
import kgk.tracker.network.message.AuthPacketSim;
import kgk.tracker.network.message.LocationPacket;
import kgk.tracker.network.message.Packet;
import kgk.tracker.network.message.SendOrderNetworkRequest;
import kgk.tracker.network.protocolparser.NetworkProtocolParser;
import kgk.tracker.network.protocolparser.NetworkProtocolParserJson;
import kgk.tracker.network.socketservice.SocketConnectionService;
import kgk.tracker.network.socketservice.SocketService;
import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.persistence.orderstorage.OrderRecord;

import org.json.JSONObject;

/**
 * Фабрика сетевых объектов
 */
public class NetworkFactory {

    /**
     * Every caller gets the same SocketConnectionService, so turnOn and turnOff from anywhere act
     * on one connection.
     */
    public static SocketService provideSocketService(){return SocketConnectionService.getInstance();}

    public static NetworkService provideNetworkService(){return NetworkService.getInstance();}

    public static NetworkProtocolParser provideNetworkProtocolParser(){return new NetworkProtocolParserJson();}

    public static Packet provideAuthPacketImei(){return new AuthPacketImei();}

    public static Packet provideAuthPacketSim(){return new AuthPacketSim();}

    public static Packet provideLocationPacket(LocationRecord locationRecord){
        return new LocationPacket(locationRecord);
    }

    public static JsonObjectRequest provideSendOrderNetworkRequest(OrderRecord orderRecord, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // The request body is serialised inside makeRequest, so it reflects the order record as it
        // is at this call.
        return new SendOrderNetworkRequest(orderRecord, listener, errorListener).makeRequest();
    }

}
