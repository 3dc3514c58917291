package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Service that collects countdown values and updates UI state.
 * Simply updates the recommendationTimer state property.
 */
class RecommendationTickCollector(private val viewModel: AmazonPlayerViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Each value replaces only recommendationTimer; copy keeps the other state fields.
        viewModel.setState {
            copy(recommendationTimer = value)
        }
    }
}
