package kgk.tracker.network.message;

/**
 * Пакет для отправки на сервер содержащий массив байт, id пакета и признак необходимости подтверждения
 */
public interface  Packet {

    int[] convertToIntegers();

    int getId();

    boolean isAnswerRequired();

}
