/*
 * Returns a map's value for a key, or the given default when the key is missing or its value is
 * empty.
 */
package com.amazon.avod.util

class MapUtils {
    companion object {
        fun GetOrDefault(map: Map<String, String>, key: String, default: String): String {
            if(map.containsKey(key)) {
                map.get(key)?.let {
                    // An empty stored value falls through, so a key mapped to "" still yields the
                    // default.
                    if (it.isNotEmpty()) {
                        return it
                    }
                }
            }
            return default
        }
    }
}
