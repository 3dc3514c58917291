package com.amazon.avod.impressions

/**
 * Holds information about state of impression.
 *
 * @param itemPosition position of the item in the set of impressions.
 * @param itemCreativeId ID of the creative being rendered.
 * @param itemContentSize widget/image pair that indicates content type
 * @param timestampRendered timestamp when impression was rendered
 * @param trigger trigger to render of impression
 * @param timestampVisible timestamp when impression became visible
 * @param visibilityPercentage visibility percentage
 * @param timeInViewMillis time that impression spent in view in milliseconds
 * @param timeToViewMillis time between rendering of impression and start of viewing in milliseconds
 * @param timePausedMillis time spent in pause time in milliseconds
 */
data class ImpressionState(val itemPosition: Int,
                           var itemCreativeId: String = "placeholder.png",
                           var itemContentSize: String = "N/A",
                           var timestampRendered: Long? = null,
                           var trigger: ImpressionTrigger? = null,
                           var timestampVisible: Long? = null,
                           var visibilityPercentage: Int = 0,
                           var timeInViewMillis: Int = 0,
                           var timeToViewMillis: Int? = null,
                           var timePausedMillis: Long = 0) {
    /**
     * @return boolean value indicating whether there's enough information about impression to report to backend
     */
    fun isValidForReporting(eventType: ImpressionEventType): Boolean {
        // Every event type takes the same branch. A state is reportable only once it has some
        // visibility and a trigger. timeInViewMillis defaults to 0, so its check only rejects
        // negative durations: a state with visibilityPercentage 40, a trigger and 0 ms in view
        // passes.
        return when (eventType) {
            else -> visibilityPercentage > 0 && trigger != null && timeInViewMillis >= 0
        }
    }
}
