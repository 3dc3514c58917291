/*
 * Two multiview modes: server-side or client-side, chosen by MultiViewServerConfig.
 */
package com.amazon.video.sdk.player.multiview

enum class MultiviewType {
    SERVER_SIDE,
    CLIENT_SIDE
}
