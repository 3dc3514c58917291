package com.amazon.avod.media.playback.reporting.sonar

import com.amazon.avod.media.playback.reporting.SessionInitializationType

/**
 * An event carrying the session initialization type.
 */
class SessionInitEvent(
    val sessionInitializationType: SessionInitializationType
)
