/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): the SDK list item that SdkDataParser builds. */
package com.lansano.otpublishers.headless.UI.DataModels

/**
 * One SDK of the consent list: its id, name, description and consent state.
 */
data class g(
    val id: String,
    val name: String,
    val description: String,
    val consentStatus: ConsentStatus
)
