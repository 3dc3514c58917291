/*
 * Builds the properties of one metrics event on a single org.json JSONObject. Values are converted
 * first, so enums become their names and null becomes JSONObject.NULL, and every setter returns
 * this so calls can be chained. append overwrites existing keys, combine only fills missing ones,
 * and sanitizeProperties removes keys whose whole name does not match a regex. getProperties hands
 * out the live object, so changes made through it show up here.
 */
package tv.belsario.metrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import tv.belsario.utils.Logger;

/**
 * Properties of one metrics event, kept as a JSON object keyed by {@link Key} names (or any other
 * string). Enum values are stored by name.
 */
public class MetricsProperties {

    private static final String LOG_TAG = "MetricsProperties";

    /**
     * Each constant's name() is used as the JSON key exactly as declared, so the lower-case
     * constants give lower-case keys such as distinct_id.
     */
    public enum Key {
        ALLOWED_SCREEN_DEVICES_LIST,
        ALL_SCREEN_DEVICES_LIST,
        APP_ID,
        AUTO_SELECTED,
        CANCELLATION_VALUE,
        CARD_NAME,
        CURRENT_STAGE,
        CURRENT_STAGE_TIME,
        EXTERNAL_IP_ADDRESS,
        FAILURE_REASON,
        FAILURE_VALUE,
        GEO_LAT,
        GEO_LONG,
        IDFA,
        IDFV,
        INSTALLABLE_SCREEN_DEVICES_LIST,
        IPV6_ADDRESS,
        IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
        IS_ANY_SCREEN_DEVICE_AVAILABLE,
        IS_FROM_SMARTNOTIFICATION,
        IS_SCREEN_DEVICE_SELECTED,
        NONE,
        PREVIOUS_STAGE_TIME,
        RECONNECTION,
        REMOTE_APP_IN_BACKGROUND,
        REMOTE_DEVICE_CURRENT_CARRIERS,
        REMOTE_DEVICE_ID,
        REMOTE_DEVICE_MAKE,
        REMOTE_DEVICE_MODEL,
        REMOTE_DEVICE_REGISTERED_CARRIERS,
        REMOTE_DEVICE_SCREEN_TYPE,
        REMOTE_DEVICE_TYPE,
        REMOTE_FRIENDLY_NAME,
        REMOTE_LIMIT_AD_TRACKING,
        REMOTE_NETWORK_SESSION_ID,
        REMOTE_OS_VERSION,
        REMOTE_REFERRER,
        REMOTE_SDK_ID,
        REMOTE_SDK_VERSION,
        REMOTE_SESSION_ID,
        SCREEN_ALLOWED_STATUS,
        SCREEN_APP_INSTALLED,
        SCREEN_DEVICE_FILTERED,
        SCREEN_DEVICE_ID,
        SCREEN_DEVICE_MAKE,
        SCREEN_DEVICE_MODEL,
        SCREEN_DEVICE_TYPE,
        SCREEN_DEVICE_VERSION,
        SCREEN_ETH_MAC_ADDRESS,
        SCREEN_FRIENDLY_NAME,
        SCREEN_IDFA,
        SCREEN_INTERNAL_IP,
        SCREEN_LIMIT_AD_TRACKING,
        SCREEN_MAC_ADDRESS,
        SCREEN_MANUFACTURER,
        SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER,
        SCREEN_REQUIRES_APP_INSTALL,
        SCREEN_SERIAL_NUMBER,
        SCREEN_WIFI_BSSID,
        SCREEN_WIFI_MAC_ADDRESS,
        SCREEN_WIFI_SSID,
        SDK_ENTRY_POINT,
        SMART_PLAY_CARD_VISIBILITY,
        SOURCE_APPLICATION,
        SYNC_CHANNEL_ID,
        TIMEZONE,
        TOTAL_STAGE_TIME,
        UNKNOWN,
        USER_ACTION,
        VIA_SMART_PLAY,
        VIDEO_ID,
        VIDEO_IS_LIVE,
        VIDEO_TITLE,
        VZB_SCREEN_APP_ID,
        VZB_TIMESTAMP,
        WANS,
        WIFIS,
        WIFI_BSSID,
        WIFI_CONNECTED,
        WIFI_ON_COUNT,
        WIFI_SSID,
        distinct_id,
        mobile,
        tablet,
        token
    }

    /**
     * The only store for all properties; getProperties and toString both work on this same object.
     */
    private final JSONObject properties = new JSONObject();

    public MetricsProperties() {
    }

    public JSONObject getProperties() {
        return properties;
    }

    public MetricsProperties put(Key key, Object value) {
        // Example: put(Key.APP_ID, x) writes x under the key "APP_ID".
        return put(key.name(), value);
    }

    public MetricsProperties put(String key, Object value) {
        try {
            // Converting first matters, because org.json's put with a null value removes the key,
            // while JSONObject.NULL keeps the key with a null value.
            properties.put(key, toJsonValue(value));
        } catch (JSONException e) {
            // A JSONException, for example from a null key or a NaN or infinite number, is logged.
            // The key keeps its earlier value and the chain carries on.
            Logger.e(LOG_TAG, "Could not put metrics property " + key, e);
        }
        return this;
    }

    public MetricsProperties putList(Key key, Collection<?> values) {
        JSONArray array = new JSONArray();
        // A null collection gives an empty array under the key rather than no key at all.
        if (values != null) {
            for (Object value : values) {
                // Each element goes through the same conversion, so a null element becomes
                // JSONObject.NULL and an enum element becomes its name.
                array.put(toJsonValue(value));
            }
        }
        // The finished array is neither null nor an enum, so the conversion in put stores it
        // unchanged.
        return put(key, array);
    }

    /**
     * Copies every key of the given object, replacing values already set.
     */
    public MetricsProperties append(JSONObject attributes) {
        if (attributes == null) {
            return this;
        }
        // Each source key is written through put, so conversion and error logging apply to every
        // key on its own.
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value, so an explicit JSON null in the source is copied as
            // JSONObject.NULL rather than dropped.
            put(key, attributes.opt(key));
        }
        return this;
    }

    /**
     * Adds the keys of the given object that are not set yet; values already set win.
     */
    public MetricsProperties combine(JSONObject attributes) {
        if (attributes == null) {
            return this;
        }
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Example: this object has APP_ID=a, and attributes has APP_ID=b and TIMEZONE=t. The
            // result keeps APP_ID=a and gains TIMEZONE=t. append with the same input would give
            // APP_ID=b.
            if (!properties.has(key)) {
                put(key, attributes.opt(key));
            }
        }
        return this;
    }

    public MetricsProperties combine(MetricsProperties other) {
        // A null other leaves this object unchanged.
        return other != null ? combine(other.properties) : this;
    }

    /**
     * Drops every key that does not match the attribute filter (a regular expression).
     */
    public void sanitizeProperties(String attributeFilter) {
        // A null or empty filter keeps every key; it does not mean "match nothing".
        if (attributeFilter == null || attributeFilter.isEmpty()) {
            return;
        }
        // An invalid expression throws PatternSyntaxException out of this method before any key is
        // removed.
        Pattern pattern = Pattern.compile(attributeFilter);
        Iterator<String> keys = properties.keys();
        java.util.List<String> drop = new java.util.ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            // matches requires the whole key to match. With the filter "WIFI_.*", WIFI_SSID is
            // kept, while APP_ID and SCREEN_WIFI_SSID are dropped.
            if (!pattern.matcher(key).matches()) {
                drop.add(key);
            }
        }
        // Keys are removed only after the scan ends, so the key iterator is never used while the
        // object is changing.
        for (String key : drop) {
            properties.remove(key);
        }
    }

    /**
     * Any other value, including a nested JSONObject or JSONArray, is passed through as it is.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
