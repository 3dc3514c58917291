/*
 * Enumerates three session initialization types: two auto-play variants and interaction play.
 */
package com.amazon.avod.media.playback.reporting

enum class SessionInitializationType {
    AUTO_PLAY,
    AUTO_PLAY_ENGAGED,
    INTERACTION_PLAY;
}
