/*
 * Exposes the optional GDPR consent data used for privacy handling.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.content.urlvending.EPrivacyConsentData

interface DataPrivacy {
    val gdprPrivacyConsent: EPrivacyConsentData?
}
