/*
 * Shared compile-time constants that other classes read by name: intent action and extra keys, a
 * preferences name, log tags, and durations, counts and timeouts.
 */
package tv.belsario.repackaged;

public class BelsarioConstants {

    public static final String ACTION_SDK_MODE_CHANGED =
            "tv.belsario.action.SDK_MODE_CHANGED";

    public static final String ACTION_DEVICE_CACHE_CHANGED =
            "tv.belsario.action.DEVICE_CACHE_CHANGED";
    public static final String EXTRA_DEVICE_CACHE_DEVICE_ID =
            "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";

    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED =
            "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";

    public static final String ACTION_CARD_DISMISSED =
            "tv.belsario.action.CARD_DISMISSED";
    /**
     * ScreenConnectedPresenter registers local receivers filtered on this action and on the
     * selected-device-state action. It forwards each one to its pairing card.
     */
    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED =
            "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";
    public static final String ACTION_APPLICATION_ENTERED_BACKGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";
    public static final String ACTION_APPLICATION_ENTERED_FOREGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";
    public static final String ACTION_DEVICE_CLIENT_RECONNECTION =
            "tv.belsario.action.DEVICE_CLIENT_RECONNECTION";

    public static final String ACTION_INSETS_CHANGED =
            "tv.belsario.action.INSETS_CHANGED";


    public static final String PREFERENCES_NAME = "clasp_local_preferences";

    public static final String PERFORMANCE_TESTING_TAG = "PerformanceTesting";
    public static final String STORAGE_TAG = "BelsarioStorage";

    // 4 hours
    public static final long    CACHE_DURATION_MS = 4 * 60 * 60 * 1000L;
    public static final int     RETRY_COUNT = 3;
    public static final String  SDK_TAG = "Belsario";

    public static final String  PLACEHOLDER_DEVICE_ID = "vzb0000000";
    public static final String  EXTRA_APP_ID           = "appid";
    public static final String  EXTRA_DEVICE_ID        = "deviceid";

    /**
     * 180 seconds is three minutes. Unlike the neighbouring durations, this value is in seconds,
     * not milliseconds.
     */
    public static final int     TIMEOUT_SECONDS = 180;

    /**
     * Millisecond values: 1000 is one second, 2000 is two, 4000 is four and 60000 is one minute.
     * ONE_MINUTE_TIMEOUT_MS holds the same 60000 as ONE_MINUTE_MS.
     */
    public static final long    ONE_SECOND_MS = 1000;
    public static final long    TWO_SECONDS_MS = 2000;
    public static final long    ONE_MINUTE_MS = 60000;
    public static final long    FOUR_SECONDS_MS = 4000;
    public static final long    ONE_MINUTE_TIMEOUT_MS = 60000;

}
