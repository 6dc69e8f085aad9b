/*
 * Stores location fixes and orders in two SQLite tables of one app-wide database, and hands query
 * results back as events on the default EventBus rather than as return values. Writers insert rows
 * with send_status 0. The getUnsent methods collect up to 10000 such rows and post them, and
 * callers then mark each row sent through updateSendStatus or updateSendOrderStatus so the next
 * fetch skips it. Every method uses the single writable connection opened in the constructor, so
 * instances must come from getInstance. The deleteOld methods prune rows by an age cutoff computed
 * in seconds.
 */
package kgk.tracker.persistence.appdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kgk.tracker.persistence.locationstorage.LocationRecord;
import kgk.tracker.persistence.orderstorage.OrderRecord;

import org.greenrobot.eventbus.EventBus;

public class AppDatabase extends SQLiteOpenHelper implements
        LocationTableInteractor, OrderTableInteractor
{

    private static final String TAG = AppDatabase.class.getSimpleName();
    /**
     * Opened once in the constructor and shared by every read and write below.
     */
    private SQLiteDatabase database;
    /**
     * Raising this makes onUpgrade run on existing installs, which drops both tables along with
     * any unsent rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "app_database";

    // Кол-во не переданных на сервер записей, которые будут выбраны
    private static final int UNSENT_RECORDS_GRAB_LIMIT = 10000;

    // Таблица местоположения
    private static final String LOCATION_TABLE_NAME = "location_table";
    /**
     * The column order here matches the CREATE TABLE order, and cursorToLocationRecord relies on
     * that order when it reads columns by index.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_LOCATION_DATE = "location_date";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_SATELLITES = "satellites";
    private static final String COLUMN_SPEED = "speed";
    private static final String COLUMN_ALTITUDE = "altitude";
    private static final String COLUMN_AZIMUT = "azimut";
    private static final String COLUMN_GPS_STATUS = "gps_status";
    private static final String COLUMN_HISTORY_STATUS = "history_status";
    private static final String COLUMN_SEND_STATUS = "send_status";

    // Таблица заказов
    private static final String ORDER_TABLE_NAME = "order_table";
    private static final String COLUMN_ORDER_ID = "_id";
    private static final String COLUMN_POINT_ID = "point_id";
    private static final String COLUMN_ORDER_DATE = "order_date";
    private static final String COLUMN_ORDER_LATITUDE = "latitude";
    private static final String COLUMN_ORDER_LONGITUDE = "longitude";
    private static final String COLUMN_ORDER_NUMBER = "order_number";
    private static final String COLUMN_ORDER_GPS_STATUS = "gps_status";
    private static final String COLUMN_ORDER_HISTORY_STATUS = "history_status";
    private static final String COLUMN_ORDER_SEND_STATUS = "send_status";

    private static AppDatabase instance;

    /**
     * getWritableDatabase creates or upgrades the file on first use, so onCreate or onUpgrade runs
     * inside this constructor.
     */
    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; the context from the
     * first call is kept and later contexts are ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null)
        {
            instance = new AppDatabase(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLocationTable(db);
        createOrderTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropLocationTable(db);
        dropOrderTable(db);
        onCreate(db);
    }

    @Override
    public void writeLocation(LocationRecord locationRecord) {
        try
        {
            database.insertOrThrow(LOCATION_TABLE_NAME, null,
                    locationRecordToContentValues(locationRecord));
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void getUnsentLocationRecords() {
        // В этом списке будут храниться все не переданные на сервер записи
        List<LocationRecord> locationRecordList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " +
                LOCATION_TABLE_NAME + " WHERE " + COLUMN_SEND_STATUS +
                " = 0", null);
        // On an empty cursor isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();
        int recordsCollected = 0;

        // Не забираем за один раз больше определенного количества записей
        while(!cursor.isAfterLast() &&
                (recordsCollected < UNSENT_RECORDS_GRAB_LIMIT))
        {
            locationRecordList.add(cursorToLocationRecord(cursor));
            recordsCollected++;
            cursor.moveToNext();
        }

        cursor.close();

        UnsentLocationRecordsRetrievedEvent event =
                new UnsentLocationRecordsRetrievedEvent();
        event.setLocationRecords(locationRecordList);
        EventBus.getDefault().post(event);
    }

    @Override
    public void updateSendStatus(int id, int sendStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SEND_STATUS, sendStatus);
        database.update(LOCATION_TABLE_NAME, values, COLUMN_ID +
                " = " + id, null);
    }

    @Override
    public void getRecordsByPeriod(long startDate, long endDate) {
        List<LocationRecord> locationRecordList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + LOCATION_TABLE_NAME +
                " WHERE " + COLUMN_LOCATION_DATE + " > " + startDate +
                " AND " + COLUMN_LOCATION_DATE + " < " + endDate;
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        // Записи, удовлетворяющие заданному периоду
        while(!cursor.isAfterLast())
        {
            locationRecordList.add(cursorToLocationRecord(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        // Отправляем записи, удовлетворяющие заданному периоду
        RecordsByPeriodRetreivedEvent event =
                new RecordsByPeriodRetreivedEvent();
        event.setLocationRecords(locationRecordList);
        EventBus.getDefault().post(event);
    }

    @Override
    public void deleteOldRecords(int daysOld)
    {
        long timeToDeleteInSeconds = Calendar.getInstance().getTimeInMillis() /
                // Чтобы вычислить время в секундах, поделим на 1000
                1000 -
                // Теперь превратим в секунды даты, которые надо удалить
                (daysOld * 24 * 60 * 60);

        database.delete(LOCATION_TABLE_NAME, COLUMN_LOCATION_DATE +
                " < " + timeToDeleteInSeconds, null);
    }

    private void createLocationTable(SQLiteDatabase database)
    {
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an id passed to
        // updateSendStatus cannot later point at a different record.
        String createLocationTable = "CREATE TABLE " + LOCATION_TABLE_NAME + "(" +
                COLUMN_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                COLUMN_LOCATION_DATE + " " + "INTEGER NOT NULL, " +
                COLUMN_LATITUDE + " " + "REAL NOT NULL, " +
                COLUMN_LONGITUDE + " " + "REAL NOT NULL, " +
                COLUMN_SATELLITES + " " + "INTEGER NOT NULL, " +
                COLUMN_SPEED + " " + "REAL NOT NULL, " +
                COLUMN_ALTITUDE + " " + "INTEGER NOT NULL, " +
                COLUMN_AZIMUT + " " + "INTEGER NOT NULL, " +
                COLUMN_GPS_STATUS + " " + "INTEGER NOT NULL, " +
                COLUMN_HISTORY_STATUS + " " + "INTEGER NOT NULL, " +
                COLUMN_SEND_STATUS + " " + "INTEGER NOT NULL);";

        database.execSQL(createLocationTable);
    }

    private void createOrderTable(SQLiteDatabase database)
    {
        // cursorToOrderRecord reads these nine columns back by position, in exactly this order.
        String createOrderTable = "CREATE TABLE " + ORDER_TABLE_NAME + "(" +
                COLUMN_ORDER_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                COLUMN_POINT_ID + " " + "INTEGER NOT NULL, " +
                COLUMN_ORDER_DATE + " " + "INTEGER NOT NULL, " +
                COLUMN_ORDER_LATITUDE + " " + "REAL NOT NULL, " +
                COLUMN_ORDER_LONGITUDE + " " + "REAL NOT NULL, " +
                COLUMN_ORDER_NUMBER + " " + "TEXT NOT NULL, " +
                COLUMN_ORDER_GPS_STATUS + " " + "INTEGER NOT NULL, " +
                COLUMN_ORDER_HISTORY_STATUS + " " + "INTEGER NOT NULL, " +
                COLUMN_ORDER_SEND_STATUS + " " + "INTEGER NOT NULL);";
        database.execSQL(createOrderTable);
    }

    private void dropLocationTable(SQLiteDatabase database)
    {
        // IF EXISTS lets onUpgrade run even when a table was never created.
        String dropOldLocationTableScript = "DROP TABLE IF EXISTS " +
                LOCATION_TABLE_NAME;
        database.execSQL(dropOldLocationTableScript);
    }

    private void dropOrderTable(SQLiteDatabase database)
    {
        String dropOldOrderTableScript = "DROP TABLE IF EXISTS " +
                ORDER_TABLE_NAME;
        database.execSQL(dropOldOrderTableScript);
    }

    /**
     * Copies every field except the id, which SQLite assigns, and sets send_status to 0 whatever
     * the record's own send flag says.
     */
    private ContentValues locationRecordToContentValues(LocationRecord
                                                                locationRecord)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION_DATE, locationRecord.getDate());
        values.put(COLUMN_LATITUDE, locationRecord.getLatitude());
        values.put(COLUMN_LONGITUDE, locationRecord.getLongitude());
        values.put(COLUMN_SATELLITES, locationRecord.getSatellites());
        values.put(COLUMN_SPEED, locationRecord.getSpeed());
        values.put(COLUMN_ALTITUDE, locationRecord.getAltitude());
        values.put(COLUMN_AZIMUT, locationRecord.getAzimut());
        values.put(COLUMN_GPS_STATUS, locationRecord.getGpsStatus());
        values.put(COLUMN_HISTORY_STATUS,
                locationRecord.getHistoryStatus());

        // Новая запись, не отправленная на сервер, флаг отправки сбрасываем
        values.put(COLUMN_SEND_STATUS, 0);

        return values;
    }

    private ContentValues orderRecordToContentValues(OrderRecord orderRecord)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POINT_ID, orderRecord.getPointId());
        values.put(COLUMN_ORDER_DATE, orderRecord.getDate());
        values.put(COLUMN_ORDER_LATITUDE, orderRecord.getLatitude());
        values.put(COLUMN_ORDER_LONGITUDE, orderRecord.getLongitude());
        values.put(COLUMN_ORDER_NUMBER, orderRecord.getOrderNumber());
        values.put(COLUMN_ORDER_GPS_STATUS, orderRecord.getGpsStatus());
        values.put(COLUMN_ORDER_HISTORY_STATUS,
                orderRecord.getHistoryStatus());

        // Новая запись, не отправленная на сервер, флаг отправки сбрасываем
        values.put(COLUMN_ORDER_SEND_STATUS, 0);

        return values;
    }

    /**
     * Reads columns by position, matching SELECT * against the CREATE TABLE order, so adding or
     * reordering columns means updating these indexes. Each flag becomes true only when its column
     * holds exactly 1.
     */
    private LocationRecord cursorToLocationRecord(Cursor locationCursor)
    {
        LocationRecord locationRecord = new LocationRecord();
        locationRecord.setId(locationCursor.getInt(0));
        locationRecord.setDate(locationCursor.getLong(1));
        locationRecord.setLatitude(locationCursor.getDouble(2));
        locationRecord.setLongitude(locationCursor.getDouble(3));
        locationRecord.setSatellites(locationCursor.getInt(4));
        locationRecord.setSpeed(locationCursor.getDouble(5));
        locationRecord.setAltitude(locationCursor.getInt(6));
        locationRecord.setAzimut(locationCursor.getInt(7));
        locationRecord.setGpsStatus(locationCursor.getInt(8) == 1);
        locationRecord.setHistoryStatus(locationCursor.getInt(9) == 1);
        locationRecord.setSendStatus(locationCursor.getInt(10) == 1);
        return locationRecord;
    }

    /**
     * Uses the same positional reading as cursorToLocationRecord, following the order table's
     * nine-column layout.
     */
    private OrderRecord cursorToOrderRecord(Cursor orderCursor)
    {
        OrderRecord orderRecord = new OrderRecord();
        orderRecord.setId(orderCursor.getInt(0));
        orderRecord.setPointId(orderCursor.getLong(1));
        orderRecord.setDate(orderCursor.getLong(2));
        orderRecord.setLatitude(orderCursor.getDouble(3));
        orderRecord.setLongitude(orderCursor.getDouble(4));
        orderRecord.setOrderNumber(orderCursor.getString(5));
        orderRecord.setGpsStatus(orderCursor.getInt(6) == 1);
        orderRecord.setHistoryStatus(orderCursor.getInt(7) == 1);
        orderRecord.setSendStatus(orderCursor.getInt(8) == 1);
        return orderRecord;
    }

    @Override
    public void writeOrder(OrderRecord orderRecord) {
        try
        {
            database.insertOrThrow(ORDER_TABLE_NAME, null,
                    orderRecordToContentValues(orderRecord));
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void getUnsentOrderRecords() {
        // В этом списке будут храниться все не переданные на сервер записи
        List<OrderRecord> orderRecordList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " +
                ORDER_TABLE_NAME + " WHERE " + COLUMN_ORDER_SEND_STATUS +
                " = 0", null);
        cursor.moveToFirst();
        int recordsCollected = 0;

        // Не забираем за один раз больше определенного количества записей
        while(!cursor.isAfterLast() &&
                (recordsCollected < UNSENT_RECORDS_GRAB_LIMIT))
        {
            orderRecordList.add(cursorToOrderRecord(cursor));
            recordsCollected++;
            cursor.moveToNext();
        }

        cursor.close();

        UnsentOrderRecordsRetrievedEvent event =
                new UnsentOrderRecordsRetrievedEvent();
        event.setOrderRecords(orderRecordList);

        EventBus.getDefault().post(event);
    }

    @Override
    public void updateSendOrderStatus(int id, int sendStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_SEND_STATUS, sendStatus);
        database.update(ORDER_TABLE_NAME, values, COLUMN_ORDER_ID +
                " = " + id, null);
    }

    @Override
    public void getOrderRecordsByPeriod(long startDate, long endDate) {

    }

    @Override
    public void deleteOldOrderRecords(int daysOld)
    {
        long timeToDeleteInSeconds = Calendar.getInstance().getTimeInMillis() /
                // Чтобы вычислить время в секундах, поделим на 1000
                1000 -
                // Теперь превратим в секунды даты, которые надо удалить
                (daysOld * 24 * 60 * 60);

        database.delete(ORDER_TABLE_NAME, COLUMN_ORDER_DATE +
                " < " + timeToDeleteInSeconds, null);
    }
}
