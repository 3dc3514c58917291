package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.domain.model.NetworkStatus

internal class NetworkStatusAction(val viewModel: HomeViewModel) {
    suspend operator fun invoke(networkStatus: NetworkStatus) {
        // The status is stored first for every value, including values that trigger neither branch
        // below.
        viewModel.setState { copy(networkStatus = networkStatus) }
        //sync only if the previous try failed or is still loading and connection is available
        if (networkStatus == NetworkStatus.AVAILABLE && (viewModel.uiState.value.hasLoadFailed || viewModel.uiState.value.isLoading))
            viewModel.collectCollections()
        // Going offline triggers a downloads check; other statuses only update state.
        if (networkStatus == NetworkStatus.UNAVAILABLE)
            viewModel.checkIfDownloadsExist()
    }
}
