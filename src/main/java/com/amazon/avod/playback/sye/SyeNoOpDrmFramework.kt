/*
 * Implements DrmFramework with fixed answers so Sye playback can pass through code that expects a
 * DRM framework without doing DRM work: no schemes are supported, no rights exist, challenges are
 * empty and license responses yield null.
 */
package com.amazon.avod.playback.sye

import com.amazon.avod.media.playback.support.DrmFramework
import com.amazon.avod.media.playback.support.LicenseChallenge
import com.amazon.avod.playback.drm.DrmScheme
import com.amazon.avod.playback.drm.DrmSecurityLevel

/**
 * No-op DRM framework used for Sye playback.
 */
class SyeNoOpDrmFramework : DrmFramework {
    /**
     * Always false; the enable and disable calls below do not change it.
     */
    override fun areDrmClientCallsEnabled(): Boolean {
        return false
    }

    override fun disableDrmClientCalls() {
    }

    override fun enableDrmClientCalls() {
    }

    override fun generateLicenseChallenge(
        headerAsBase64: String,
        drmScheme: DrmScheme,
        isImmediate: Boolean
    ): LicenseChallenge {
        // The header, scheme and immediacy are ignored; the challenge is always an empty byte
        // array.
        return LicenseChallenge(
            byteArrayOf()
        )
    }

    override fun getCurrentDrmScheme(): DrmScheme {
        return DrmScheme.NONE
    }

    override fun getDrmSecurityLevel(): DrmSecurityLevel {
        return DrmSecurityLevel.NOT_PROVISIONED
    }

    override fun getMaxSessionCount(): Int {
        return 1
    }

    override fun getRights(
        uri: String,
        offlineKeyId: String?,
        drmScheme: DrmScheme,
        isImmediate: Boolean
    ): Map<String, Any> {
        // Must return a non-null object, so return an empty map.
        return LinkedHashMap()
    }

    /**
     * A new empty list is returned on each call, so a caller changing it does not affect later
     * calls.
     */
    override fun getSupportedDrmSchemes(): MutableList<DrmScheme> {
        return ArrayList()
    }

    override fun initialize() {
    }

    override fun processLicenseResponse(
        response: String,
        drmScheme: DrmScheme,
        sessionId: ByteArray?,
        isImmediate: Boolean
    ): String? {
        // Null is returned for every response, whatever session or scheme is given.
        return null
    }

    override fun removeAllRights(offlineKeyIdSet: MutableSet<String>) {
    }

    override fun removeRights(keyIdUri: String, offlineKeyId: String?, drmScheme: DrmScheme) {
    }

    override fun supportsChallengeReplay(): Boolean {
        return false
    }
}
