package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

/** Class for storing metrics related to UI interactions with the Continuous Play controls. */
enum class ContinuousPlayMetrics : MetricParameter {
    /** When the NextUp card is shown on the continuous play controls. */
    NEXTUP_CARD_SHOWN,

    /** When the NextUp card is shown earlier than expected. */
    NEXTUP_CARD_DISPLAYED_EARLY,

    /** When the NextUp card is shown later than expected. */
    NEXTUP_CARD_DISPLAYED_LATE,

    /** When the NextUp card is manually dismissed by the user. */
    NEXTUP_CARD_DISMISS,

    /** When a hide button is interacted with on the continuous play controls. */
    NEXTUP_CARD_INTERACTION_HIDE,

    /** When a follow button is interacted with on the continuous play controls. */
    NEXTUP_CARD_INTERACTION_FOLLOW,

    /** The relative position of the Playhead at the time that the NextUp card is displayed. */
    NEXTUP_CARD_RELATIVE_POSITION,

    /**
     * The entries from here to LIVE_STREAM_STATUS_POLLING_FAILURE are reported by constant name
     * alone, so renaming one changes the string that is reported.
     */
    LIVE_STREAM_STATUS_PING_SUCCEEDED,

    LIVE_STREAM_STATUS_PING_FAILED,

    LIVE_STREAM_STATUS_POLLING_SCHEDULED,

    /**
     * These report different strings from NEXTUP_LIVE_REQUEST_FOR_BROADCAST_END and
     * NEXTUP_LIVE_REQUEST_FOR_GAME_END, so each pair is counted under separate names.
     */
    LIVE_REQUEST_FOR_NEXTUP_DATA_BROADCAST_END,

    LIVE_REQUEST_FOR_NEXTUP_DATA_GAME_END,

    LIVE_MISSING_DISPLAY_SPEC_AND_NEXTUP_DATA,

    NEXTUP_DISPLAY_SPEC_REQUEST_FAILURE,

    NEXTUP_V2_REQUEST_FAILURE,

    NEXTUP_DISPLAY_SPEC_REQUEST_SUCCESS,

    NEXTUP_V2_REQUEST_SUCCESS,

    NEXTUP_V2_RESPONSE_CAROUSEL_MISSING,

    NEXTUP_CAROUSEL_SHOWING_AT_END_OF_CONTENT,

    NEXTUP_CAROUSEL_INITIALIZED,

    NEXTUP_CAROUSEL_AUTOPLAYED,

    NEXTUP_CAROUSEL_HIDE_SUCCESS,

    NEXTUP_CAROUSEL_SHOW_SUCCESS,

    NEXTUP_CAROUSEL_HIDE_FAILURE,

    NEXTUP_CAROUSEL_PEEK,

    NEXTUP_CAROUSEL_SHOW_FAILURE,

    NEXTUP_CAROUSEL_REQUEST_PLAYBACK_EXIT,

    NEXTUP_CARD_FOCUSED,

    NEXTUP_ACTION_BUTTON_FOCUSED,

    NEXTUP_ACTION_BUTTON_CLICKED,

    NEXTUP_CARD_SELECTED,

    LIVE_STREAM_STATUS_POLLING_FAILURE,

    /** Represents the metric token for live content, signaling that there is no upcoming next-episode for this
     *  content (e.g., the game has concluded in a live sporting scenario). */
    NEXTUP_LIVE_REQUEST_FOR_GAME_END,
    /** Represents the metric token for live content, signaling the absence of subsequent broadcasts for this content
     *  (e.g., the broadcast has ended in a live sporting scenario). */
    NEXTUP_LIVE_REQUEST_FOR_BROADCAST_END;

    /**
     * The reported string is exactly the constant name, so adding or reordering constants leaves
     * existing strings unchanged.
     */
    override fun toReportableString(): String = name
}
