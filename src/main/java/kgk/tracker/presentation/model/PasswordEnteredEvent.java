/*
 * Mutable event pairing an entered password with the operation it should unlock. Both fields start
 * null and must be set before posting, because the presenter calls equals on the password and
 * switches on the operation.
 */
package kgk.tracker.presentation.model;

public class PasswordEnteredEvent {
    private String password;
    private PasswordOperation passwordOperation;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public PasswordOperation getPasswordOperation() {
        return passwordOperation;
    }

    public void setPasswordOperation(PasswordOperation passwordDialogAction) {
        this.passwordOperation = passwordDialogAction;
    }
}
