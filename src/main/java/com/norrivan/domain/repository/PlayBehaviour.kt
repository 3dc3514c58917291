/*
 * Two play modes as a plain enum, with no data or logic attached.
 */
package com.norrivan.domain.repository

/**
 * How the server should treat a play request: AUTO_PLAY for a first play, DEFAULT for a replay
 * after a notice action.
 */
enum class PlayBehaviour {
    AUTO_PLAY,
    DEFAULT
}
