package day.cloudy.apps.darkcharge.common;

/**
 * Constants.java
 * <p/>
 * Constants used by the phone or the wear device
 */
public class Constants {
     // Strings for phone and wearable handheld device communication using the
     // Android Wearable API. Each string corresponds to an action or data
     // field.
     public static final String KEY_TIME_MILLIS = "time_millis";
     /**
      * Both devices must use these exact values. A key or path that differs on one side is never
      * matched by the other.
      */
     public static final String KEY_BLACKOUT_DELAY_SELECTION = "blackout_delay_selection";
     public static final String KEY_BLACKOUT_DELAY_VALUE = "blackout_delay_value";
     public static final String KEY_WEARABLE_MODEL = "wearable_model";
     public static final String KEY_BLACKOUT_ENABLED = "blackout_enabled";
     public static final String PATH_REQUEST_SETTINGS_FROM_WEARABLE = "/request_settings_from_wearable";
     public static final String PATH_RECEIVE_SETTINGS_FROM_WEARABLE = "/receive_settings_from_wearable";
     public static final String PATH_RECEIVE_SETTINGS_FROM_HOST = "/receive_settings_from_host";
     public static final String PATH_LAUNCH_WEARABLE_APPLICATION = "/launch_wearable_application";
     public static final String PATH_LAUNCH_HOST_APPLICATION = "/launch_host_application";
     public static final String CAPABILITY_BLACKOUT_SCREEN = "blackout_screen";


     /**
      * These defaults are shared by the phone and the wear app because both use this class.
      */
     public static final int DEFAULT_BLACKOUT_DELAY = 5000;
     public static final int DEFAULT_BLACKOUT_SELECTION = 0;
}
