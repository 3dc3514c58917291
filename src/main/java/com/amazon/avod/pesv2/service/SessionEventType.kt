package com.amazon.avod.pesv2.service

/**
 * This enum maps to the event types available in the PES service interface
 */
enum class SessionEventType(val value: String) {
    /**
     * Each value string repeats its constant's name; keep the two matching.
     */
    START("START"),
    PLAY("PLAY"),
    PAUSE("PAUSE"),
    STOP("STOP"),
    OFFLINE_STOP("OFFLINE_STOP")
}
