/*
 * Parses a heuristic profile from JSON: a null or empty string, or JSON that Gson rejects with a
 * syntax error, gives the null DEFAULT profile and logs parse failures.
 */
@file:JvmName("HeuristicProfileDataKt")

package com.amazon.video.sdk.player

import com.amazon.avod.util.PlayerDLog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

fun heuristicProfileFromString(heuristicConfig: String?): HeuristicProfileData? {
    if (heuristicConfig.isNullOrEmpty()) return HeuristicProfileData.DEFAULT

    return try {
        // The map type token keeps Gson's keys and values typed as the two enums.
        HeuristicProfileData(Gson().fromJson(heuristicConfig, HeuristicProfileData.HEURISTIC_PROFILE_MAP_TYPE) as Map<HeuristicsPerformanceMetric, HeuristicsPerformanceLevel>)
    } catch (e: JsonSyntaxException) {
        PlayerDLog.errorf("Failed to parse heuristic config: $heuristicConfig. Falling back to default.")
        HeuristicProfileData.DEFAULT
    }
}
