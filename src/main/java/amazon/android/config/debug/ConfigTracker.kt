package amazon.android.config.debug

import com.amazon.avod.core.Framework

/** Tracker of configuration values for debugging purposes. */
object ConfigTracker {

    private var configMap: MutableMap<String, Any> = mutableMapOf()

    /** @return [Map] of configuration names and values. */
    @JvmStatic
    fun get(): Map<String, Any?> {
        // Returns a copy, so callers get a snapshot that later puts do not change.
        return configMap.toMap()
    }

    /**
     * Records a key-value pair when debug configuration is enabled.
     *
     * @param key [String] to be key of passed in value
     * @param value [Any] stored in the map
     */
    @JvmStatic
    fun put(key: String, value: Any) {
        // When debug configuration is off, nothing is recorded and get() returns an empty map.
        if (Framework.isDebugConfigurationEnabled()) {
            configMap.put(key, value)
        }
    }
}
