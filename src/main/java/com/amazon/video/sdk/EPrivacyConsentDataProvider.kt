package com.amazon.video.sdk

import com.amazon.avod.content.urlvending.EPrivacyConsentData

/**
 * Provider interface used to get [EPrivacyConsentData]
 */
interface EPrivacyConsentDataProvider {
    /**
     * The return type is non-nullable, so an implementation must always supply consent data.
     */
    fun getEPrivacyConsentData(): EPrivacyConsentData
}
