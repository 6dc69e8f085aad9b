/*
 * Carries one boolean internet availability flag, which stays false until setInternetStatus is
 * called.
 */
package kgk.tracker.os;

public class ConnectivityChangeEvent
{

    private boolean internetStatus;

    public boolean getInternetStatus()
    {
        return internetStatus;
    }

    public void setInternetStatus(boolean internetStatus)
    {
        this.internetStatus = internetStatus;
    }
}
