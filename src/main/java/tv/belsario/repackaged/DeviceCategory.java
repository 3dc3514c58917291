/*
 * Lists each kind of screen device together with the classes and capability values used to serve
 * it. Class references are looked up by simple name in this package while the enum initializes, so
 * a class that is not in the build leaves a null slot and a logged warning instead of a load
 * failure. Consumers read the public final fields directly, and nothing here changes after
 * initialization.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * The kind of screen a device is for choosing its controller and sync client (see
 * DeviceTypeMapper, DeviceControllerFactory, SyncClientFactory).
 *
 * Each constant carries the controller class (built with a ScreenDevice constructor), the connection
 * strategy wrapped around it (built with a DeviceClient constructor; null for none), the screen
 * class used for the video channel, the type name used as the config and channel key, the app
 * store and pairing capabilities, and the state flags a controller reports until it overrides
 * them. A null controller class means no controller can be built for the category.
 */
public enum DeviceCategory {
    /**
     * Each constant calls classOf while the enum initializes, so a name that cannot be resolved
     * logs once per constant that uses it; LaunchSyncConnectionExtension alone is resolved once
     * for every constant that names it.
     */
    ANDROID(classOf("DialSyncChannel"), classOf("LaunchSyncConnectionExtension"), null, "android", false, false, 0),
    APPLETV(null, null, null, "appletv", false, false, 0),
    BAD_DEVICE(null, null, null, "bad_device", false, false, 0),
    /**
     * CHROMECAST is the only category with a screen class, and that class is the same one it uses
     * as its controller.
     */
    CHROMECAST(classOf("GoogleCastScreen"), classOf("LaunchSyncConnectionExtension"), classOf("GoogleCastScreen"), "chromecast", false, false, 0),
    FIRETV(classOf("FireTvDialConnector"), classOf("LaunchSyncConnectionExtension"), null, "firetv", false, true, 0),
    LG_NETCAST(classOf("ScreenDeviceAppLauncher"), classOf("LaunchSyncConnectionExtension"), null, "lg_netcast", false, true, 0),
    LG_WEBOS(classOf("LgWebOsConnector"), classOf("LaunchSyncConnectionExtension"), null, "lg_webos", false, true, 0),
    /**
     * LG_WEBOS_FULL shares the typeName lg_webos with LG_WEBOS and TEST_DEVICE_PAIRING, so any
     * lookup keyed by typeName returns the same entry for all three. It differs from LG_WEBOS in
     * its controller, in canConfirmAppInstall and in its pin length of 4.
     */
    LG_WEBOS_FULL(classOf("LgWebOsDeviceController"), classOf("LaunchSyncConnectionExtension"), null, "lg_webos", true, true, 4),
    ROKU(classOf("RokuAppController"), classOf("LaunchSyncConnectionExtension"), null, "roku", true, true, 0),
    SAMSUNGTV_SMART(classOf("SamsungDeviceController"), classOf("LaunchSyncConnectionExtension"), null, "samsungtv_smart", false, true, 0),
    SAMSUNGTV_TIZEN(classOf("MsfSyncChannel"), classOf("LaunchSyncConnectionExtension"), null, "samsungtv_tizen", false, true, 0),
    SONYTV_2014(classOf("ScalarWebApiController"), classOf("LaunchSyncConnectionExtension"), null, "sonytv_2014", false, true, 0),
    SONY_BDP(classOf("DialConnection"), classOf("LaunchSyncConnectionExtension"), null, "sony_bdp", false, false, 0),
    TEST_DEVICE(null, null, null, "test_device", true, true, 0),
    TEST_DEVICE_PAIRING(null, null, null, "lg_webos", true, true, 4),
    TEST_DEVICE_WITH_NO_APP_INSTALL(null, null, null, "test_device_with_no_app_install", false, false, 0),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL(null, null, null, "test_device_with_pairing_no_app_install", false, false, 4),
    UNKNOWN(null, null, null, "unknown", false, false, 0),
    VIZIO(classOf("VizioDialConnection"), classOf("LaunchSyncConnectionExtension"), null, "vizio", false, false, 0),
    VIZIO_SMARTCAST(classOf("SmartCastDeviceController"), classOf("LaunchSyncConnectionExtension"), null, "vizio_smartcast", false, true, 4),
    /**
     * WAN_DEVICE and WIFI_DEVICE share one controller class and have no connection strategy. Their
     * typeNames are upper case, unlike every other category.
     */
    WAN_DEVICE(classOf("RemoteDeviceController"), null, null, "WAN", false, false, 0),
    WIFI_DEVICE(classOf("RemoteDeviceController"), null, null, "WIFI", false, false, 0),
    XBOX_ONE(classOf("XboxOneAppController"), classOf("LaunchSyncConnectionExtension"), null, "xbox_one", false, true, 0);

    /**
     * Null for APPLETV, BAD_DEVICE, UNKNOWN and the TEST_DEVICE categories, and also for any class
     * that classOf could not resolve.
     */
    public final Class<?> controllerClass;
    /**
     * Null for WAN_DEVICE and WIFI_DEVICE, and wherever resolution failed. Every other category
     * with a controller names LaunchSyncConnectionExtension.
     */
    public final Class<?> connectionStrategyClass;
    public final Class<?> screenClass;
    /**
     * Not unique across constants, so it cannot be mapped back to a single category.
     */
    public final String typeName;
    public final boolean canConfirmAppInstall;
    public final boolean canLaunchAppStore;
    /**
     * 4 for LG_WEBOS_FULL, VIZIO_SMARTCAST, TEST_DEVICE_PAIRING and
     * TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, and 0 for every other category.
     */
    public final int pinLength;

    /**
     * A freshly set category reports an idle, unconnected, unstarted, unpaused device; the
     * controllers that track a live connection override isConnected and the other getters.
     */
    public final boolean connected = false;
    public final boolean idle = true;
    public final boolean paused = false;
    public final boolean started = false;

    /**
     * Resolves a class of this package by its simple name. Returns null when the class is not
     * part of the build, so the category then has no controller, strategy or screen.
     */
    private static Class<?> classOf(String simpleName) {
        try {
            // The name is this package plus the simple name, for example
            // tv.belsario.repackaged.RokuAppController. The one-argument Class.forName also
            // initializes the class, so any static setup in it runs during this enum's own
            // initialization.
            return Class.forName(DeviceCategory.class.getPackage().getName() + "." + simpleName);
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException is caught here; returning null lets the remaining
            // constants load.
            Logger.w("DeviceCategory", "Class not available: " + simpleName);
            return null;
        }
    }

    DeviceCategory(Class<?> controllerClass, Class<?> connectionStrategyClass, Class<?> screenClass,
                   String typeName, boolean canConfirmAppInstall, boolean canLaunchAppStore, int pinLength) {
        // Stored as given, nulls included. Because the fields are final, the mapping is fixed once
        // the enum has loaded.
        this.controllerClass = controllerClass;
        this.connectionStrategyClass = connectionStrategyClass;
        this.screenClass = screenClass;
        this.typeName = typeName;
        this.canConfirmAppInstall = canConfirmAppInstall;
        this.canLaunchAppStore = canLaunchAppStore;
        this.pinLength = pinLength;
    }
}
