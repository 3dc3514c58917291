/*
 * Applies each emitted DeviceSession to the view model by storing hasUser on it and copying
 * canPurchaseSubscription into its UI state.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.domain.model.DeviceSession

import kotlinx.coroutines.flow.FlowCollector

class UserSessionCollector<T>(
    private val viewModel: MovieDetailsViewModel,
) : FlowCollector<DeviceSession> {
    override suspend fun emit(session: DeviceSession) {
        viewModel.hasUser = session.hasUser
        viewModel.setState { it.copy(canPurchaseSubscription = session.canPurchaseSubscription) }
    }
}
