/*
 * Gives the two choose-provider screen actions their tracked strings, each ending in
 * _chooseProvider.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ChooseProviderTrackAction(
    override val value: String,
) : TrackAction {
    PROVIDER("provider_chooseProvider"),
    /**
     * The value begins with choosePlan rather than with the constant's own wording.
     */
    SEE_ALL_AVAILABLE_OFFERS("choosePlan_chooseProvider"),
}
