package com.amazon.video.sdk

import com.amazon.avod.prs.XrayTokenProvider
import com.amazon.avod.xray.XRayDeviceClass

/**
 * XRay Configuration
 */
interface XRayConfig {
    /**
     * The XRay Device Class supported by the device
     */
    val deviceClass: XRayDeviceClass

    /**
     * Token Provider for XRay requests
     */
    val tokenProvider: XrayTokenProvider
}
