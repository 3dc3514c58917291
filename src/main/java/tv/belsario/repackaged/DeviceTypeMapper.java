/*
 * Converts a ScreenDevice's DeviceType into the DeviceCategory used elsewhere, through one fixed
 * static lookup table. resolveDeviceType adds a single config-driven override before falling back
 * to that table. A null device, or a type with no entry, gives UNKNOWN.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;

public class DeviceTypeMapper
{
    /**
     * The table is filled once by a double-brace initializer. The mapping is not one-to-one:
     * TEST_DEVICE_WITH_CHROMECAST and SONY_ANDROID_TV both map to CHROMECAST, and LG_WEBOS_FULL
     * has no entry of its own.
     */
    private static HashMap<DeviceType, DeviceCategory> deviceTypeMap = new HashMap<DeviceType, DeviceCategory>()
    {{
        put(DeviceType.ANDROID, DeviceCategory.ANDROID);

        put(DeviceType.UNKNOWN, DeviceCategory.UNKNOWN);
        put(DeviceType.BAD_DEVICE, DeviceCategory.BAD_DEVICE);
        put(DeviceType.TEST_DEVICE, DeviceCategory.TEST_DEVICE);
        put(DeviceType.TEST_DEVICE_WITH_CHROMECAST, DeviceCategory.CHROMECAST);
        put(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, DeviceCategory.TEST_DEVICE_WITH_NO_APP_INSTALL);
        put(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, DeviceCategory.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL);
        put(DeviceType.TEST_DEVICE_PAIRING, DeviceCategory.TEST_DEVICE_PAIRING);

        put(DeviceType.WAN_DEVICE, DeviceCategory.WAN_DEVICE);
        put(DeviceType.WIFI_DEVICE, DeviceCategory.WIFI_DEVICE);

        put(DeviceType.APPLETV, DeviceCategory.APPLETV);
        put(DeviceType.ROKU, DeviceCategory.ROKU);
        put(DeviceType.FIRETV, DeviceCategory.FIRETV);
        put(DeviceType.CHROMECAST, DeviceCategory.CHROMECAST);

        put(DeviceType.LG_NETCAST, DeviceCategory.LG_NETCAST);
        put(DeviceType.LG_WEBOS, DeviceCategory.LG_WEBOS);

        put(DeviceType.VIZIO_SMARTCAST, DeviceCategory.VIZIO_SMARTCAST);
        put(DeviceType.VIZIO, DeviceCategory.VIZIO);

        put(DeviceType.SONYTV_2014, DeviceCategory.SONYTV_2014);
        put(DeviceType.SONY_ANDROID_TV, DeviceCategory.CHROMECAST);
        put(DeviceType.SONY_BDP, DeviceCategory.SONY_BDP);

        put(DeviceType.SAMSUNGTV_SMART, DeviceCategory.SAMSUNGTV_SMART);
        put(DeviceType.SAMSUNGTV_TIZEN, DeviceCategory.SAMSUNGTV_TIZEN);

        put(DeviceType.XBOX_ONE, DeviceCategory.XBOX_ONE);
    }};
    public static DeviceCategory mapDeviceType(ScreenDevice device) {

        if(device == null) return DeviceCategory.UNKNOWN;

        // A type that is not a key in the table falls through to UNKNOWN rather than returning
        // null from get.
        if(deviceTypeMap.containsKey(device.getDeviceType())) {
            return deviceTypeMap.get(device.getDeviceType());
        }

        return DeviceCategory.UNKNOWN;
    }
    /**
     * Only an LG_WEBOS device whose config has mAppType equal to "full", ignoring case, becomes
     * LG_WEBOS_FULL. For example, "Full" gives LG_WEBOS_FULL, while "lite", a null mAppType or a
     * null config all go through mapDeviceType and give LG_WEBOS.
     */
    public static DeviceCategory resolveDeviceType(ScreenDevice device, ScreenDeviceConfig screenDeviceConfig) {

        if(device == null) return DeviceCategory.UNKNOWN;

        if (device.getDeviceType().equals(DeviceType.LG_WEBOS) && screenDeviceConfig != null && screenDeviceConfig.mAppType != null && screenDeviceConfig.mAppType.equalsIgnoreCase("full")) {
            return DeviceCategory.LG_WEBOS_FULL;
        }

        return mapDeviceType(device);
    }
}
