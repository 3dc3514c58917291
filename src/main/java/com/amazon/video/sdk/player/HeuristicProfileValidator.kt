/*
 * Screens heuristic profiles before use, turning null or rule-breaking profiles into the null
 * DEFAULT and logging the failed rule.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.util.PlayerDLog

object HeuristicProfileValidator {
    /**
     * Returns the profile itself only when validation gives SUCCESS.
     */
    fun getValidatedHeuristicProfile(heuristicProfile: HeuristicProfile?): HeuristicProfile? {
        if (heuristicProfile == null) {
            return HeuristicProfileData.DEFAULT
        }
        val validationResponse = validateHeuristicProfile(heuristicProfile)
        if (validationResponse != HeuristicProfileValidationResponse.SUCCESS) {
            PlayerDLog.warnf("ClientHeuristicsConfig validation failed: $validationResponse.")
            return HeuristicProfileData.DEFAULT
        }
        return heuristicProfile
    }

    /**
     * The count rule is checked before the priority rule, so a profile that breaks both reports
     * INVALID_HEURISTIC_METRIC_COUNT.
     */
    private fun validateHeuristicProfile(heuristicProfile: HeuristicProfile): HeuristicProfileValidationResponse {
        // With three metrics and enum keys, a map of exactly three entries must cover every
        // metric.
        if (heuristicProfile.heuristicSettings.size != HeuristicsPerformanceMetric.values().size) {
            return HeuristicProfileValidationResponse.INVALID_HEURISTIC_METRIC_COUNT
        }
        // Exactly one metric may be PRIORITY; for example, QUALITY=PRIORITY with both others at
        // HIGH passes, while zero or two PRIORITY entries fail.
        val priorityPresentCount = heuristicProfile.heuristicSettings.values
            .count { it == HeuristicsPerformanceLevel.PRIORITY }
        if (priorityPresentCount != 1) {
            return HeuristicProfileValidationResponse.INVALID_PRIORITY_HEURISTIC_COUNT
        }
        return HeuristicProfileValidationResponse.SUCCESS
    }

    enum class HeuristicProfileValidationResponse {
        SUCCESS,
        INVALID_PRIORITY_HEURISTIC_COUNT,
        INVALID_HEURISTIC_METRIC_COUNT,
    }
}
