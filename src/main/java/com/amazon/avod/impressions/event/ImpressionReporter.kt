package com.amazon.avod.impressions.event

import com.amazon.avod.clickstream.ClientVariant
import com.amazon.avod.impressions.ImpressionEventType
import com.amazon.avod.impressions.ImpressionId
import com.amazon.avod.impressions.ImpressionPageName
import com.amazon.avod.impressions.ImpressionState

/**
 * Base interface for report classes for time observed in view impressions
 */
interface ImpressionReporter {
    /**
     * Allows to report impression entries for view containing carousels
     *
     * @param page name of the parent page
     * @param eventType type of the event
     * @param impressions impression states for elements in carousel
     * @param variant client variant of the app
     */
    fun reportImpressions(page: ImpressionPageName,
                          eventType: ImpressionEventType,
                          impressions: Map<ImpressionId, ImpressionState>,
                          variant: ClientVariant)
}
