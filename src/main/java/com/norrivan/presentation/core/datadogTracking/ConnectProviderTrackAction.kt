/*
 * Names the tracking actions of the provider connection flow, each carrying its event string.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ConnectProviderTrackAction(override val value: String): TrackAction {
    PROVIDER("provider_chooseProvider"),
    SEE_ALL_AVAILABLE_OFFERS("choosePlan_chooseProvider")
}
