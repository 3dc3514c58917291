/*
 * Maps each change-plan screen action to the fixed string returned by the TrackAction value
 * property.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ChangePlanTrackAction(
    override val value: String,
) : TrackAction {
    /**
     * The value starts with mgmOffer even though the constant is named OFFER.
     */
    OFFER("mgmOffer_changePlan"),
    CHANGE_PLAN("changePlan_changePlan"),
    CANCEL_SUBSCRIPTION("cancelSubscription_changePlan"),
}
