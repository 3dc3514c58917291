/*
 * Holds GDPR consent data and requires it to be non-null.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.content.urlvending.EPrivacyConsentData

data class DataPrivacyImpl(
    override val gdprPrivacyConsent: EPrivacyConsentData,
) : DataPrivacy
