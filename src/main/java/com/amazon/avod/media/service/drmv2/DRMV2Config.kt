/*
 * Holds one boolean setting, defaulting to false, that marks DRM V2 traffic as coming from
 * automation tests.
 */
package com.amazon.avod.media.service.drmv2

import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.framework.config.MediaConfigBase

object DRMV2Config : MediaConfigBase() {
    private val mIsDRMV2TrafficFromAutomationTests: ConfigurationValue<Boolean> =
        newBooleanConfigValue("DRMV2_trafficFromAutomationTests", false)

    /**
     * Reads the value on every access, so this object keeps no copy of its own.
     */
    val isDRMV2TrafficFromAutomationTests: Boolean
        get() = mIsDRMV2TrafficFromAutomationTests.value
}
