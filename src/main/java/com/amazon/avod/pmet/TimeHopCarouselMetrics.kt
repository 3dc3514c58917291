package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * Holds all counter metrics related to TimeHop Carousel status and events.
 */
class TimeHopCarouselMetrics {
    /**
     * Each constant reports its own name as the counter string, so renaming one changes what is
     * reported.
     */
    enum class TimeHopCarouselCounterMetrics : MetricParameter {
        INIT_LOAD_SUCCESS,
        KEY_PLAY_MOMENT_ITEM_CLICKED,
        GAME_CLOCK_MOMENT_ITEM_CLICKED,
        JUMP_TO_LIVE_ITEM_CLICKED,
        IMAGE_LOAD_FAILURE;


        override fun toReportableString(): String = name
    }
}
