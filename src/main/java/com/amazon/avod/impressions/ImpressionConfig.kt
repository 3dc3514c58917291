package com.amazon.avod.impressions

import com.amazon.avod.events.batch.BatchedEventConfig
import com.amazon.avod.events.batch.BatchedEventHelper

/**
 * impressionVisibilityThreshold is a percentage, so 50 means half the view must be visible. The
 * other thresholds are in milliseconds. maxImpressionsForNonBatchedEvent limits only single
 * non-batched calls, while batched sending goes through batchedEventConfig and batchedEventHelper.
 */
interface ImpressionConfig {
    /**
     * Gets the boolean value for whether impressions reporting is enabled for the provided page.
     * @param page the [ImpressionPageName] to check if impressions reporter is enabled
     *
     * @return true if impressions reporting is enabled for page, false otherwise
     */
    fun isImpressionTrackingEnabled(page: ImpressionPageName?): Boolean

    /**
     * @return The Percent (e.g., 50 = 50%) of the view that needs to be visible in order to
     * report a view
     */
    val impressionVisibilityThreshold: Int

    /**
     * @return The amount of time (in milliseconds) that a view needs to be visible
     * in order to report a view
     */
    val visibleImpressionTimeThresholdMillis: Int

    /**
     * @return The amount of time (in milliseconds) after the last visibility-based event that
     * we wait for before we send the impressions list
     */
    val visibleImpressionInactivityTimeoutThresholdMillis: Int

    /**
     * The maximum number of impressions to report in a single (non-batched) CS API call
     */
    val maxImpressionsForNonBatchedEvent: Int

    /**
     * Batch config
     */
    val batchedEventConfig: BatchedEventConfig

    /**
     * A BatchedEventHelper implementation for reporting impression event.
     */
    val batchedEventHelper: BatchedEventHelper
}
