package com.amazon.avod.media.playback.mpb

/**
 * Timestamp
 */
data class Timestamp(val ticks: Long, val timeScale: Long)
