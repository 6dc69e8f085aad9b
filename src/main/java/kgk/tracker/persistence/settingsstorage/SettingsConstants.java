/*
 * Collects the keys and default values used with SettingsStorage, along with the two
 * location-source names. Fields of an interface are implicitly public static final, so each name
 * is a compile-time constant shared by all callers. Each key must be read with the same typed
 * getter that wrote it.
 */
package kgk.tracker.persistence.settingsstorage;

public interface SettingsConstants {
    /*
    * Названия настроек, которые используются как ключи при сохранении.
    * Ключи настроек должны быть уникальными
     */
    String SOUND_STATUS = "sound_status";
    String SWITCH_BUTTON_DISPLAY_STATUS = "switch_button_display_status";
    String ORDER_FIELD_DISPLAY_STATUS = "order_field_display_status";
    String ACCELEROMETER_MOVEMENT_DETECTION_STATUS = "accelerometer_movement_detection_status";
    /**
     * Saved and loaded as an int by both record stores and the storage settings dialog.
     */
    String MAX_STORING_LIMIT_IN_DAYS = "max_storing_limit_in_days";
    String DATA_SEND_INTERVAL = "data_send_interval";
    String SCHEDULER_STATUS = "scheduler_status";
    String SCHEDULER_SERVICE_MANUAL_MODE_DAY = "scheduler_service_manual_mode_day";
    String SCHEDULER_SERVICE_MANUAL_MODE_STATUS = "scheduler_service_manual_mode_status";
    String TRACKER_SERVICE_STATUS = "tracker_service_status";
    String PREFERRED_MAP_ZOOM_KEY = "preferred_map_zoom_key";
    /*
    * Адреса серверов: сервер сокетов и API отчётов о посещении
     */
    String SOCKET_SERVER_NAME = "socket_server_name";
    /**
     * Holds a server address string, read back with loadSettingAsString.
     */
    String SEND_ORDER_URL = "send_order_url";


    /**
     * Used as the fallback when MAX_STORING_LIMIT_IN_DAYS was never saved, so pruning keeps 31
     * days by default.
     */
    int MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE = 31;
    boolean SCHEDULER_STATUS_DEFAULT_VALUE = false;
    /*
    * Интервал отправки данных по умолчанию
     */
    int DEFAULT_DATA_SEND_INTERVAL = 5;

    /*
    * Источники получения координат
     */
    String LOCATION_PROVIDER_GPS = "gps";
    String LOCATION_PROVIDER_GOOGLE = "google";

    /**
     * A float, so the matching key has to go through the float getter and setter.
     */
    float PREFERRED_MAP_ZOOM_DEFAULT = 10F;

    boolean DEFAULT_SWITCH_BUTTON_DISPLAY_STATUS = false;
    boolean DEFAULT_ORDER_FIELD_DISPLAY_STATUS = false;
    boolean DEFAULT_ACCELEROMETER_MOVEMENT_DETECTION_STATUS = false;
}
