/*
 * Feature contract for passing a list of content items to heuristics.
 */
package com.amazon.video.sdk.heuristics

import com.amazon.video.sdk.Feature

interface HeuristicsOrchestratorFeature: Feature {
    fun updateHeuristicsPriorities(heuristicsPriorities: List<ContentItem>)
}
