/*
 * Legal-screen actions with the _legal suffix; the privacy value uses the singular
 * privacyPreference, as PrivacyPreferencesTrackAction's value does.
 */
package com.norrivan.presentation.core.datadogTracking

enum class LegalTrackAction(
    override val value: String,
) : TrackAction {
    DELETE_ACCOUNT("deleteAccount_legal"),
    OPEN_SOURCE_LICENSES("openSourceLicenses_legal"),
    PRIVACY_PREFERENCES("privacyPreference_legal"),
}
