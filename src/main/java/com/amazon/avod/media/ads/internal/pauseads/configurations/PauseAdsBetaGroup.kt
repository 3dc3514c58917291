/*
 * Two test override group constants, each returning from groupName() the string it was built with,
 * equal to its own name.
 */
package com.amazon.avod.media.ads.internal.pauseads.configurations

import com.amazon.avod.tos.TestOverrideGroup

enum class PauseAdsBetaGroup(private val groupName: String) : TestOverrideGroup {
    PAUSE_ADS_BETA("PAUSE_ADS_BETA"),
    INTERACTIVE_PAUSE_ADS_BETA("INTERACTIVE_PAUSE_ADS_BETA");

    override fun groupName(): String {
        return groupName
    }
}
