/*
 * Lists the choose-plan screen actions, each tied to one fixed value string ending in _choosePlan.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ChoosePlanTrackAction(
    override val value: String,
) : TrackAction {
    OFFER("mgmOffer_choosePlan"),
    CONNECT_PROVIDER("connectProvider_choosePlan"),
    RESTORE_PURCHASE("restorePurchase_choosePlan"),
    /**
     * CONTINUE reports as confirm_choosePlan, so renaming the constant leaves the tracked string
     * unchanged.
     */
    CONTINUE("confirm_choosePlan"),
    LOGIN("login_choosePlan"),
}
