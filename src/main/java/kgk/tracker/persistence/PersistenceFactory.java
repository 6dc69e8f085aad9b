/*
 * Gives callers storage objects without naming concrete classes: location and order storages are
 * SQLite-backed, and settings use SharedPreferences. The storage providers build a new object on
 * every call. Both table interactor providers return the same AppDatabase singleton, so the two
 * interfaces share one database connection.
 */
package kgk.tracker.persistence;

import kgk.tracker.core.MainApp;
import kgk.tracker.persistence.appdatabase.AppDatabase;
import kgk.tracker.persistence.appdatabase.LocationTableInteractor;
import kgk.tracker.persistence.appdatabase.OrderTableInteractor;
import kgk.tracker.persistence.locationstorage.LocationStorage;
import kgk.tracker.persistence.locationstorage.LocationStorageSQLite;
import kgk.tracker.persistence.orderstorage.OrderStorage;
import kgk.tracker.persistence.orderstorage.OrderStorageSQLite;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.persistence.settingsstorage.SettingsStorageSharedPreferences;

public class PersistenceFactory
{

    public static LocationStorage provideLocationStorage ()
    {

        return new LocationStorageSQLite();
    }

    /**
     * Needs MainApp's application context to be ready, because the first call creates and opens
     * the database file.
     */
    public static LocationTableInteractor provideLocationTableInteractor()
    {

        return AppDatabase.getInstance(MainApp.getAppContext());
    }

    public static OrderStorage provideOrderStorage ()
    {

        return new OrderStorageSQLite();
    }

    public static OrderTableInteractor provideOrderTableInteractor()
    {

        return AppDatabase.getInstance(MainApp.getAppContext());
    }

    public static SettingsStorage provideSettingsStorage ()
    {

        return new SettingsStorageSharedPreferences();
    }
}
