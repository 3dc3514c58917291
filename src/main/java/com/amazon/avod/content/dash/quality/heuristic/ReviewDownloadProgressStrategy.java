/*
 * Choices for how download progress is reviewed: not at all, early, or with a threshold-based or
 * dynamic bonus factor.
 */
package com.amazon.avod.content.dash.quality.heuristic;

/**
 * Review download progress strategies
 */
public enum ReviewDownloadProgressStrategy {
    NO_REVIEW_DOWNLOAD_PROGRESS,
    EARLY_REVIEW_DOWNLOAD_PROGRESS,
    REVIEW_DOWNLOAD_PROGRESS_THRESHOLD_BASED_BONUS_FACTOR,
    REVIEW_DOWNLOAD_PROGRESS_DYNAMIC_BONUS_FACTOR
}
