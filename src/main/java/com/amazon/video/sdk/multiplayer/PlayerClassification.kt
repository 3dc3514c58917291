/*
 * Labels whether a player's content needs DRM or is clear.
 */
package com.amazon.video.sdk.multiplayer

enum class PlayerClassification {
    REQUIRES_DRM,
    CLEAR_CONTENT
}
