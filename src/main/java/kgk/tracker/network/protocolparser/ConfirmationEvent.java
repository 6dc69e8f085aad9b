package kgk.tracker.network.protocolparser;

/**
 * Событие подтверждения передачи пакета с заданным id
 */
public class ConfirmationEvent {

    private int confirmationId;

    public int getConfirmationId() {
        return confirmationId;
    }

    public void setConfirmationId(int confirmationId) {
        this.confirmationId = confirmationId;
    }
}
