package tv.belsario.repackaged;

/**
 * The kind of screen a device is for choosing its controller and sync client (see
 * DeviceTypeMapper, DeviceControllerFactory, SyncClientFactory).
 */
public enum DeviceCategory {
    ANDROID,
    APPLETV,
    BAD_DEVICE,
    CHROMECAST,
    FIRETV,
    LG_NETCAST,
    LG_WEBOS,
    LG_WEBOS_FULL,
    ROKU,
    SAMSUNGTV_SMART,
    SAMSUNGTV_TIZEN,
    SONYTV_2014,
    SONY_BDP,
    TEST_DEVICE,
    TEST_DEVICE_PAIRING,
    TEST_DEVICE_WITH_NO_APP_INSTALL,
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL,
    UNKNOWN,
    VIZIO,
    VIZIO_SMARTCAST,
    WAN_DEVICE,
    WIFI_DEVICE,
    XBOX_ONE
}
