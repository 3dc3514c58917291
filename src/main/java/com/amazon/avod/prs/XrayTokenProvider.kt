/*
 * Declares how token strings are supplied, keyed by ContentType and, for getToken,
 * XRayPlaybackMode; both methods may return null.
 */
package com.amazon.avod.prs

import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.xray.XRayPlaybackMode

interface XrayTokenProvider {
    fun getToken(contentType: ContentType, xrayPlaybackMode: XRayPlaybackMode): String?
    fun getClientCapabilitiesToken(contentType: ContentType): String?
}
