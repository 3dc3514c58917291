package com.norrivan.presentation.details.series

import com.norrivan.domain.model.DeviceSession

/**
 * User session collection helper.
 * Updates hasUser, entitled and purchase state from DeviceSession.
 */
internal fun SeriesDetailsViewModel.collectUserSession(session: DeviceSession) {
    this.hasUser = session.hasUser
    // A null entitled flag is treated as not entitled.
    setState { copy(
        hasEntitledUser = session.entitled ?: false,
        canPurchaseSubscription = session.canPurchaseSubscription
    ) }
}
