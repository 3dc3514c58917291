/*
 * Kind of player action passed to enqueuePlayerAction: load or start.
 */
package com.amazon.video.sdk.multiplayer

enum class OperationType {
    LOAD,
    START
}
