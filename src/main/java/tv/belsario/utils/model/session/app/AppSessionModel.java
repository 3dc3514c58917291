/*
 * Keeps the advertising id and the limit-ad-tracking value per device-type key in one shared
 * instance, plus one custom-properties JSON object. Getters never return null: an unset or null
 * key reads as UNKNOWN, and a null properties object is replaced by an empty one.
 */
package tv.belsario.utils.model.session.app;

import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-device-type values of the app session ("android" for this phone): the advertising id, the
 * limit-ad-tracking flag (as "true"/"false", "UNKNOWN" before it is known) and custom properties
 * sent with the session.
 */
public class AppSessionModel {

    public static final String UNKNOWN = "UNKNOWN";

    private static AppSessionModel instance;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every getter and setter checks
     * for null before touching the maps.
     */
    private final ConcurrentHashMap<String, String> idfaByType = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> limitAdTrackingByType = new ConcurrentHashMap<>();
    private volatile JSONObject customProperties = new JSONObject();

    public static synchronized AppSessionModel getInstance() {
        if (instance == null) {
            instance = new AppSessionModel();
        }
        return instance;
    }

    public String getDeviceIDFA(String deviceType) {
        String idfa = deviceType != null ? idfaByType.get(deviceType) : null;
        return idfa != null ? idfa : UNKNOWN;
    }

    public String getDeviceIDFAWithUpperCase(String deviceType) {
        // Locale.ROOT keeps the case mapping the same whatever the device locale is; UNKNOWN comes
        // back unchanged.
        return getDeviceIDFA(deviceType).toUpperCase(Locale.ROOT);
    }

    public void setDeviceIDFA(String deviceType, String idfa) {
        if (deviceType != null && idfa != null) {
            idfaByType.put(deviceType, idfa);
        }
    }

    public String getLimitAdTracking(String deviceType) {
        String value = deviceType != null ? limitAdTrackingByType.get(deviceType) : null;
        return value != null ? value : UNKNOWN;
    }

    public void setLimitAdTracking(String deviceType, boolean limitAdTracking) {
        if (deviceType != null) {
            // Stored as the text "true" or "false", so it shares the String type of UNKNOWN.
            limitAdTrackingByType.put(deviceType, String.valueOf(limitAdTracking));
        }
    }

    public JSONObject getCustomProperties() {
        // The stored object itself is returned, so changes a caller makes to it are seen by later
        // readers.
        return customProperties;
    }

    public void setCustomProperties(JSONObject properties) {
        customProperties = properties != null ? properties : new JSONObject();
    }
}
