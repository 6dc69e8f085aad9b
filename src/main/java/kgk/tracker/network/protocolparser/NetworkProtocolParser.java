package kgk.tracker.network.protocolparser;

/**
 * Интерфейс Парсер Сетевых пакетов
 */
public interface NetworkProtocolParser {

    void parsePacket(String string);

    void parseMessage(String string);

}
