/*
 * Walks a JSON object one dotted segment at a time through resolve(). Each typed getter then
 * accepts either the native JSON type or a string form of it and returns the default for anything
 * else. A null object, a null path, a missing key or an explicit JSON null all resolve to nothing,
 * so the default comes back.
 */
package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from a JSON object by a dotted key path ("controllerInfo.canLaunchAppStore"),
 * falling back to the given default when any step is missing or of another type.
 */
public class JSONReader {

    private static Object resolve(JSONObject json, String keyPath) {
        if (json == null || keyPath == null) {
            return null;
        }
        String[] keys = keyPath.split("\\.");
        Object current = json;
        for (String key : keys) {
            // A path that passes through a non-object resolves to nothing, e.g. "a.b" where a is 5
            // or an array.
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).opt(key);
            // JSONObject.NULL is treated as missing, so the getters return their default rather
            // than the null marker.
            if (current == null || current == JSONObject.NULL) {
                return null;
            }
        }
        return current;
    }

    public static Boolean getBoolean(JSONObject json, String keyPath, Boolean defaultValue) {
        Object value = resolve(json, keyPath);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            // The match ignores case, so "TRUE" and "False" are read, while other strings such as
            // "yes" fall through to the default.
            if ("true".equalsIgnoreCase(s)) return Boolean.TRUE;
            if ("false".equalsIgnoreCase(s)) return Boolean.FALSE;
        }
        return defaultValue;
    }

    public static int getInteger(JSONObject json, String keyPath, int defaultValue) {
        Object value = resolve(json, keyPath);
        if (value instanceof Number) {
            // Fractions are truncated, e.g. 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Only whole-number strings parse; "4.2" or " 4" give the default.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String keyPath, JSONArray defaultValue) {
        Object value = resolve(json, keyPath);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
