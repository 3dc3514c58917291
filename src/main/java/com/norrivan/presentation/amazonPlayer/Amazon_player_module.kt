/*
 * Koin module wiring the Amazon player screen: one preferences store shared app-wide, and a fresh
 * view model per injection that takes the content to play from the caller.
 */
package com.norrivan.presentation.amazonPlayer

import android.content.Context

import com.norrivan.data.dataStore.PlayerPreferencesDataStore
import com.norrivan.data.dataStore.PlayerPreferencesDataStoreImpl
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GetInPlaybackRatingV3
import com.norrivan.domain.useCase.GetRecommendedCollection
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.GetGuid

import org.koin.dsl.module

val amazonPlayerModule = module {

    // A single binding, so every view model made by the factory below shares one store.
    single<PlayerPreferencesDataStore> {
        PlayerPreferencesDataStoreImpl(get<Context>())
    }

    // Callers must pass the PlayContent as an injection parameter; each request builds a new
    // instance.
    factory { (playContent: PlayContent) ->
        AmazonPlayerViewModel(
            playContent,
            get<PlayFlow>(),
            get<UpdateHeartbeat>(),
            get<GetRecommendedCollection>(),
            get<GetInPlaybackRatingV3>(),
            get<GetGuid>(),
            get<ErrorHandler>(),
            get<DatadogLogger>(),
            get<PlayerPreferencesDataStore>()
        )
    }
}
