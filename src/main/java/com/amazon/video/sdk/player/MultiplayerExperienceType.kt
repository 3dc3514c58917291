/*
 * Layout kind recorded in MultiplayerState.experienceType for a multiplayer title.
 */
package com.amazon.video.sdk.player

public enum class MultiplayerExperienceType {
    Multiview,
    WhipAround,
    PictureInPicture,
    AutoplayCarousel,
    Glance
}
