/*
 * Keeps session attributes in one process-wide concurrent map, written by key and read as a whole.
 */
package tv.belsario.utils.model.session.sdk

import java.util.concurrent.ConcurrentHashMap

object SdkSessionModel {

    private val attributes = ConcurrentHashMap<String, Any>()

    fun put(key: String, value: Any) {
        attributes[key] = value
    }

    fun remove(key: String) {
        attributes.remove(key)
    }

    fun removeAll(keys: Collection<String>) {
        for (key in keys) {
            attributes.remove(key)
        }
    }

    fun getAll(): Map<String, Any> {
        // Returns a snapshot copy, so later changes to the map don't affect it.
        return HashMap(attributes)
    }

    fun reset() {
        attributes.clear()
    }

}
