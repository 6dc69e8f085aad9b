package kgk.tracker.network.protocolparser;

/**
 * Событие ответа сервера на регистрационный пакет
 */
public class AuthEvent {

    private boolean authStatus;

    public boolean getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }
}
