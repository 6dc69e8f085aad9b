/*
 * Implements the location store by putting each operation on its own AsyncTask that calls the
 * location table interactor off the caller's thread. The interactor and settings storage come from
 * PersistenceFactory once, in the constructor, and every task shares them. writeLocation builds a
 * LocationRecord from the current state before handing it off. Pruning reads the day limit from
 * settings at call time, so a value saved through setMaxStoringPeriodInDays takes effect on the
 * next deleteOldRecords call. Results of the read calls are not returned here: the methods are
 * void and the tasks return null.
 */
package kgk.tracker.persistence.locationstorage;

import android.os.AsyncTask;

import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.LocationTableInteractor;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE;

public class LocationStorageSQLite implements LocationStorage {
    private LocationTableInteractor locationTableInteractor;
    private SettingsStorage settingsStorage;

    public LocationStorageSQLite() {
        locationTableInteractor = PersistenceFactory.provideLocationTableInteractor();
        settingsStorage = PersistenceFactory.provideSettingsStorage();
    }

    /**
     * Copies each field of the state into a new record, so later changes to the state object do
     * not reach the queued write. Speed is multiplied by 3.6 and rounded to hundredths: 12.345 m/s
     * gives 44.442, times 100 is 4444.2, rounded to 4444, divided by 100 is 44.44 km/h.
     */
    public void writeLocation(CurrentLocationState currentLocationState, long dateInMillis, boolean historyStatus ) {
        LocationRecord locationRecord = new LocationRecord();
        locationRecord.setLatitude(currentLocationState.getLatitude());
        locationRecord.setLongitude(currentLocationState.getLongitude());
        locationRecord.setSatellites(currentLocationState.getSatellites());

        //Скорость приходит в метрах в секунду. Переводим в километры в час и округляем 2 знака после точки
        locationRecord.setSpeed(Math.round((currentLocationState.getSpeed() * 3.6) * 100.0) / 100D);

        locationRecord.setAltitude(currentLocationState.getAltitude());
        locationRecord.setAzimut(currentLocationState.getAzimut());
        locationRecord.setGpsStatus(currentLocationState.getGpsStatus());
        locationRecord.setDate(dateInMillis);

        locationRecord.setHistoryStatus(historyStatus);

        // An AsyncTask instance can execute only once, so a new task is made for every write, and
        // execute must be called from the main thread.
        new WriteLocationTask().execute(locationRecord);
    }

    public void getUnsentLocationRecords() {
        new GetUnsentLocationRecordsTask().execute();
    }

    public void updateSendStatus(int id, int status) {
        // The order id, then status, must match the indexes read in UpdateSendStatusTask.
        Integer[] params = {id, status};
        new UpdateSendStatusTask().execute(params);
    }

    public void getRecordsByPeriod(long periodStart, long periodEnd) {
        // Start comes first and end second, as GetRecordsByPeriodTask reads them by index.
        Long[] params = {periodStart, periodEnd};
        new GetRecordsByPeriodTask().execute(params);
    }

    //Если значение не задано, возвращается значение по умолчанию
    @Override
    public void deleteOldRecords() {
        // The limit is read on the caller's thread and passed into the task, so a change saved
        // after this call does not affect the queued delete.
        int maxStoringPeriodInDays = settingsStorage.loadSettingAsInt(MAX_STORING_LIMIT_IN_DAYS, MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE);
        new DeleteOldRecordsTask().execute(maxStoringPeriodInDays);
    }

    @Override
    public void setMaxStoringPeriodInDays(int maxStoringPeriodInDays) {
        // The value is saved as given under the same key that deleteOldRecords reads;
        // OrderStorageSQLite's pruning also reads this key.
        settingsStorage.saveSettingAsInt(MAX_STORING_LIMIT_IN_DAYS, maxStoringPeriodInDays);
    }

    private class WriteLocationTask extends AsyncTask<LocationRecord, Void, Void> {
        @Override
        protected Void doInBackground(LocationRecord... params) {
            LocationRecord locationRecord = params[0];
            locationTableInteractor.writeLocation(locationRecord);
            return null;
        }
    }

    private class GetUnsentLocationRecordsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            locationTableInteractor.getUnsentLocationRecords();
            return null;
        }
    }

    private class UpdateSendStatusTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int id = params[0];
            int status = params[1];
            locationTableInteractor.updateSendStatus(id, status);
            return null;
        }
    }

    private class GetRecordsByPeriodTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            long periodStart = params[0];
            long periodEnd = params[1];
            locationTableInteractor.getRecordsByPeriod(periodStart, periodEnd);
            return null;
        }
    }

    private class DeleteOldRecordsTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int storingPeriodInDays = params[0];
            locationTableInteractor.deleteOldRecords(storingPeriodInDays);
            return null;
        }
    }

    /**
     * Bounds of a storing period in days, 1 through 60.
     */
    public static final int MIN_STORING_PERIOD_IN_DAYS = 1;
    public static final int STORING_PERIOD_IN_DAYS_LIMIT = 60;
}
