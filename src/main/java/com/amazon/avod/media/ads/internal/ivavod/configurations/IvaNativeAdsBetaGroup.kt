/*
 * Declares a single test override group constant whose groupName() returns the string it was built
 * with.
 */
package com.amazon.avod.media.ads.internal.ivavod.configurations

import com.amazon.avod.tos.TestOverrideGroup

enum class IvaNativeAdsBetaGroup(private val groupName: String) : TestOverrideGroup {
    IVA_NATIVE_VOD_2024_BETA("IVA_NATIVE_VOD_2024_BETA");

    override fun groupName(): String {
        return groupName
    }
}
