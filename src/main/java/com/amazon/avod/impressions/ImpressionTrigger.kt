package com.amazon.avod.impressions

import com.fasterxml.jackson.annotation.JsonValue
import kotlin.math.abs

/**
 * Enum containing trigger that caused impression
 *
 * @param value string used for reporting value to the backend
 * @param dx expected left to right scroll movement for impression trigger
 * @param dy expected top to bottom scroll movement for impression trigger
 */
enum class ImpressionTrigger(@JsonValue val value: String, val dx: Int, val dy: Int) {

    /**
     * Impression generated after page is loaded. dx = 0 and dy = 0
     */
    PAGE_LOAD("Pageload", 0, 0),

    /**
     * Impression generated after page is loaded using horizontal scroll (dx > 0).
     */
    HORIZONTAL_SCROLL("Hscroll", 1, 0),

    /**
     * Impression generated after page is loaded using vertical scroll (dy > 0).
     */
    VERTICAL_SCROLL("Vscroll", 0, 1),

    /**
     * Impression generated based on video playback autoplay behavior.
     */
    AUTOPLAY("Autoplay", 0, 0);

    companion object {
        /**
         * This methods attempt to properly map impression trigger for consequent consumption using scroll
         * directions. However, different combinations of dx or dy values can have same trigger as it does not
         * store actual scroll direction values.
         */
        @JvmStatic
        fun forScrollAmount(dx: Int, dy: Int): ImpressionTrigger {
            // Horizontal movement is checked first, so a diagonal scroll such as dx = 3, dy = 8
            // maps to HORIZONTAL_SCROLL.
            return when {
                // abs ignores direction, so dx = -5 and dx = 5 give the same trigger.
                abs(dx) > 0 -> HORIZONTAL_SCROLL
                // With no movement on either axis the result is PAGE_LOAD; this method never
                // returns AUTOPLAY.
                abs(dy) > 0 -> VERTICAL_SCROLL
                else -> PAGE_LOAD
            }
        }
    }
}
