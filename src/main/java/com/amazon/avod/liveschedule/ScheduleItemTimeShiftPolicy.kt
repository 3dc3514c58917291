package com.amazon.avod.liveschedule

/**
 * Data class representing the time-shift policy of a schedule item.
 * @property isStartOverEnabled Whether start over capability is enabled
 * @property isJumpToLiveEnabled Whether jump to live capability is enabled
 * @property isPlayPauseControlEnabled Whether play/pause control is enabled
 * @property isSeekBackwardEnabled Whether seek backward capability is enabled
 * @property isSeekForwardEnabled Whether seek forward capability is enabled
 */
data class ScheduleItemTimeShiftPolicy(
    val isStartOverEnabled: Boolean? = null,
    val isJumpToLiveEnabled: Boolean? = null,
    val isPlayPauseControlEnabled: Boolean? = null,
    val isSeekBackwardEnabled: Boolean? = null,
    val isSeekForwardEnabled: Boolean? = null
)
