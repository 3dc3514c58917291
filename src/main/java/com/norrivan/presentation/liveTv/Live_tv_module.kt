/*
 * Registers the live TV dependencies with Koin. The view model's GetLiveTvChannels comes from the
 * GetLiveTvChannelsImpl singleton below, and that singleton is built on the ChannelsRepository
 * singleton.
 */
package com.norrivan.presentation.liveTv

import com.norrivan.data.EpixApolloClient
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.repository.ChannelsDataRepository
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.repository.ChannelsRepository
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetLiveTvChannels
import com.norrivan.domain.useCase.GetLiveTvChannelsImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import org.koin.dsl.module

/**
 * Koin module for live tv
 */
val liveTVModule = module {
    // A factory builds a new view model on every injection. Each get is resolved by type, and the
    // arguments must stay in the constructor's positional order.
    factory {
        LiveTvViewModel(
            get<GetLiveTvChannels>(),
            get<PlayFlow>(),
            get<EnvironmentDataStore>(),
            get<GetSession>(),
            get<TrackEvent>(),
            get<NetworkStatusTracker>(),
            get<GetDownloads>(),
            get<ErrorHandler>(),
            get<PlayFlowInteractor>(),
            get<SchedulerProvider>()
        )
    }

    // Bound to the ChannelsRepository interface, so callers that ask for the interface share this
    // one ChannelsDataRepository.
    single<ChannelsRepository> {
        ChannelsDataRepository(get<EpixApolloClient>())
    }

    // Koin resolves get calls when an instance is requested, so this definition can refer to
    // ChannelsRepository wherever that is declared in the module.
    single<GetLiveTvChannels> {
        GetLiveTvChannelsImpl(
            get<ChannelsRepository>(),
            get<GetSession>()
        )
    }
}
