/*
 * Catalogs each supported screen device kind as an enum constant carrying a short label, a longer
 * label, a type key, a stream-support flag, a pairing flag and two arrays of discovery protocols.
 * The type key links a constant to the rest of the program: fromTypeName maps a key back to a
 * constant, and getScreenDeviceConfig and toScreenType use the key to fetch per-type configuration
 * from ConfigManager. The two protocol arrays are fixed per constant and are read by
 * isServiceSupported and getAllServices to match discovery protocols against a device kind.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Logger;

/**
 * Constructor arguments are, in order: short label, long label, type key, hasStreamSupport,
 * requiresPairing, required protocols, optional protocols. Every constant below passes false for
 * requiresPairing. Declaration order matters, because fromTypeName returns the first constant
 * whose key matches.
 */
public enum DeviceType {

    // General Devices
    // ------------------------------------------------------------------------
    ANDROID("Android", "Android", "android", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * Returned by fromTypeName when no constant's key matches the argument.
     */
    UNKNOWN("unknown", "Unknown", "unknown", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    BAD_DEVICE("bad device", "Bad device", "bad_device", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    // ------------------------------------------------------------------------

    // Test Device
    // ------------------------------------------------------------------------
    TEST_DEVICE("Test Device", "Test Device", "test_device", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.TEST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * Has stream support like the real Cast constants, but discovery is still through the TEST
     * protocol only.
     */
    TEST_DEVICE_WITH_CHROMECAST("Test Device With Chromecast", "Test Device With Chromecast", "test_device_with_chromecast_with_googlecast_client", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.TEST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    TEST_DEVICE_WITH_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_no_app_install", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.TEST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_pairing_no_app_install", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.TEST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * Shares the key "lg_webos" with LG_WEBOS and is declared earlier, so fromTypeName("lg_webos")
     * returns this constant. Both constants also read the same ScreenDeviceConfig entry, since the
     * lookup uses the key.
     */
    TEST_DEVICE_PAIRING("Test Device Pairing", "Test Device Pairing", "lg_webos", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.TEST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    // ------------------------------------------------------------------------

    WAN_DEVICE("WAN", "WAN", "WAN", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.WAN_DEVICE},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * The key is upper case, but fromTypeName still finds it for "wifi" because the comparison
     * ignores case.
     */
    WIFI_DEVICE("WIFI", "WIFI", "WIFI", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.WIFI_DEVICE},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),

    // AirPlay Devices
    // ------------------------------------------------------------------------
    APPLETV("Apple TV", "Apple TV", "appletv", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.AIRPLAY},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    // ------------------------------------------------------------------------

    ROKU("Roku", "Roku", "roku", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.DIAL, DiscoveryProtocol.ECP},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    FIRETV("Fire TV", "Amazon Fire TV", "firetv", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.DIAL},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    CHROMECAST("Chromecast", "Chromecast", "chromecast", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.GOOGLECAST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),

    /**
     * Shares the short label "LG TV" with LG_WEBOS; only the long label and the key tell them
     * apart.
     */
    LG_NETCAST("LG TV", "LG Netcast TV", "lg_netcast", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.MEDIA_RENDERER},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    LG_WEBOS("LG TV", "LG WebOS TV", "lg_webos", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.LG_WEBOS},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    VIZIO_SMARTCAST("Vizio TV", "Vizio TV", "vizio_smartcast", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.VIZIOCAST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    VIZIO("Vizio TV", "Vizio TV", "vizio", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.DIAL},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    SONYTV_2014("Sony TV", "Sony TV", "sonytv_2014", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.SONY_SCALAR_WEB_API},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    SONY_ANDROID_TV("Sony Android TV", "Sony Android TV", "sony_android_tv", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.GOOGLECAST},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    SONY_BDP("Sony Blu-Ray Player", "Sony Blu-Ray Player", "sony_bdp", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.DIAL},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * Lists two required protocols, so isServiceSupported returns true for either SAMSUNG_MSF or
     * DIAL.
     */
    SAMSUNGTV_SMART("Samsung TV", "Samsung TV", "samsungtv_smart", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.SAMSUNG_MSF, DiscoveryProtocol.DIAL},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    SAMSUNGTV_TIZEN("Samsung TV", "Samsung Tizen TV", "samsungtv_tizen", true, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.SAMSUNG_MSF},
            new DiscoveryProtocol[]{DiscoveryProtocol.UNKNOWN}),
    /**
     * The only constant whose optional list is not {UNKNOWN}. As a result
     * isServiceSupported(UNKNOWN) is false here and true for every other constant, while
     * isServiceSupported(DIAL) is true here through the optional list.
     */
    XBOX_ONE("Xbox", "XBOX", "xbox_one", false, false,
            new DiscoveryProtocol[]{DiscoveryProtocol.MEDIA_RENDERER},
            new DiscoveryProtocol[]{DiscoveryProtocol.DIAL});

    /**
     * Short label. Several constants share one, such as "Vizio TV" for VIZIO and VIZIO_SMARTCAST.
     */
    public final String name;
    public final String displayName;
    /**
     * Key used for reverse lookup, for config lookup and as the ScreenType type name.
     */
    public final String typeName;
    public final boolean hasStreamSupport;
    public final boolean requiresPairing;

    /**
     * Both arrays are stored as passed and never change after construction. UNKNOWN in a list
     * means the slot holds no specific protocol, yet it still counts as a match in
     * isServiceSupported.
     */
    private final DiscoveryProtocol[] requiredServices;
    private final DiscoveryProtocol[] optionalServices;

    DeviceType(String name, String displayName, String typeName,
               boolean hasStreamSupport, boolean requiresPairing, DiscoveryProtocol[] requiredServices,
               DiscoveryProtocol[] optionalServices)
    {
        this.name = name;
        this.displayName = displayName;
        this.typeName = typeName;
        this.hasStreamSupport = hasStreamSupport;
        this.requiresPairing = requiresPairing;
        this.requiredServices = requiredServices;
        this.optionalServices = optionalServices;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose key matches,
     * ignoring case. No match gives UNKNOWN rather than null. A null argument throws
     * NullPointerException at the toLowerCase call.
     */
    public static DeviceType fromTypeName(String typeName) {
        typeName = typeName.toLowerCase();
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.typeName.equalsIgnoreCase(typeName)) {
                return deviceType;
            }
        }
        return DeviceType.UNKNOWN;
    }

    /**
     * Compares by identity, first against the required list, then against the optional list, and
     * only the log message shows which list matched. Example: ROKU with ECP matches the second
     * required entry and returns true; ROKU with AIRPLAY misses both lists and returns false.
     */
    public boolean isServiceSupported(DiscoveryProtocol serviceType)
    {
        for (DiscoveryProtocol aReqService : requiredServices) {
            if (serviceType == aReqService) {
                Logger.v("DeviceType", serviceType + " is a required service");
                return true;
            }
        }

        for (DiscoveryProtocol aOptService : optionalServices) {
            if (serviceType == aOptService) {
                Logger.v("DeviceType", serviceType + " is another service");
                return true;
            }
        }

        Logger.v("DeviceType", serviceType + " is not required service");
        return false;
    }

    /**
     * Builds a new array each call with the required protocols first, then the optional ones,
     * keeping duplicates. ROKU gives [DIAL, ECP, UNKNOWN] and ANDROID gives [UNKNOWN, UNKNOWN].
     */
    public DiscoveryProtocol[] getAllServices() {
        Collection<DiscoveryProtocol> services = new ArrayList<>();
        services.addAll(Arrays.asList(requiredServices));
        services.addAll(Arrays.asList(optionalServices));
        return services.toArray(new DiscoveryProtocol[0]);
    }

    /**
     * Never returns null. A missing entry or a ConfigDBException both yield a fresh default
     * ScreenDeviceConfig, so callers can read its fields directly. Each call performs a new lookup
     * by type key.
     */
    public ScreenDeviceConfig getScreenDeviceConfig()
    {
        ScreenDeviceConfig sdConfig = null;

        try {
            sdConfig = ConfigManager.getInstance().getScreenDeviceConfig(typeName);
            if (sdConfig == null) {
                sdConfig = new ScreenDeviceConfig();
            }
        } catch (ConfigDBException e) {
            Logger.w("DeviceType", "Config not available");
            sdConfig = new ScreenDeviceConfig();
        }

        return sdConfig;

    }

    public String getDisplayName() {
        return name;
    }

    public DiscoveryProtocol[] getRequiredServices() {
        return requiredServices;
    }

    /**
     * Builds a new ScreenType from the type key and the stream info of the current config.
     */
    public ScreenType toScreenType() {
        ScreenType screenType = new ScreenType();

        screenType.setTypeName(typeName);

        // Passes a new HashMap copied from the config's mStreamInfo, so the ScreenType is not
        // handed the config's own map instance.
        screenType.setStreamInfo(new HashMap<>(getScreenDeviceConfig().mStreamInfo));

        return screenType;
    }
}
