/*
 * Manage-subscription screen actions, plus two actions from the update-provider modal whose values
 * use the updateProviderModal suffix instead. UNKNOWN is an ordinary constant with its own value
 * string.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ManageSubscriptionTrackAction(
    override val value: String,
) : TrackAction {
    CANCEL_SUBSCRIPTION("cancelSubscription_manageSubscription"),
    SUBSCRIBE("subscribe_manageSubscription"),
    REACTIVATE_SUBSCRIPTION("reactivateSubscription_manageSubscription"),
    UPDATE_PROVIDER("updateProvider_manageSubscription"),
    CHOOSE_PLAN("choosePlan_manageSubscription"),
    CHANGE_PLAN("changePlan_manageSubscription"),
    /**
     * Confirm and cancel here belong to the provider-change modal, not to the subscription screen
     * itself.
     */
    CONFIRM_CHANGE_PROVIDER("confirm_updateProviderModal"),
    CANCEL_CHANGE_PROVIDER("cancel_updateProviderModal"),

    /**
     * Only a blank line sets this constant apart from the others; it is tracked like them, under
     * unknown_manageSubscription.
     */
    UNKNOWN("unknown_manageSubscription"),
}
