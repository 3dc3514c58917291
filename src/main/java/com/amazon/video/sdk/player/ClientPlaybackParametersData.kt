/*
 * Wraps a sorted map of string keys to nullable string values as ClientPlaybackParameters, so
 * iteration, toString and JSON output all follow key order. Instances are mutable through
 * setParam. The companion converts to and from JSON with JSONUtils and merges two parameter sets
 * with setIfMissing.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.util.JSONUtils
import com.google.common.base.Strings
import com.google.common.collect.Maps
import java.io.Serializable
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

/**
 * Implementation of ClientPlaybackParameters interface.
 */
data class ClientPlaybackParametersData(
        private val data: SortedMap<String, String?>) : ClientPlaybackParameters, Serializable {

    /**
     * Returns the backing map's key view, so it stays sorted and reflects later setParam calls.
     */
    override val keySet
        get() = data.keys

    override fun getParam(key: String): String? = data[key]

    /**
     * Null values are stored as entries, unlike toJSON, which leaves them out.
     */
    override fun setParam(key: String, value: String?) {
        data[key] = value
    }

    override fun toString(): String {
        val ret = StringBuilder()
        for ((key, value) in data) {
            // Each entry adds "key:value," so the text ends with a trailing comma, and null values
            // print as "null".
            ret.append(String.format(Locale.US, "%s:%s,", key, value))
        }
        return String.format("ClientPlaybackParametersData(%s)", ret.toString())
    }

    /**
     * Deep copy this instance
     *
     * @return [ClientPlaybackParametersData] copy of [data]
     */
    fun deepCopy(): ClientPlaybackParametersData =
        ClientPlaybackParametersData(data.toSortedMap())

    /**
     * Companion with static utilities
     */
    companion object {
        // The getter builds a new map on every access, so changing one EMPTY instance never
        // affects the next.
        val EMPTY: ClientPlaybackParametersData
            get() = ClientPlaybackParametersData(Maps.newTreeMap<String, String?>() as SortedMap<String, String?>)

        // Null or "" gives EMPTY; any other input is parsed and re-sorted by key.
        fun fromJSON(json: String?): ClientPlaybackParameters =
                if (Strings.isNullOrEmpty(json))
                    EMPTY
                else
                    ClientPlaybackParametersData(JSONUtils.transformStringBodyToHash(json).toSortedMap())

        fun toJSON(src: ClientPlaybackParameters): String {
            val map = TreeMap<String, String>()
            for (key in src.keySet) {
                // Keys whose value is null are skipped.
                src.getParam(key)?.let { map.put(key, it) }
            }
            return JSONUtils.getMapAsJsonString(map)
        }
        
        fun setIfMissing(dst: ClientPlaybackParameters, src: ClientPlaybackParameters) {
            for(key in src.keySet) {
                // Existing non-null values win: dst "a"->"1" with src "a"->"2" keeps "1", while a
                // missing or null dst value takes src's value.
                dst.setParam(key, dst.getParam(key) ?: src.getParam(key))
            }
        }
    }
}
