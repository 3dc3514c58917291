package com.amazon.video.sdk.player.timeline.metadata

/**
 * Declares no members; each timecodeEvents entry needs a concrete-type check before use.
 */
interface TimecodeEvent
