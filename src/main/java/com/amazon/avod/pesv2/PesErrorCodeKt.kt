/*
 * Translates a PesErrorCode into the player's ContentError so that session service failures
 * surface as content errors. The JvmName annotation fixes the Java facade class name as
 * PesErrorCodeKt for Java callers.
 */
@file:JvmName("PesErrorCodeKt")

package com.amazon.avod.pesv2

import com.amazon.avod.content.ContentException

/**
 * Most codes collapse to SERVICE_ERROR. Only envelope expiry or invalidity, handoff mismatch,
 * session token expiry and the concurrency codes get distinct errors.
 */
fun PesErrorCode.fromPesErrorCode(): ContentException.ContentError {
    // Every constant except UNKNOWN has its own case, so the else branch at the end is what
    // handles UNKNOWN.
    return when (this) {
        PesErrorCode.ACCESS_TICKET_INVALID -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.SESSION_TOKEN_INVALID -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.CUSTOMER_DENIED -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.DEVICE_DENIED -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.GEO_LOCATION_DENIED -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.PLAYBACK_ENVELOPE_EXPIRED -> ContentException.ContentError.EXPIRED_PLAYBACK_ENVELOPE
        PesErrorCode.PLAYBACK_ENVELOPE_INVALID -> ContentException.ContentError.INVALID_PLAYBACK_ENVELOPE
        PesErrorCode.CONCURRENCY_LIMIT_BREACHED -> ContentException.ContentError.NO_AVAILABLE_ONLINE_STREAMS
        PesErrorCode.HANDOFF_PROMISE_MISMATCH -> ContentException.ContentError.HANDOFF_PROMISE_MISMATCH
        PesErrorCode.SESSION_HANDOFF_INVALID -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.SESSION_TOKEN_EXPIRED -> ContentException.ContentError.SESSION_TOKEN_EXPIRED
        PesErrorCode.SERVICE_FAULT -> ContentException.ContentError.SERVICE_ERROR
        PesErrorCode.PV_LOWER_TIER_BREACHED -> ContentException.ContentError.LOWER_TIER_CONCURRENCY_LIMIT
        // Mid-tier breaches share NO_AVAILABLE_ONLINE_STREAMS with the general concurrency limit,
        // while the lower tier gets its own error.
        PesErrorCode.PV_MID_TIER_BREACHED -> ContentException.ContentError.NO_AVAILABLE_ONLINE_STREAMS
        PesErrorCode.INVALID -> ContentException.ContentError.SERVICE_ERROR
        else -> ContentException.ContentError.SERVICE_ERROR
    }
}
