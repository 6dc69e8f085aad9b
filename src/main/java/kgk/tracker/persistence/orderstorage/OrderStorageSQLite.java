/*
 * Implements the order store by running each operation on a one-shot AsyncTask that calls the
 * order table interactor. writeOrder copies the incoming record and marks it as not history before
 * queueing the write. Pruning reads the same MAX_STORING_LIMIT_IN_DAYS setting as the location
 * store, so both tables share one day limit. The interactor and settings storage are fetched from
 * PersistenceFactory in the constructor and shared by all tasks.
 */
package kgk.tracker.persistence.orderstorage;

import android.os.AsyncTask;

import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.appdatabase.OrderTableInteractor;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE;

public class OrderStorageSQLite implements OrderStorage {
    private OrderTableInteractor orderTableInteractor;
    private SettingsStorage settingsStorage;

    public OrderStorageSQLite() {
        this.orderTableInteractor = PersistenceFactory.provideOrderTableInteractor();
        this.settingsStorage = PersistenceFactory.provideSettingsStorage();
    }

    @Override
    public void writeOrder(OrderRecord receivedOrderRecord) {
        // A fresh record is built, so the caller's object is never handed to the background thread
        // and may be reused; only the listed fields are carried over.
        OrderRecord orderRecord = new OrderRecord();
        orderRecord.setLatitude(receivedOrderRecord.getLatitude());
        orderRecord.setLongitude(receivedOrderRecord.getLongitude());
        orderRecord.setPointId(receivedOrderRecord.getPointId());
        orderRecord.setOrderNumber(receivedOrderRecord.getOrderNumber());
        orderRecord.setGpsStatus(receivedOrderRecord.getGpsStatus());
        orderRecord.setDate(receivedOrderRecord.getDate());
        /*
        * Запись не является записью истории
         */
        orderRecord.setHistoryStatus(false);

        new WriteOrderTask().execute(orderRecord);
    }

    @Override
    public void getUnsentOrderRecords() {
        new GetUnsentOrderRecordsTask().execute();
    }

    @Override
    public void updateOrderSendStatus(int id, int status) {
        // The id comes first and status second, matching the indexes in UpdateOrderSendStatusTask.
        Integer[] params = {id, status};
        new UpdateOrderSendStatusTask().execute(params);
    }

    @Override
    public void getOrderRecordsByPeriod(long startDateInMillis, long endDateInMillis) {
    }

    @Override
    public void deleteOldOrderRecords() {
        // Uses the shared location-storage key, defaulting to 31 days when nothing was saved.
        int maxStoringPeriodInDays = settingsStorage.loadSettingAsInt(MAX_STORING_LIMIT_IN_DAYS, MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE);
        new DeleteOldRecordsTask().execute(maxStoringPeriodInDays);

    }

    /*
    * Для таблицы заказов настройка периода хранения не используется
     */
    @Override
    public void setMaxStoringPeriodInDays(int maxStoringPeriodInDays) {

    }

    private class WriteOrderTask extends AsyncTask<OrderRecord, Void, Void> {
        @Override
        protected Void doInBackground(OrderRecord... params) {
            OrderRecord orderRecord = params[0];
            orderTableInteractor.writeOrder(orderRecord);
            return null;
        }
    }

    private class GetUnsentOrderRecordsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            orderTableInteractor.getUnsentOrderRecords();
            return null;
        }
    }

    private class UpdateOrderSendStatusTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int id = params[0];
            int status = params[1];
            // The interactor's method is named updateSendOrderStatus, unlike this class's
            // updateOrderSendStatus.
            orderTableInteractor.updateSendOrderStatus(id, status);
            return null;
        }
    }

    /**
     * Private to this class, so it does not clash with the same-named task in
     * LocationStorageSQLite.
     */
    private class DeleteOldRecordsTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int storingPeriodInDays = params[0];
            orderTableInteractor.deleteOldOrderRecords(storingPeriodInDays);
            return null;
        }
    }
}
