package tv.belsario.repackaged;

/**
 * Key-value storage interface
 */
public interface StringKeyValueStore {

    /**
     * Persist the object
     *
     * @param key
     * @param value
     */
    void put(String key, String value);


    /**
     * Retrieve the object saved with the provided key
     *
     * @param key
     *
     * @return
     */
    String get(String key);
}
