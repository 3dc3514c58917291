/*
 * Decides whether a discovered service belongs to a device type by matching its fields against
 * regex filters keyed by field name. isAllowedDevice chooses which filters apply. When the
 * configured allowed set contains the type's name and the type has a screen config, a non-empty
 * list of filter groups is checked through matchesAnyFilterSet. Failing that, non-empty config
 * filters replace the caller's defaults. The chosen map is then checked by matchesServiceFilters,
 * where every recognized key must match and unrecognized keys are ignored. matchesFilters applies
 * the same idea to a ScreenDevice with a smaller key set.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Logger;

public class AllowedDeviceFilter {

    private static final String TAG = "AllowedDeviceFilter";

    /**
     * Field names recognized in filter maps; an entry whose key is not one of these falls through
     * the switch statements and never rejects a device.
     */
    private static final String MANUFACTURER_KEY = "manufacturer";
    private static final String FRIENDLY_NAME_KEY = "friendlyName";
    private static final String MODEL_NAME_KEY = "modelName";
    private static final String MODEL_NUMBER_KEY = "modelNumber";
    private static final String INTERNAL_IP_KEY = "internalIP";
    private static final String IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork";
    private static final String HAS_IPV6_KEY = "hasIPv6";

    /**
     * String.matches needs the pattern to cover the whole text, so "Roku" does not match "Roku
     * Ultra" but "Roku.*" does. Null text or a null pattern counts as no match, so a filter on a
     * field the service lacks rejects it. An invalid pattern throws out of this method.
     */
    public static boolean matchesRegex(String text, String matcher) {
        if (text != null && matcher != null) {
            return text.matches(matcher);
        } else {
            Logger.w(TAG, "FOUND NULL text or matcher while matching regex");
            return false;
        }
    }

    /**
     * Only friendlyName, modelName and modelNumber are checked here; a null map, an empty map, or
     * a map with only other keys passes.
     */
    public static boolean matchesFilters(Map<String, String> filters, ScreenDevice deviceInfo) {

        if (filters != null) {
            for (Map.Entry<String, String> entry : filters.entrySet()) {

                String key = entry.getKey();
                String filterVal = entry.getValue();
                try {
                    // A null key, a null device field or a bad pattern throws here; the catch logs
                    // it and moves to the next entry, so that entry does not reject the device.
                    switch (key) {
                        case FRIENDLY_NAME_KEY:
                            if (!deviceInfo.friendlyName.matches(filterVal)) {
                                return false;
                            }
                            break;
                        case MODEL_NAME_KEY:
                            if (!deviceInfo.modelName.matches(filterVal)) {
                                return false;
                            }
                            break;
                        case MODEL_NUMBER_KEY:
                            if (!deviceInfo.modelNumber.matches(filterVal)) {
                                return false;
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error checking device filter");
                }
            }
        }
        return true;
    }

    /**
     * Every map in the group must match; an empty group matches.
     */
    private static boolean matchesAllFilters(ServiceInstance service, ArrayList<ConcurrentHashMap<String, String>> inferDeviceFilters) {
        for (Map<String, String> filters : inferDeviceFilters) {
            if (!matchesServiceFilters(service, filters)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses matchesRegex, so a null string field rejects the service instead of throwing.
     * isOnLocalNetwork and hasIpv6 are compared through toString, so the pattern "true" matches a
     * true flag. A null map throws to the caller, since entrySet is called outside the try.
     */
    public static boolean matchesServiceFilters(ServiceInstance device, Map<String, String> inferDeviceFilters) {
        //iterate over each key and check against filter type
        for (Map.Entry<String, String> entry : inferDeviceFilters.entrySet()) {
            String key = entry.getKey();
            String filterVal = entry.getValue();
            try {
                switch (key) {
                    case MANUFACTURER_KEY:
                        if (!matchesRegex(device.manufacturer, filterVal)) {
                            return false;
                        }
                        break;
                    case FRIENDLY_NAME_KEY:
                        if (!matchesRegex(device.friendlyName, filterVal)) {
                            return false;
                        }
                        break;
                    case MODEL_NAME_KEY:
                        if (!matchesRegex(device.modelName, filterVal)) {
                            return false;
                        }
                        break;
                    case MODEL_NUMBER_KEY:
                        if (!matchesRegex(device.modelNumber, filterVal)) {
                            return false;
                        }
                        break;
                    case INTERNAL_IP_KEY:
                        if (!matchesRegex(device.internalIp, filterVal)) {
                            return false;
                        }
                        break;
                    case IS_ON_LOCAL_NETWORK_KEY:
                        if (!matchesRegex(device.isOnLocalNetwork.toString(), filterVal)) {
                            return false;
                        }
                        break;
                    case HAS_IPV6_KEY:
                        if (!matchesRegex(device.hasIpv6.toString(), filterVal)) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.e(TAG, "EXCEPTION while checking service filter");
            }
        }

        return true;
    }

    /**
     * Example: with the type's name in the allowed set and two configured groups, the result comes
     * only from matchesAnyFilterSet and defaultFilters is ignored; with the name absent,
     * defaultFilters decides. defaultFilters must be non-null whenever the config supplies no
     * filters.
     */
    public static boolean isAllowedDevice(ServiceInstance service, DeviceType deviceType, Map<String, String> defaultFilters) {
        Logger.v(TAG, "isServiceOfDeviceType " + deviceType + " with default inferDeviceFilters " + defaultFilters);

        try {
            Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            if (allowedDeviceSet != null && allowedDeviceSet.contains(deviceType.typeName)) {
                ScreenDeviceConfig screenDeviceConfig = deviceType.getScreenDeviceConfig();
                if (screenDeviceConfig != null) {
                    ArrayList<ArrayList<ConcurrentHashMap<String, String>>> deviceFilters = screenDeviceConfig.mMutuallyExclusiveFilters;
                    // A null or empty group list gives zero, which falls through to the single
                    // config map.
                    final int deviceFiltersSize = deviceFilters != null && deviceFilters.size() > 0 ? deviceFilters.size() : 0;
                    if (deviceFiltersSize > 0) {
                        Logger.v(TAG, "Use config inferDeviceFilters " + deviceFilters);
                        return matchesAnyFilterSet(service, deviceFilters);
                    }

                    Map<String, String> configFilters = screenDeviceConfig.mFilters;
                    if (configFilters != null && configFilters.size() > 0) {
                        Logger.v(TAG, "Use config inferDeviceFilters " + configFilters);
                        // Reassigning the parameter only changes which map the final check uses.
                        defaultFilters = configFilters;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure reading the config is logged, and the service is then checked against
            // defaultFilters.
            Logger.w(TAG, "EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }

        return matchesServiceFilters(service, defaultFilters);
    }

    /**
     * Groups are OR-ed and maps within a group are AND-ed. With groups [[{manufacturer: "A.*"}],
     * [{modelName: "X"}]], a service passes if its manufacturer starts with A or its model name is
     * exactly X. An empty outer list returns false.
     */
    public static boolean matchesAnyFilterSet(ServiceInstance device, ArrayList<ArrayList<ConcurrentHashMap<String, String>>> deviceFilters) {
        for (ArrayList<ConcurrentHashMap<String, String>> filters : deviceFilters) {
            if (matchesAllFilters(device, filters)) {
                return true;
            }
        }
        return false;
    }

}
