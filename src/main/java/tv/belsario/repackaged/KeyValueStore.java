package tv.belsario.repackaged;

import java.util.Map;

/**
 * Typed puts and gets over string keys. getAll returns every entry untyped, as a map of Object
 * values.
 */
public interface KeyValueStore {

    String SEPARATOR = "_";

    // Put values into the key value store
    void putString(String key, String value);
    void putInteger(String key, Integer value);
    void putBoolean(String key, Boolean value);
    void putLong(String key, Long value);
    void putDouble(String key, Double value);

    // Get values from the key value store
    String getString(String key);
    Integer getInteger(String key);
    Boolean getBoolean(String key);
    Long getLong(String key);
    Double getDouble(String key);

    // Get all values as a map
    Map<String,Object> getAll();
    Object remove(String key);
}
