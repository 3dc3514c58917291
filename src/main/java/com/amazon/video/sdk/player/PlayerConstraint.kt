package com.amazon.video.sdk.player

/**
 * PlayerConstraint, the holder for player constraints. These can be
 * static or dynamic. These constraints describe various states of app and Player.
 * @constructor
 * @param multiplayerState the constraints for the multi player types
 * @param dynamicConstraint the constraints for media which change dynamically during media lifecycle
 * @param staticConstraint the constraints for the static media types e.g. audio / video only
 *
 */
data class PlayerConstraint(
    // State around managing multiple players / views.
    val multiplayerState: MultiplayerState? = null,

    // These values change with the media playback.
    val dynamicConstraint: DynamicConstraint = DynamicConstraint(),

    // These track different static states of player.
    val staticConstraint: StaticConstraint = StaticConstraint(),
)
