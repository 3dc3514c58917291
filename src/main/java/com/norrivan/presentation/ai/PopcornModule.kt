/*
 * Registers the Popcorn AI dependency chain with Koin: the view model gets the response use case,
 * which uses the repository, which calls a Retrofit-built data source.
 */
package com.norrivan.presentation.ai

import com.norrivan.data.repository.PopcornDataRepository
import com.norrivan.data.source.PopcornDataSource
import com.norrivan.domain.repository.ai.PopcornRepository
import com.norrivan.domain.useCase.ai.GetPopcornResponse
import com.norrivan.domain.useCase.ai.GetPopcornResponseImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val popcornModule = module {
    // factory creates a fresh view model on each request.
    factory {
        PopcornAiViewModel(
            getAiResponseUseCase = get(),
            trackEvent = get(),
            datadogLogger = get(),
            popcornAiDataStore = get(),
            errorHandler = get()
        )
    }

    // The use case, repository and data source are singletons.
    single<GetPopcornResponse> {
        GetPopcornResponseImpl(
            getPopcornRepository = get(),
            getSession = get()
        )
    }
    single<PopcornRepository> {
        PopcornDataRepository(
            popcornDataSource = get(),
            sessionDataStore = get()
        )
    }
    single<PopcornDataSource> {
        // Resolves Retrofit from the graph and generates the interface implementation.
        get<Retrofit>().create(PopcornDataSource::class.java)
    }
}
