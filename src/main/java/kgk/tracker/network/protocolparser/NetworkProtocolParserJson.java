/*
 * Maps lines read from the server to EventBus events. A line containing P444 anywhere means
 * successful authorisation and posts an AuthEvent with status true.
 */
package kgk.tracker.network.protocolparser;

import org.greenrobot.eventbus.EventBus;

/**
 * Парсер пакетов по протоколу JSON
 */
public class NetworkProtocolParserJson implements NetworkProtocolParser {

    private static final String TAG = NetworkProtocolParserJson.class.getSimpleName();

    @Override
    public void parsePacket(String string) {
        // Null lines are ignored, as are lines without the marker.
        if (string!=null)
        if (string.contains("P444")){
            parseP444Answer();
        }
    }

    @Override
    public void parseMessage(String string) {

    }

    private void parseP444Answer(){
        AuthEvent authEvent = new AuthEvent();
        authEvent.setAuthStatus(true);
        EventBus.getDefault().post(authEvent);
    }
}
