package kgk.tracker.network.socketservice;

/**
 * Интерфейс Сервис Сокетов
 */
public interface SocketService {

    void turnOn();

    void turnOff();

}
