/*
 * Stores a metric-to-level map and serialises it with Gson, while the companion holds the fallback
 * profile and the reflected map type that JSON parsing needs.
 */
package com.amazon.video.sdk.player

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

data class HeuristicProfileData constructor(override val heuristicSettings: Map<HeuristicsPerformanceMetric, HeuristicsPerformanceLevel>) :
    HeuristicProfile {
    override fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(heuristicSettings)
    }

    companion object {
        /**
         * The fallback profile is null.
         */
        val DEFAULT: HeuristicProfileData? = null
        val HEURISTIC_PROFILE_MAP_TYPE: Type = object : TypeToken<Map<HeuristicsPerformanceMetric, HeuristicsPerformanceLevel>>() {}.type
    }
}
