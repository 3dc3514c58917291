/*
 * Gives typed reads of config keys that never throw: each public reader gets the raw value through
 * read() and wraps it only when its runtime type matches, otherwise it returns an empty Maybe.
 */
package tv.belsario.config.controller;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.utils.Maybe;

/**
 * Reads one key of a config JSON object as a {@link Maybe}: absent, null or of another type gives
 * an empty Maybe.
 */
public class JSONReadHelper {

    private static Object read(JSONObject config, String key) {
        // has() and isNull() are checked first so that a missing key and a JSON null both become
        // Java null rather than JSONObject.NULL.
        if (config == null || key == null || !config.has(key) || config.isNull(key)) {
            return null;
        }
        return config.opt(key);
    }

    public static Maybe<String> readString(JSONObject config, String key) {
        Object value = read(config, key);
        return Maybe.of(value instanceof String ? (String) value : null);
    }

    public static Maybe<Boolean> readBoolean(JSONObject config, String key) {
        Object value = read(config, key);
        return Maybe.of(value instanceof Boolean ? (Boolean) value : null);
    }

    public static Maybe<Integer> readInteger(JSONObject config, String key) {
        Object value = read(config, key);
        // Any Number is accepted and narrowed with intValue(), so 2.9 gives 2; a numeric string
        // such as "5" is not a Number and gives an empty Maybe.
        return Maybe.of(value instanceof Number ? ((Number) value).intValue() : null);
    }

    public static Maybe<Long> readLong(JSONObject config, String key) {
        Object value = read(config, key);
        return Maybe.of(value instanceof Number ? ((Number) value).longValue() : null);
    }

    public static Maybe<JSONObject> readJSONObject(JSONObject config, String key) {
        Object value = read(config, key);
        return Maybe.of(value instanceof JSONObject ? (JSONObject) value : null);
    }

    public static Maybe<JSONArray> readJSONArray(JSONObject config, String key) {
        Object value = read(config, key);
        return Maybe.of(value instanceof JSONArray ? (JSONArray) value : null);
    }
}
