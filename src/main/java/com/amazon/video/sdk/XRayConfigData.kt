/*
 * Pairs an X-Ray device class with a token provider, and supplies a shared default made of the
 * NORMAL device class and a provider that picks the token by content type.
 */
package com.amazon.video.sdk

import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.prs.XrayTokenProvider
import com.amazon.avod.xray.XRayDeviceClass
import com.amazon.avod.xray.XRayPlaybackMode
import com.amazon.avod.xray.XRayToken

/**
 * XRay Configuration Data Class
 */
data class XRayConfigData(
    override val deviceClass: XRayDeviceClass,
    override val tokenProvider: XrayTokenProvider
): XRayConfig {

    /**
     * defaultConfig is created once along with the companion, and every caller that uses it shares
     * that one instance.
     */
    companion object {

        /**
         * Default XrayTokenProvider, used to request X-Ray metadata.
         * For Live Streaming content we use XRAY_LIVE_ANDROID_MOBILE_2023_V3,
         * for all other content XRAY_ANDROID_MOBILE_2023_V3.
         */
        private val defaultXrayTokenProvider = object : XrayTokenProvider {
            override fun getToken(
                contentType: ContentType,
                xrayPlaybackMode: XRayPlaybackMode
            ): String {
                // Live streaming gets the live token, and every other content type gets the
                // standard one in any playback mode, because xrayPlaybackMode is never read.
                return if (contentType == ContentType.LiveStreaming) {
                    XRayToken.XRAY_LIVE_ANDROID_MOBILE_2023_V3.value
                } else {
                    XRayToken.XRAY_ANDROID_MOBILE_2023_V3.value
                }
            }

            override fun getClientCapabilitiesToken(contentType: ContentType): String? {
                // The default provider never supplies a client capabilities token.
                return null
            }
        }

        /**
         * Default XRayConfigData object
         */
        val defaultConfig: XRayConfigData = XRayConfigData(
            deviceClass = XRayDeviceClass.NORMAL,
            tokenProvider = defaultXrayTokenProvider
        )
    }
}
