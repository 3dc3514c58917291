/*
 * Static helpers that reshape JSON for metrics attributes: flatten writes nested keys onto one
 * level, toJSONArray wraps a list, and prefixAttributeKeysWith renames keys. Only flatten's target
 * is changed; the source objects are only read.
 */
package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Helpers for the metrics' JSON attributes.
 */
public final class JSONUtils {

    private JSONUtils() {}

    /**
     * Copies every leaf of source into target, nested objects' keys joined to their parent's with
     * "_" (e.g. {"a":{"b":1}} gives "a_b":1). prefix is the key path so far, null at the top.
     */
    public static void flatten(String prefix, JSONObject source, JSONObject target) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            String flatKey = prefix == null ? key : prefix + "_" + key;
            // Only objects are descended into. Arrays and all other values are copied as they are,
            // so {"a":[{"b":1}]} gives "a":[{"b":1}].
            if (value instanceof JSONObject) {
                flatten(flatKey, (JSONObject) value, target);
            } else {
                // put replaces an existing key, so two paths that join to the same name, such as a
                // key "a_b" and the path a.b, keep whichever comes last in iteration.
                target.put(flatKey, value);
            }
        }
    }

    /**
     * The values of list as a JSON array, in order.
     */
    public static JSONArray toJSONArray(List<?> list) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array rather than null.
        if (list != null) {
            for (Object value : list) {
                array.put(value);
            }
        }
        return array;
    }

    /**
     * Returns a new object with every key of attributes written as prefix + separator + key.
     */
    public static JSONObject prefixAttributeKeysWith(String prefix, String separator, JSONObject attributes) {
        JSONObject result = new JSONObject();
        if (attributes == null) {
            return result;
        }
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Example: prefix "app", separator "." and key "id" give "app.id".
                result.put(prefix + separator + key, attributes.get(key));
            } catch (JSONException e) {
                // A key that fails is logged and skipped, so the result still holds every other
                // key.
                Logger.e("JSONUtils", "Could not prefix key " + key + ": " + e.getMessage());
            }
        }
        return result;
    }
}
