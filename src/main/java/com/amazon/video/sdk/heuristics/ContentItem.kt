/*
 * Describes one title for the heuristics orchestrator; compositeId returns titleId's value
 * unchanged.
 */
package com.amazon.video.sdk.heuristics

data class ContentItem(
    val titleId: String,
    val videoType: HeuristicsVideoType,
    val operationType: HeuristicsOperationType,
    val experienceUseCase: HeuristicsSupportedUseCases
) {
    val compositeId: String
        get() = titleId.toString()
}
